package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

/**
 * Sends a potential-ANR exception off the main thread. A failure while sending is only logged,
 * never rethrown.
 */
final class AnrReportTask extends AsyncTask<Void, Void, Void> {

    final Exception exception;

    AnrReportTask(Exception exception) {
        this.exception = exception;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        AsyncTaskMonitor.trackTask(this, "PotentialAnr");

        try {
            Logger.reportException(this.exception, false);
        } catch(Throwable sendException) {
            Logger.logException(sendException);
        }

        AsyncTaskMonitor.untrackTask(this);
        return null;
    }
}
