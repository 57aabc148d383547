/*
 * Developer background task that asks the asset manager to fetch assets since 0L. It has no UI
 * step; errors are logged and tracking is still removed.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class RequestAssetsTask extends AsyncTask<Void, Void, Void> {
    final SpotWiFi activity;

    RequestAssetsTask(SpotWiFi activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... p) {
        return requestAssets(p);
    }

    protected Void requestAssets(Void... p) {
        AsyncTaskMonitor.trackTask(this, "DeveloperRequestAssets");

        try {
            SpotWiFi.app.getAssetManager().fetchAssetsSince(0L, false);
        } catch (Throwable e) {
            Logger.error(e);
        }

        AsyncTaskMonitor.untrackTask(this);
        return null;
    }
}
