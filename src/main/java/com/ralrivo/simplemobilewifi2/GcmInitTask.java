/*
 * Registers for push messages on a background thread, using the app context and library held in
 * SpotWiFi's static fields, which must be set before this task runs.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

//
// GcmInitTask
//
// Initializes GCM in the background:
//
class GcmInitTask extends AsyncTask<Void, Void, Void> {

    final StartupRunnable startup;

    GcmInitTask(StartupRunnable startup) {

        this.startup = startup;
    }

    @Override
    protected Void doInBackground(Void... params) {

        AsyncTaskMonitor.trackTask(this, "InitGcm");

        try {

            Logger.log("Initialize GCM");
            GCMIntentService.register(SpotWiFi.app.getAppContext(), SpotWiFi.bxLibrary);
        }
        catch(Throwable ex) {
            // The failure is logged only as a message, not as an error, and does not stop startup.
            Logger.log("GCM cannot be started: " + ex.toString());
        }

        AsyncTaskMonitor.untrackTask(this);

        return null;
    }
}
