package com.ralrivo.simplemobilewifi2;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.UserManager;

/**
 * The device's state as the manager sees it: screen (with the time it went off, from the screen
 * broadcasts), keyguard, doze, power and charger
 */
public class DeviceState {
    final AppManager app;
    private Long screenOffTicks = 0L;

    public DeviceState(AppManager app) {
        this.app = app;
        if (!isScreenOn()) this.screenOffTicks = Clock.getCurrentTime();
        ListenerDispatcher.addListener(new NoOpServiceListener() {
            @Override
            public void onScreenOn() { DeviceState.this.screenOffTicks = 0L; }
            @Override
            public void onScreenOff() { DeviceState.this.screenOffTicks = Clock.getCurrentTime(); }
        });
    }

    private PowerManager getPowerManager() {
        return (PowerManager) AppManager.getAppContext().getSystemService(Context.POWER_SERVICE);
    }

    public Boolean isScreenOn() {
        PowerManager pm = getPowerManager();
        return pm == null || pm.isInteractive();
    }

    public Boolean isScreenOff() {
        return !isScreenOn();
    }

    public Boolean isScreenOffFor(Long ticks) {
        if (isScreenOn()) return false;
        if (this.screenOffTicks == 0) this.screenOffTicks = Clock.getCurrentTime();
        return Clock.getCurrentTime() - this.screenOffTicks >= ticks;
    }

    public Boolean isIdle() {
        PowerManager pm = getPowerManager();
        return pm != null && Build.VERSION.SDK_INT >= 23 && pm.isDeviceIdleMode();
    }

    public Boolean isLocked() {
        KeyguardManager km = (KeyguardManager) AppManager.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    // In use: screen on and unlocked
    public Boolean isActive() {
        return isScreenOn() && !isLocked();
    }

    // Battery saver on
    public Boolean isBackedOff() {
        PowerManager pm = getPowerManager();
        return pm != null && pm.isPowerSaveMode();
    }

    public Boolean isPluggedIn() {
        Intent battery = AppManager.getAppContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    // The user lets the app show notifications
    public Boolean isEnabled() {
        NotificationManager nm = (NotificationManager) AppManager.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        return nm == null || Build.VERSION.SDK_INT < 24 || nm.areNotificationsEnabled();
    }

    // The user is unlocked since boot, so the app's storage can be used
    public Boolean isReady() {
        UserManager um = (UserManager) AppManager.getAppContext().getSystemService(Context.USER_SERVICE);
        return um == null || Build.VERSION.SDK_INT < 24 || um.isUserUnlocked();
    }

    public Boolean getServiceState() {
        return BxService.isServiceRunning(AppManager.getAppContext());
    }

    public static int dpToPx(int dp) {
        // density-independent pixels to screen pixels
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
