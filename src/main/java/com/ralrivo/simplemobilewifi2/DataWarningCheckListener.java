/*
 * Saves the data warning checkbox state under key 44 in the alarm scheduler's boolean store on
 * each click, and ignores any failure without logging it.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.widget.CheckBox;

class DataWarningCheckListener implements View.OnClickListener {
    final SpotWiFi activity;
    final CheckBox checkBox;

    DataWarningCheckListener(SpotWiFi activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        try {
            Logger.debug(">>> Set data warning: " + checkBox.isChecked());
            SpotWiFi.app.getAlarmScheduler().setBoolean(44, checkBox.isChecked());
        } catch (Throwable e) {}
    }
}
