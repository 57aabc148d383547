/*
 * Checks during setup whether a phone number is known. With no number known, and while the last
 * view in items has window focus, it reveals the request code views. While FirstTimePhoneNumber is
 * unset and the request is recent, it reposts retryRunnable every 500 ms until a number appears,
 * then sets the flag and moves on.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

class PhoneNumberCheckRunnable implements Runnable {

    private final SpotWiFi activity;

    PhoneNumberCheckRunnable(SpotWiFi activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Logger.info("Check phone number");
            if (SpotWiFi.bxLibrary.getPhoneNumber().length() == 0 && activity.items.size() > 0 && activity.items.get(activity.items.size() - 1) != null && ((View) activity.items.get(activity.items.size() - 1)).hasWindowFocus()) {
                if (activity.requestCodeView != null && !activity.requestCodeView.isShown()) {
                    activity.requestCodeView.setVisibility(View.VISIBLE);
                    if (activity.requestCodeHintView != null) {
                        activity.requestCodeHintView.setVisibility(View.VISIBLE);
                    }
                    if (activity.requestCodeInput != null) {
                        activity.requestCodeInput.requestFocus();
                    }
                }
            }
            // The request counts as recent when lastRequestTime is at least now minus
            // requestTimeout: with a timeout of 60 and now 1000, a request at 950 passes and one
            // at 930 does not.
            if (!SpotWiFi.app.getPreferences().getBoolean("FirstTimePhoneNumber", false) && activity.lastRequestTime >= Clock.getCurrentTime() - activity.requestTimeout) {
                if (SpotWiFi.bxLibrary.getPhoneNumber().length() == 0) {
                    activity.handler.removeCallbacks(activity.retryRunnable);
                    activity.handler.postDelayed(activity.retryRunnable, 500);
                } else {
                    Logger.info(">>> Phone number available from permission");
                    // Once the flag is committed, the outer check fails on later runs, so retries
                    // stop.
                    SpotWiFi.app.getPreferences().putBoolean("FirstTimePhoneNumber", true);
                    SpotWiFi.app.getPreferences().commit();
                    if (activity.requestCodeMode != 3) {
                        // Mode 3 stays on the page; otherwise a nonzero accountType goes to
                        // registration, and zero opens the drawer menu and closes the pages.
                        if (activity.accountType != 0) {
                            activity.showRegistrationPage();
                            activity.popPage();
                        } else {
                            activity.showDrawerMenu();
                            activity.closePages();
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

}
