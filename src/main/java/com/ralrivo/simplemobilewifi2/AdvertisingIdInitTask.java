package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

// gets the advertising id in a background task
class AdvertisingIdInitTask extends AsyncTask<Void, Void, Void> {
    final AdvertisingIdProvider provider;

    // standard constructor
    AdvertisingIdInitTask(AdvertisingIdProvider provider) {
        this.provider = provider;
    }

    // tell advertising id provider to start the advertising id process
    @Override
    protected Void doInBackground(Void... nothing) {
        // this gets the advertising id in the background
        // returned value is stored in preferences
        AsyncTaskMonitor.trackTask(this, "InitAdvertisingId");
        // Runs off the calling thread; the provider keeps the result in its field and in
        // preferences, and the inline catch keeps untrack from being skipped.
        try {this.provider.getAdvertisingId();} catch (Throwable ex) {Logger.logException(ex);}
        AsyncTaskMonitor.untrackTask(this);
        return null;
    }
}
