/*
 * Records that the terms were accepted. It clears two opt-out flags, stores the acceptance time
 * and the current terms checksum, and starts BxLibrary. It then opens the request code page, the
 * registration page or the drawer menu. Finally it asks for hotspots around the current location,
 * or clears the event buffer when both coordinates are zero.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

class TermsAcceptListener implements View.OnClickListener {

    private final SpotWiFi activity;

    TermsAcceptListener(SpotWiFi activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            Logger.info(">>> Terms accepted");
            OptOutManager.setOptOutFlag(Long.valueOf(2048L), false);
            OptOutManager.setOptOutFlag(Long.valueOf(4096L), false);
            SpotWiFi.app.getPreferences().putString("FirstTimeAcceptedTerms", Clock.getCurrentTime().toString());
            SpotWiFi.app.getPreferences().putLong("FirstTimeAcceptedTermsCheckSum", activity.termsChecksum.longValue());
            SpotWiFi.app.getPreferences().commit();
            SpotWiFi.bxLibrary.start();
            // The request code page opens when a mode is set and no phone number is known, or
            // always in mode 3, but never once FirstTimePhoneNumber is set.
            if (((activity.requestCodeMode != 0 && SpotWiFi.bxLibrary.getPhoneNumber().length() == 0) || activity.requestCodeMode == 3)
                    && !SpotWiFi.app.getPreferences().getBoolean("FirstTimePhoneNumber", false)) {
                activity.showRequestCodePage();
                activity.popPage();
            } else if (activity.accountType != 0) {
                activity.showRegistrationPage();
                activity.popPage();
            } else {
                activity.showDrawerMenu();
                activity.closePages();
            }
            activity.refreshLocation();
            if (activity.latitude == 0 && activity.longitude == 0) {
                SpotWiFi.app.getEventBuffer().clear(0L);
            } else {
                SpotWiFi.app.getEventBuffer().requestHotspots(activity.latitude, activity.longitude, 0L, SpotWiFi.app.getAlarmScheduler().getInt(Integer.valueOf(49)), 1, true, false, null);
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

}
