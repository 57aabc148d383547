/*
 * Runs on the UI thread after verification succeeds: it hides the hint, stores the verified phone
 * number in the activity's verifyCode field and then shows the verify code page.
 */
package com.ralrivo.simplemobilewifi2;

class VerifySuccessRunnable implements Runnable {

    private final PhoneVerifyCallback callback;
    private final String phoneNumber;

    VerifySuccessRunnable(PhoneVerifyCallback callback, String phoneNumber) {
        this.callback = callback;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void run() {
        try {
            callback.activity.hideHint();
            callback.activity.verifyCode = phoneNumber;
            callback.activity.showVerifyCodePage();
        } catch (Throwable ignored) {
        }
    }

}
