/*
 * Declining the terms closes the activity through finish, and any failure is logged instead of
 * escaping the click handler.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

class TermsQuitListener implements View.OnClickListener {

    private final SpotWiFi activity;

    TermsQuitListener(SpotWiFi activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            Logger.info(">>> Terms quit");
            activity.finish();
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

}
