/*
 * Receives the three outcomes of a BxLibrary phone verification and hands each one to the UI
 * thread as its own runnable: success with the number, not supported, or error. A failure to post
 * is ignored.
 */
package com.ralrivo.simplemobilewifi2;

class PhoneVerifyCallback implements BxLibrary.VerifyPhoneNumber {

    final SpotWiFi activity;

    PhoneVerifyCallback(SpotWiFi activity) {
        this.activity = activity;
    }

    @Override
    public void onVerify(String phoneNumber) {
        try {
            activity.runOnUiThread(new VerifySuccessRunnable(this, phoneNumber));
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onNotSupported() {
        try {
            activity.runOnUiThread(new NotSupportedRunnable(this));
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onError() {
        try {
            activity.runOnUiThread(new VerifyErrorRunnable(this));
        } catch (Throwable ignored) {
        }
    }

}
