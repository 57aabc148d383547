/*
 * Runs on the UI thread after a verification error: it hides the hint and shows the service
 * failure message as a long toast at the top of the screen, ignoring any failure.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.Gravity;
import android.widget.Toast;

class VerifyErrorRunnable implements Runnable {

    private final PhoneVerifyCallback callback;

    VerifyErrorRunnable(PhoneVerifyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            callback.activity.hideHint();
            Toast toast = Toast.makeText(callback.activity.activity, R.string.verify_service_failed, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        } catch (Throwable ignored) {
        }
    }

}
