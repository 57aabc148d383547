/*
 * Click handler for the hotspot discovery checkbox. Checking the box only opens a confirmation
 * dialog, and the confirm or decline listener then settles the outcome. Unchecking the box applies
 * the change at once, with no dialog.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.widget.CheckBox;

class DiscoverHotspotsListener implements View.OnClickListener {
    final SpotWiFi activity;
    final CheckBox checkBox;

    DiscoverHotspotsListener(SpotWiFi activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        try {
            if (checkBox.isChecked()) {
                try {
                    // Both dialog listeners receive this instance so they can reach its checkbox
                    // and activity.
                    activity.showTwoButtonDialog(
                        R.string.alert_title,
                        R.string.welcome_type_enable_tracking,
                        R.string.declined,
                        new DiscoverHotspotsDeclinedListener(this),
                        new DiscoverHotspotsConfirmedListener(this)
                    );
                } catch (Throwable e) {
                    Logger.error(e);
                }
            } else {
                Logger.debug(">>> Set discover open hotspots: " + checkBox.isChecked());
                // On this branch the box is unchecked, so discovery is switched off.
                SpotWiFi.bxLibrary.enableHotspotDiscovery(checkBox.isChecked());
            }
        } catch (Throwable e) {}
    }
}
