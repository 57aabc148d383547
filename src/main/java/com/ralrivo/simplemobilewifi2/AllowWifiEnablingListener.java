/*
 * Saves the Wi-Fi enabling checkbox state under key 84 in the alarm scheduler's boolean store, and
 * swallows any failure without logging it.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.widget.CheckBox;

class AllowWifiEnablingListener implements View.OnClickListener {
    final SpotWiFi activity;
    final CheckBox checkBox;

    AllowWifiEnablingListener(SpotWiFi activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        try {
            Logger.debug(">>> Set allow wifi enabling: " + checkBox.isChecked());
            SpotWiFi.app.getAlarmScheduler().setBoolean(84, checkBox.isChecked());
            // Turning the option on also clears any recorded user intervention; turning it off
            // leaves that record as it is.
            if (checkBox.isChecked()) SpotWiFi.app.getUserInterventions().resetIntervention();
        } catch (Throwable e) {}
    }
}
