/*
 * Refreshes home-screen status and usage only while the item list is empty. It keeps refreshing
 * while the app is in the foreground and the banner or map panel is visible.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

class StatusCheckRunnable implements Runnable {
    final SpotWiFi spotWiFi;

    StatusCheckRunnable(SpotWiFi pThis) {
        spotWiFi = pThis;
    }

    @Override
    public void run() {
        try {
            // A non-empty list returns at once, so nothing is rescheduled from this run.
            if (spotWiFi.items.size() > 0)
                return;
            spotWiFi.scanStatus = SpotWiFi.bxLibrary.getStatus();
            spotWiFi.showHomeScreen(Boolean.valueOf(false));
            spotWiFi.refreshUsage();
            if (SpotWiFi.app.getSystemInfo().isForeground() && (spotWiFi.bannerView != null && spotWiFi.bannerView.getVisibility() == View.VISIBLE || spotWiFi.mapPanel != null && spotWiFi.mapPanel.getVisibility() == 0)) {
                // Removing first leaves at most one refreshRunnable pending on this handler, and
                // it runs again after 5000 ms.
                spotWiFi.handler.removeCallbacks(spotWiFi.refreshRunnable);
                spotWiFi.handler.postDelayed(spotWiFi.refreshRunnable, 5000L);
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
