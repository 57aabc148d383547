/*
 * Forgets the connected network off the UI thread. It looks up a preapproved transaction, then
 * disconnects and unconfigures the network. If a transaction was found, it also removes that
 * transaction's cell-stat entries and its preapproval by passId. Afterwards the UI thread hides
 * the hint, sets busy and reloads the home screen.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class ForgetConnectedTask extends AsyncTask<Void, Void, Void> {
    final ForgetScreen owner;

    ForgetConnectedTask(final ForgetScreen fi) {
        super();
        this.owner = fi;
    }

    @Override
    protected Void doInBackground(Void... p) {
        AsyncTaskMonitor.trackTask(this, "ForgetConnected");
        try {
            // Read before disconnecting; null means there is no preapproved transaction, and the
            // cleanup below is skipped.
            ConnectionInfo ps = SpotWiFi.app.getWifiDatabase().findPreapprovedTransaction();
            String bssid = SpotWiFi.app.getScanCache().getConnectedSsid();

            SpotWiFi.app.getApprovalManager().disconnect();
            SpotWiFi.app.getScanCache().unconfigureNetwork("", bssid);

            if (ps != null) {
                Double defaultDataPrice = 0.0;
                Double defaultDataLimit = 0.0;
                SpotWiFi.app.getCellStats().removeAllFrom(ps.tagList, ps.ssidFilter, defaultDataPrice, defaultDataLimit);
                SpotWiFi.app.getCallStats().removePreapproved2(ps.passId, true);
            }
        } catch (Throwable t) {
            Logger.logException(t, false);
        }
        // Runs after the catch, so the task is untracked even if a step fails.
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
