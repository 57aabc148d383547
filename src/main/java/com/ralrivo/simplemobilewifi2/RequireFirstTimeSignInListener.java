/*
 * Saves the require first time sign-in checkbox state under key 83 in the alarm scheduler's
 * boolean store on each click, and ignores failures without logging them.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.widget.CheckBox;

class RequireFirstTimeSignInListener implements View.OnClickListener {
    final SpotWiFi activity;
    final CheckBox checkBox;

    RequireFirstTimeSignInListener(SpotWiFi activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        try {
            Logger.debug(">>> Set require first time sign in: " + checkBox.isChecked());
            SpotWiFi.app.getAlarmScheduler().setBoolean(83, checkBox.isChecked());
        } catch (Throwable e) {}
    }
}
