package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

/** Asynchronous task to handle recording tasks */
class RecordAllTask extends AsyncTask<Void, Void, Void> {

    // owner
    final ScanRecorder owner;
    final Boolean forceRecord;

    // constructor
    RecordAllTask(ScanRecorder parent, Boolean force)
    {
        this.owner = parent;
        this.forceRecord = force;
    }

    /**
     * Records the connection before the scans, then ticks permissions; any error stops the
     * remaining steps, but the task is always untracked.
     */
    @Override
    protected Void doInBackground(Void... params) { 
        // track task
        AsyncTaskMonitor.trackTask(this, "RecordAll");

        try {
            // record connection
            owner.recordConnection(forceRecord);

            // record scans
            owner.recordScans(forceRecord);

            // refresh permissions
            ScanRecorder.app.getPermissionChecker().tick(); 

            //
            // pass scans to cell stats
            //
            if (ScanRecorder.app.getScanCache().scanNetworks(false).size() > 0) {
                // Skipped when there are no scan results.
                ScanRecorder.app.getCellStats().pruneInvalid(ScanRecorder.app.getScanCache().scanNetworks(false), false);
            }
        }
        catch (Throwable ex) {
            // log errors
            Logger.logException(ex);
        }  

        // untrack task
        AsyncTaskMonitor.untrackTask(this);
        
        // success
        return null;
    }
}
