package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    @Test
    public void managerHandsOutOnePartPerJobAndASettingReadsBackThroughAnotherName() {
        AppManager app = AppManager.getInstance(RuntimeEnvironment.getApplication());
        assertSame(app, AppManager.getCurrent());
        assertSame(app, AppManager.getInstance(RuntimeEnvironment.getApplication()));
        assertTrue(AppManager.isInitialized());
        assertSame(app.getScanCache(), app.getWifi());
        assertSame(app.getCallStats(), app.getDataProvider().getPingTable());

        // setting 49 (RequestLongRange) written through one getter, read back through another,
        // and persisted in the preferences under its persist name
        app.getAlarmScheduler().setInt(49, 7);
        assertEquals(Integer.valueOf(7), app.getSettings().getInt(49));
        assertEquals(7, app.getPreferences().getInt("RequestLongRange", 0));
    }
}
