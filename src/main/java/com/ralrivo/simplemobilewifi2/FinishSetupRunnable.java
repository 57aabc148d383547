/*
 * Reports the state held in selectedHotspotId. While the app is in the foreground on the Wi-Fi
 * list tab, an id of 0 toasts that the hotspot disconnected and an id above 0 toasts that it
 * connected. It then resets the selection and reloads the list.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.widget.Toast;

class FinishSetupRunnable implements Runnable {

    private final SpotWiFi activity;

    FinishSetupRunnable(SpotWiFi activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (SpotWiFi.app.getSystemInfo().isForeground() && activity.currentTabId == R.id.bottom_nav_wifi_list) {
                if (activity.selectedHotspotId == 0) {
                    Toast.makeText(AppManager.getAppContext(), activity.getString(R.string.message_hotspot_disconnected), Toast.LENGTH_LONG).show();
                } else if (activity.selectedHotspotId > 0) {
                    Toast.makeText(AppManager.getAppContext(), activity.getString(R.string.message_hotspot_connected), Toast.LENGTH_LONG).show();
                }
            }
            // Resetting to -1 means a later run shows no toast until a new id is set.
            activity.selectedHotspotId = -1;
            if (activity.connectingView != null && activity.connectingView.getVisibility() == View.VISIBLE) {
                activity.updateConnectedView();
            }
            activity.reloadHotspots();

            activity.updateList();
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
