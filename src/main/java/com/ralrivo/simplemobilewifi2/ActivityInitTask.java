package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

// connects the activity tracker to the google api in a background task
class ActivityInitTask extends AsyncTask<Void, Void, Void> {
    final ActivityTracker tracker;

    // standard constructor
    ActivityInitTask(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    // tell activity tracker to connect
    @Override
    protected Void doInBackground(Void... nothing) {
        // Registered with the monitor before connecting and removed after; the inline catch keeps
        // a connect failure from skipping the untrack call.
        AsyncTaskMonitor.trackTask(this, "InitActivity");
        try {this.tracker.connect();} catch (Throwable ex) {Logger.logException(ex);}
        AsyncTaskMonitor.untrackTask(this);
        return null;
    }
}
