package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilTest {

    @Test
    public void coordinatesBecomeRoundedIntegerMicrodegrees() {
        // tables store latitude * 1e6 + 0.5 as a whole number; regions use * 100 + 0.5
        Long lat = FormatUtil.toPrimitiveDouble(37.4219996 * 1e6 + 0.5);
        assertEquals(Long.valueOf(37422000L), lat);
        assertEquals(Integer.valueOf(3742), Integer.valueOf(FormatUtil.toPrimitiveDouble(37.4219 * 100.0 + 0.5).intValue()));
    }

    @Test
    public void ratesAndSizesUseDecimalUnits() {
        assertEquals("800 bps", FormatUtil.formatBitrate(100L));
        assertEquals("12 Kbps", FormatUtil.formatBitrate(1500L));
        assertEquals("2 Mbps", FormatUtil.formatBitrate(250000L, 1));
        assertEquals("512 KB", FormatUtil.formatKilobyteSize(512000L));
        assertEquals("1.5 MB", FormatUtil.formatKilobyteSize(1536000L));
    }

    @Test
    public void zeroTimeIsShownAsMidnight() {
        assertEquals("0:00:00", FormatUtil.formatClock(0L));
        assertEquals("0/0/00 0:00:00", FormatUtil.formatDateTime(0L));
    }
}
