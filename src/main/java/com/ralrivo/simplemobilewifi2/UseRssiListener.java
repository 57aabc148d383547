/*
 * Saves the RSSI checkbox state under key 85 in the alarm scheduler's boolean store on each click,
 * and ignores failures without logging them.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.widget.CheckBox;

class UseRssiListener implements View.OnClickListener {
    final SpotWiFi activity;
    final CheckBox checkBox;

    UseRssiListener(SpotWiFi activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        try {
            Logger.debug(">>> Set use RSSI: " + checkBox.isChecked());
            SpotWiFi.app.getAlarmScheduler().setBoolean(85, checkBox.isChecked());
        } catch (Throwable e) {}
    }
}
