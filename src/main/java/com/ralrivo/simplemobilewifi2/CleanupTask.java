/*
 * Deletes the blacklist rows that BlacklistTable.loadAll queued in expired, running in the
 * background after each reload. The queue is copied and reset under the DATABASE lock, then each
 * entry is deleted outside the lock through the table's own removal methods, which take it per
 * call. Errors are logged through the table before the task is untracked.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

import java.util.ArrayList;

class CleanupTask extends AsyncTask<Void, Void, Void> {
    final BlacklistTable table;

    CleanupTask(BlacklistTable  table) {
        this.table = table;
    }

    protected Void runCleanup(final Void... voids) {
        AsyncTaskMonitor.trackTask(this, "RemoveExpiredBlacklisteds");
        try {
            ArrayList expired = null;

            try {
                LockManager.acquire(LockKind.DATABASE);
                if (table.expired != null) {
                    expired = (ArrayList<BlacklistEntry>)table.expired.clone();
                    // Resetting the field makes the next loadAll start a new queue.
                    table.expired = null;
                }
            } finally {
                LockManager.release(LockKind.DATABASE);
            }

            if (expired != null) {
                for (BlacklistEntry entry : (ArrayList<BlacklistEntry>)expired) {
                    // A queued row with no BSSID and no SSID wipes the whole table and ends the
                    // run.
                    if (entry.bssid.length() == 0 && entry.ssid.length() == 0) {
                        table.removeAll();
                        break;
                    }

                    // With deleteGroup false, only rows matching this BSSID, or this SSID and
                    // position, are removed.
                    table.removeEntry(entry.bssid, entry.ssid, entry.latitude, entry.longitude, false);
                }
            }
        } catch (Throwable e) {
            table.logError(e);
        }

        AsyncTaskMonitor.untrackTask(this);
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) { return runCleanup(params); }
}
