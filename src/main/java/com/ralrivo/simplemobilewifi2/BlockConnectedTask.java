/*
 * Background task that blocks the currently connected network. Off the UI thread it blacklists the
 * connected SSID, refreshes approvals and removes the network's configuration; then, on the UI
 * thread, it returns to a refreshed home screen. Errors in either phase are logged and do not stop
 * the task.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class BlockConnectedTask extends AsyncTask<Void, Void, Void> {
    final ConnectionController parent;

    BlockConnectedTask(ConnectionController parent) {
        this.parent = parent;
    }

    @Override
    protected Void doInBackground(Void... p) {
        return blockConnected(p);
    }

    @Override
    protected void onPostExecute(Void result) {
        showBlockResult(result);
    }

    protected Void blockConnected(Void... p) {
        AsyncTaskMonitor.trackTask(this, "BlockConnected");

        try {
            String SSID = SpotWiFi.app.getScanCache().getConnectedSsid();
            // The SSID is blacklisted first, then approvals are updated and the network
            // configuration is removed; Long.MAX_VALUE is passed as the time argument.
            SpotWiFi.app.getPrefsCache().blacklist("", SSID, 0.0, 0.0, Long.MAX_VALUE, false, 0);

            SpotWiFi.app.getApprovalManager().update();
            SpotWiFi.app.getScanCache().unconfigureNetwork("", SSID);
        } catch (Throwable e) {
            Logger.error(e, false);
        }

        // Untracking sits after the try block, so it still runs when the work throws.
        AsyncTaskMonitor.untrackTask(this);
        return null;
    }

    protected void showBlockResult(Void result) {
        try {
            parent.activity.hideHint();
            parent.activity.reloadHotspots();
            parent.activity.showHomeScreen(true);
            parent.activity.updateState(true);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
