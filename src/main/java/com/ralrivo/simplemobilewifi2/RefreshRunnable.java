/*
 * Calls reloadHotspots and logs any failure, so a posted run never throws out of its handler.
 */
package com.ralrivo.simplemobilewifi2;

class RefreshRunnable implements Runnable {
    final SpotWiFi spotWiFi;

    RefreshRunnable(SpotWiFi pThis) {
        spotWiFi = pThis;
    }

    @Override
    public void run() {
        try {
            spotWiFi.reloadHotspots();
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
