package com.ralrivo.simplemobilewifi2;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

final class UserNotifier {
    // Short status messages for the user/tester: always logged, shown as a toast when notifications are enabled

    private UserNotifier() {
    }

    static void show(final String message) {
        try {
            Logger.log("NOTIFY " + message);
            if (AppManager.getCurrent().getEventRecorder().isNotificationEnabled()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(AppManager.getAppContext(), message, Toast.LENGTH_LONG).show();
                        } catch (Throwable t) {
                            Logger.error(t, false);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            Logger.error(t, false);
        }
    }

    static void showStatus(String message) { show(message); }
    static void showNotice(String message) { show(message); }
    static void showMessage(String message) { show(message); }
}
