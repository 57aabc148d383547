package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

/** Asynchronous task to handle HTTP timeouts */
class HttpTimeoutTask extends AsyncTask<ConnectionHolder, Void, Void> {

    // owner
    final HttpPostClient owner;

    // constructor
    HttpTimeoutTask(HttpPostClient parent) {
        this.owner = parent;
    }

    /**
     * Sleeps for the holder's timeout, then disconnects whether or not the request finished; every
     * error, including a null connection, is ignored.
     */
    @Override
    protected Void doInBackground(ConnectionHolder... params) {

        // track task
        AsyncTaskMonitor.trackTask(this, "HttpTimeout");

        // timeout connection
        try {
            // Only the first holder is used.
            ConnectionHolder holder = params[0];
            // sleep for timeout period
            java.lang.Thread.sleep(holder.timeoutMs);
            // disconnect stale connection
            holder.connection.disconnect();
        }
        catch (Throwable ex) {
            // ignore errors
        }

        // untrack task
        AsyncTaskMonitor.untrackTask(this);

        return null;
    }
}
