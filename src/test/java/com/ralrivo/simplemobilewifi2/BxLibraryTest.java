package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BxLibraryTest {
    Application context;
    BxLibrary library;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Start.freshProcess(); // no manager, service, listeners or preferences left by another test
        AppManager.setAppContext(context);
        library = new BxLibrary(context, context.getString(R.string.bx_app_token));
    }

    @Test
    public void setUpMakesTheLibraryFindable() {
        assertSame(library, BxLibrary.getLibrary());
        assertTrue(BxLibrary.isInitialized(context));
        assertTrue(BxLibrary.getVersion().length() > 0);
    }

    @Test
    public void startRunsTheServiceAndStopSuspendsIt() {
        library.start();
        assertTrue(library.isStarted());
        Intent started = shadowOf(context).getNextStartedService();
        assertTrue(started.getComponent().getClassName().endsWith("BxService"));

        library.stop();
        assertFalse(library.isStarted());
        assertEquals(BxLibrary.StartState.STOPPED, library.getStartState());
    }

    @Test
    public void startStateFollowsTheSuspensionReasonAndKeepsTheComment() {
        library.start();
        assertEquals(BxLibrary.StartState.STARTED, library.getStartState());
        assertEquals("", library.getStartComment());
        BxLibrary._manager.getSignalMonitor().setSuspension(Long.MAX_VALUE, 1);
        assertEquals(BxLibrary.StartState.SUSPENDED_SERVER, library.getStartState());
        assertTrue(library.isStarted());
    }

    @Test
    public void permissionsAreReportedOnceGranted() {
        assertFalse(library.hasPermissions());
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        assertTrue(library.hasPermissions());
    }

    @Test
    public void behaviourSwitchesChangeTheSettings() {
        library.setRadioManagementMode(BxLibrary.RadioManagementMode.SCREEN_ON_OFF);
        assertEquals(BxLibrary.RadioManagementMode.SCREEN_ON_OFF, library.getRadioManagementMode());
        library.obeyWifiSleepPolicy(false);
        assertFalse(BxLibrary._manager.getAlarmScheduler().getBoolean(81));
    }

    @Test
    public void identityAndPhoneNumberAreKept() {
        library.setCustomIdentifier("customer-7");
        assertEquals("customer-7", library.getCustomIdentifier());
        assertTrue(library.setPhoneNumber("1234567890", "1"));
        assertEquals("1234567890", library.getPhoneNumber());
    }

    @Test
    public void dataUsageIsZeroAfterReset() {
        library.resetDataUsage();
        assertEquals(Long.valueOf(0), library.getDataUsage(BxLibrary.DataUsageType.TOTAL, BxLibrary.DataUsageDuration.TODAY));
    }

    @Test
    public void addedHotspotIsListedUntilRemoved() {
        library.addHotspot("Corner Cafe");
        assertTrue(names().contains("Corner Cafe"));
        library.removeHotspot("Corner Cafe");
        assertFalse(names().contains("Corner Cafe"));
        assertNull(library.getConnectedHotspot());
    }

    private java.util.List<String> names() {
        java.util.List<String> result = new java.util.ArrayList<String>();
        for (Object hotspot : library.getHotspots()) result.add(((BxLibrary.Hotspot)hotspot).name);
        return result;
    }

    @Test
    public void pushDeviceIdIsKept() {
        library.setGcmDeviceId("device-1");
        assertEquals("device-1", library.getGcmDeviceId());
    }

    @Test
    public void loggingChoiceIsSaved() {
        BxLibrary.enableLogging(false, "MYTAG");
        assertFalse(BxLibrary._manager.getPreferences().getBoolean("AllowLogging", true));
        assertEquals("MYTAG", BxLibrary._manager.getPreferences().getString("LoggingTag", ""));
    }

    @Test
    public void testHotspotsStopAtTheLimit() {
        BxLibrary._manager.getPreferences().putInt("NumTestHotspots", 0);
        for (int i = 0; i < 5; i++) library.testHotspot("Test " + i, "info");
        try {
            library.testHotspot("Test 5", "info");
            fail();
        } catch (Exception e) {
            assertEquals("Maximum number of test hotspots added", e.getMessage());
        }
    }
}
