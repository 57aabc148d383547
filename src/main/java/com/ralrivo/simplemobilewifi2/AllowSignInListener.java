/*
 * Click handler for the sign-in checkbox. It saves the box state under key 82 in the alarm
 * scheduler's boolean store, then syncs a dependent checkbox and a status label to that state.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

class AllowSignInListener implements View.OnClickListener {
    final SpotWiFi activity;
    final TextView statusText;
    final CheckBox checkBox;
    final CheckBox dependentCheckBox;

    AllowSignInListener(SpotWiFi activity, CheckBox checkBox, CheckBox dependentCheckBox, TextView statusText) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.dependentCheckBox = dependentCheckBox;
        this.statusText = statusText;
    }

    @Override
    public void onClick(View v) {
        try {
            Logger.debug(">>> Set allow sign in: " + checkBox.isChecked());
            SpotWiFi.app.getAlarmScheduler().setBoolean(82, checkBox.isChecked());

            // The dependent option can only be changed while this one is checked.
            dependentCheckBox.setEnabled(checkBox.isChecked());

            // The color comes from the value read back from the store, not from the checkbox, so
            // the label shows what was saved.
            statusText.setTextColor(activity.getResources().getColor(SpotWiFi.app.getAlarmScheduler().getBoolean(82) ? R.color.header_color : R.color.text_color));
        } catch (Throwable e) {}
    }
}
