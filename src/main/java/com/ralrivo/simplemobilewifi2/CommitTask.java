/*
 * Background half of the debounced commit: it cancels any queued commitRunnable and applies the
 * store's pending edits through save(false), logging failures, while AsyncTaskMonitor tracks the
 * task.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class CommitTask extends AsyncTask<Void, Void, Void> {
    final CommitRunnable runner;

    CommitTask(CommitRunnable r) {
        runner = r;
    }

    @Override
    protected Void doInBackground(Void ... params) {
        AsyncTaskMonitor.trackTask(this, "CommitSettings");
        try {
            // The permit is returned first, so a later commit can start another task while this
            // save runs; save being synchronized keeps the two saves apart.
            runner.owner.commitLock.release();

            runner.owner.handler.removeCallbacks(runner.owner.commitRunnable);
            if (runner.owner.pending) {
                runner.owner.save(false);
            }
        }
        catch (Throwable e) {
            Logger.error(e);
        }
        AsyncTaskMonitor.untrackTask(this);
        return null;
    }
}
