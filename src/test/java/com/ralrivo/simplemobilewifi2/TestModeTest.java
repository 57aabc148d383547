package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestModeTest {

    @Test
    public void testModeThroughTheLibraryHoldsBackBlacklistingForAReason() {
        Application context = RuntimeEnvironment.getApplication();
        BxLibrary library = new BxLibrary(context, context.getString(R.string.bx_app_token));
        AppManager app = BxLibrary._manager;

        library.enableTestMode(true);
        assertTrue(app.getEventRecorder().isTestMode());
        app.getPrefsCache().blacklist("aa:bb:cc:dd:ee:ff", "Cafe", 0.0, 0.0, Long.MAX_VALUE, false, 3);
        assertEquals(Integer.valueOf(0), app.getPrefsCache().countBlacklisted("Cafe"));

        library.enableTestMode(false);
        assertFalse(app.getEventRecorder().isTestMode());
        app.getPrefsCache().blacklist("aa:bb:cc:dd:ee:ff", "Cafe", 0.0, 0.0, Long.MAX_VALUE, false, 3);
        assertEquals(Integer.valueOf(1), app.getPrefsCache().countBlacklisted("Cafe"));
    }

    @Test
    public void screenOffTimeCountsFromTheScreenOffBroadcast() {
        Application context = RuntimeEnvironment.getApplication();
        AppManager app = AppManager.getInstance(context);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        shadowOf(pm).setIsInteractive(false);
        ListenerDispatcher.notifyScreenOff();
        assertTrue(app.getDeviceState().isScreenOffFor(0L));
        assertFalse(app.getDeviceState().isScreenOffFor(1200000L));

        shadowOf(pm).setIsInteractive(true);
        ListenerDispatcher.notifyScreenOn();
        assertFalse(app.getDeviceState().isScreenOffFor(0L));
    }
}
