/*
 * Handles the skip button on the phone number page. In requestCodeMode 2 or 3 it only closes the
 * pages. Otherwise it sets FirstTimePhoneNumber, which keeps the page from being shown again, and
 * moves on to registration or the drawer menu depending on accountType.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

class PhoneNumberSkipListener implements View.OnClickListener {

    private final SpotWiFi activity;

    PhoneNumberSkipListener(SpotWiFi activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            if (activity.requestCodeMode == 2 || activity.requestCodeMode == 3) {
                Logger.info(">>> Phone number quit");
                activity.closePages();
            } else {
                Logger.info(">>> Phone number skip");
                SpotWiFi.app.getPreferences().putBoolean("FirstTimePhoneNumber", true);
                SpotWiFi.app.getPreferences().commit();
                if (activity.accountType != 0) {
                    activity.showRegistrationPage();
                    activity.popPage();
                } else {
                    activity.showDrawerMenu();
                    activity.closePages();
                }
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

}
