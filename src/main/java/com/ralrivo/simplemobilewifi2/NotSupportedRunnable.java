/*
 * Runs on the UI thread when phone verification reports the account as not supported: it hides the
 * hint and shows a long toast at the top of the screen, ignoring any failure.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.Gravity;
import android.widget.Toast;

class NotSupportedRunnable implements Runnable {

    private final PhoneVerifyCallback callback;

    NotSupportedRunnable(PhoneVerifyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            callback.activity.hideHint();
            Toast toast = Toast.makeText(callback.activity.activity, R.string.account_not_supported, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        } catch (Throwable ignored) {
        }
    }

}
