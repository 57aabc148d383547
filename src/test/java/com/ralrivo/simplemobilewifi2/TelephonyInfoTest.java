package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelephonyInfoTest {

    @Before
    public void setUp() {
        Start.freshProcess(); // no manager, service, listeners or preferences left by another test
        AppManager.setAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void providedPhoneNumberWinsOverTheCachedSimNumberUntilCleared() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS);
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("5550100");
        AppManager app = AppManager.getInstance(RuntimeEnvironment.getApplication());

        assertEquals("5550100", app.getSensorCollector().getPhoneNumber());
        // within InfoIdCacheMaxDuration/Count the SIM number is not read again
        shadowOf(tm).setLine1Number("5550199");
        assertEquals("5550100", app.getSensorCollector().getPhoneNumber());

        assertTrue(new BxLibrary(RuntimeEnvironment.getApplication(), "key").setPhoneNumber("5550142", "1"));
        assertEquals("5550142", app.getSensorCollector().getPhoneNumber());
        app.getSensorCollector().setPhoneNumber("", "", "");
        assertEquals("5550100", app.getSensorCollector().getPhoneNumber());
    }

    @Test
    public void userInterventionSuspendsForTheGivenTimeWithItsReason() {
        AppManager app = AppManager.getInstance(RuntimeEnvironment.getApplication());
        Long before = Clock.getCurrentTime();
        app.getSignalMonitor().setRadioState(60000L, "00:11:22:33:44:55", 2);
        assertTrue(app.getSignalMonitor().isSuspended());
        assertEquals(Integer.valueOf(2), app.getSignalMonitor().getLevel());
        assertTrue(app.getSignalMonitor().getLimit() >= before + 60000L);
    }
}
