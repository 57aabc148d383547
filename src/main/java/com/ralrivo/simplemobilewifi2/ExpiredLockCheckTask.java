/*
 * Runs the expired-lock scan off the calling thread, tracked by AsyncTaskMonitor while it runs.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

final class ExpiredLockCheckTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
        return checkInBackground(params);
    }

    protected Void checkInBackground(Void... params) {
        AsyncTaskMonitor.trackTask(this, "CheckForExpiredLocks");
        try {
            LockManager.checkExpiredLocks();
        }
        catch (Throwable ex) {
        }
        // Reset even when the scan throws, since the error is swallowed; otherwise
        // scheduleExpiredCheck would never start another scan.
        LockManager.checkScheduled = false;
        AsyncTaskMonitor.untrackTask(this);
        return null;
    }
}
