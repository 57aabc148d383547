/*
 * Calls relinkPreapprovedsNow on the TaskRunnable's owner from an AsyncTask background thread,
 * registered with AsyncTaskMonitor while it runs. Any Throwable goes to logError, so untrackTask
 * still runs.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class PreapprovedsToVisitedsTask extends AsyncTask {
    final TaskRunnable owner;

    PreapprovedsToVisitedsTask(TaskRunnable owner) {
        this.owner = owner;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runLinkSync((Void[]) params);
    }

    protected Void runLinkSync(Void... voids) {
        AsyncTaskMonitor.trackTask(this, "LinkPreapprovedsToVisiteds");
        try {
            owner.owner.relinkPreapprovedsNow();
        } catch (Throwable e) {
            owner.owner.logError(e);
        }
        AsyncTaskMonitor.untrackTask(this);
        return null;
    }
}
