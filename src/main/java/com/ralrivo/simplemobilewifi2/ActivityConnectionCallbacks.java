package com.ralrivo.simplemobilewifi2;

import android.os.Bundle;

// callbacks for when activity api has connected
class ActivityConnectionCallbacks implements com.google.android.gms.b.a.q {
    /**
     * Tracker whose updates are requested once this callback reports a connection; set once in the
     * constructor.
     */
    final ActivityTracker tracker;

    // standard constructor
    ActivityConnectionCallbacks(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    // connected
    @Override
    public void a(Bundle connectionHint) {
        // Updates start without a forced restart, so a request that is already registered is kept
        // rather than removed and registered again.
        try {
            // status message
            Logger.log("Google api connection succeeded (activity)");

            // request updates
            this.tracker.requestUpdates(false);
        }
        catch (Throwable ex) {
            Logger.logException(ex);
        }
    }

    // on connection suspended
    @Override
    public void a(int reason) {
        // Only logged; no tracker state is reset or stopped here.
        try {
            // status message
            Logger.log("Google api connection suspended (activity): " + java.lang.Integer.toString(reason));
        }
        catch (Throwable ex) {
            Logger.logException(ex);
        }
    }

}
