/*
 * Removes the connected network's cell-stat entries off the UI thread. Afterwards the UI thread
 * hides the hint, sets busy, shows the home screen and reloads networks.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class UnblockConnectedTask extends AsyncTask<Void, Void, Void> {
    final ConnectionScreen owner;

    UnblockConnectedTask(final ConnectionScreen fi) {
        super();
        this.owner = fi;
    }

    @Override
    protected Void doInBackground(Void... p) {
        AsyncTaskMonitor.trackTask(this, "UnblockConnected");
        try {
            String ssid = SpotWiFi.app.getScanCache().getConnectedSsid();
            String bssid = SpotWiFi.app.getScanCache().getConnectedBssid();

            Double defaultDataPrice = 0.0;
            Double defaultDataLimit = 0.0;
            // Two removals run: one keyed by the connected bssid and ssid, then one with an empty
            // first argument and the same ssid, for example (X, "Cafe") followed by ("", "Cafe").
            SpotWiFi.app.getCellStats().removeEntry(bssid, ssid, defaultDataPrice, defaultDataLimit);
            SpotWiFi.app.getCellStats().removeEntry("", ssid, defaultDataPrice, defaultDataLimit);

        } catch (Throwable t) {
            Logger.logException(t, false);
        }
        // Placed after the catch, so the task is untracked even if a removal throws.
        AsyncTaskMonitor.untrackTask(this);
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        try {
            owner.spotWiFi.hideHint();
            owner.spotWiFi.setBusy(true);
            owner.spotWiFi.showHomeScreen(true);
            owner.spotWiFi.loadNetworksIfNeeded();
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

}
