package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

// tells the library's listeners about a new location, away from the thread that got the fix, and
// evaluates the policies again, as their regions may now hold or not
class BackgroundFetchTask extends AsyncTask<Void, Void, Void> {
    final GeoUtil owner;

    BackgroundFetchTask(GeoUtil owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... nothing) {
        AsyncTaskMonitor.trackTask(this, "LocationChanged");
        try {ListenerDispatcher.notifyLocationChanged(this.owner.getLatitude(), this.owner.getLongitude()); AppManager.getCurrent().getSignalMonitor().evaluatePolicies();} catch (Throwable ex) {Logger.logException(ex);}
        AsyncTaskMonitor.untrackTask(this);
        return null;
    }
}
