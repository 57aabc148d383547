/*
 * Logs the outcome of a request for activity updates: a start message when the status's e() is
 * true, otherwise a failure message with c(), and any exception is logged, not thrown.
 */
package com.ralrivo.simplemobilewifi2;

// results of request updates from receivers
class ActivityResultListener implements com.google.android.gms.b.a.x {
    final ActivityTracker tracker;

    // standard constructor
    ActivityResultListener(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    // handle result
    @Override
    public void a(com.google.android.gms.b.a.w status) {
        // The cast to ab happens before handleResult's try block, so a status of another type
        // throws ClassCastException to the caller.
        handleResult((com.google.android.gms.b.a.ab) status);
    }
    
    // handle result
    public void handleResult(com.google.android.gms.b.a.ab status) {
        try {
            if (status.e()) {
                // status message
                Logger.log("Activity updates started");
            }
            else {
                // status message
                Logger.log("Activity registering failed: " + status.c());
            }
        }
        catch (Throwable ex) {
            Logger.logException(ex);
        }
    }
    
}
