/*
 * Logs a lock-monitoring exception on a background thread, tracked by AsyncTaskMonitor while it
 * runs; only the first argument is logged.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

final class LockLogTask extends AsyncTask<Exception, Void, Void> {
    @Override
    protected Void doInBackground(Exception... e) {
        return logException(e);
    }

    protected Void logException(Exception... e) {
        AsyncTaskMonitor.trackTask(this, "LocksLogException");
        try {
            // The package name picks between the two logError forms, and any failure is swallowed.
            if (AppInfoHelper.getPackageName2().contains("bandwidthx")) {
                Logger.logError(e[0]);
            } else {
                Logger.logError(e[0], false);
            }
        }
        catch (Throwable ex) {
        }
        AsyncTaskMonitor.untrackTask(this);
        return null;
    }
}
