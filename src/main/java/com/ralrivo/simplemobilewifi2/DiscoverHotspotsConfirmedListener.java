/*
 * Confirm button of the hotspot discovery dialog. It applies the checkbox state held by the parent
 * DiscoverHotspotsListener to the library's discovery setting, then closes the dialog.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

class DiscoverHotspotsConfirmedListener implements View.OnClickListener {
    final DiscoverHotspotsListener listener;

    DiscoverHotspotsConfirmedListener(DiscoverHotspotsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        try {
            Logger.debug(">>> Set discover open hotspots: " + listener.checkBox.isChecked());
            SpotWiFi.bxLibrary.enableHotspotDiscovery(listener.checkBox.isChecked());

            listener.activity.dismissDialog(view);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
