/*
 * Runs owner.connect() on an AsyncTask background thread while the task is registered with
 * AsyncTaskMonitor. Any Throwable is logged, so untrackTask still runs.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class PlacesInitTask extends AsyncTask<Void, Void, Void> {
    final PlaceFinder owner;

    PlacesInitTask(PlaceFinder parent) {
        owner = parent;
    }

    protected Void doInBackground(Void... params) {
        AsyncTaskMonitor.trackTask(this, "InitPlaces");
        try {
            owner.connect();
        } catch (Throwable e) {
            Logger.logException(e);
        }
        AsyncTaskMonitor.untrackTask(this);
        return null;
    }
}
