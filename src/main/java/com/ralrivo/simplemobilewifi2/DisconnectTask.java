/*
 * Disconnects from the current network off the UI thread. It blacklists the connected network for
 * one hour, drops the connection and removes its configuration. Back on the UI thread it clears
 * the busy state, shows the home screen and reloads networks.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class DisconnectTask extends AsyncTask<Void, Void, Void> {
    final DisconnectScreen owner;

    DisconnectTask(final DisconnectScreen fi) {
        super();
        this.owner = fi;
    }

    @Override
    protected Void doInBackground(Void... p) {
        AsyncTaskMonitor.trackTask(this, "Disconnect");
        try {
            String bssid = SpotWiFi.app.getScanCache().getConnectedSsid();

            // Entry lasts one hour from now
            Long nowInGmt = Clock.getCurrentTime();
            // 1000 * 60 * 60 = 3,600,000 ms, so a current time of 1,000,000 gives an end time of
            // 4,600,000.
            Long endInGmt = nowInGmt + (1000 * 60 * 60);
            Double defaultDataLimit = 0.0D;
            Double defaultDataPrice = 0.0D;
            // The blacklist entry is written first, with a zero data limit and price, and only
            // then is the connection dropped and its configuration removed.
            SpotWiFi.app.getPrefsCache().blacklist("", bssid, defaultDataLimit, defaultDataPrice, endInGmt, true, 0);
            SpotWiFi.app.getApprovalManager().disconnect();
            SpotWiFi.app.getScanCache().unconfigureNetwork("", bssid);
        } catch (Throwable t) {
            Logger.logException(t, false);
        }
        // Sits outside the try, so the task is untracked even when a step above throws.
        AsyncTaskMonitor.untrackTask(this);
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        try {
            owner.spotWiFi.hideHint();
            owner.spotWiFi.setBusy(false);
            owner.spotWiFi.showHomeScreen(true);
            owner.spotWiFi.loadNetworksIfNeeded();
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

}
