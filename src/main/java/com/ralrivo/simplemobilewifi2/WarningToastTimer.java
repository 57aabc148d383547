/*
 * CountDownTimer that shows the same toast again on each tick and cancels it when the timer
 * finishes, so the toast stays up only for the timer's length.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.CountDownTimer;
import android.widget.Toast;

class WarningToastTimer extends CountDownTimer {
    final WarningToastTask task;
    final Toast toast;

    WarningToastTimer(final WarningToastTask task, long millisInFuture, long countDownInterval, Toast toast) {
        super(millisInFuture, countDownInterval);
        this.task = task;
        this.toast = toast;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        toast.show();
    }

    @Override
    public void onFinish() {
        toast.cancel();
    }
}
