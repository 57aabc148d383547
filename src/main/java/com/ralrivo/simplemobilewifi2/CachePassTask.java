package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class CachePassTask extends AsyncTask<Void, Void, Void> {
    final PassChecker checker;

    CachePassTask(PassChecker checker) {
        super();
        this.checker = checker;
    }

    @Override
    protected Void doInBackground(Void... arg) {
        AsyncTaskMonitor.trackTask(this, "CachePasses");
        try {
            checker.refreshIfStale();
        } catch (Throwable ex) {
            // ignored
        }
        AsyncTaskMonitor.untrackTask(this);
        return null;
    }
}
