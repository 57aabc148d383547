package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

/**
 * Joins the configured network chosen by ApprovalCheckRunnable off the main thread, then schedules
 * the next check.
 */
class AssociateConfiguredTask extends AsyncTask
{
    final ApprovalCheckRunnable runnable;
    final ApprovedNetwork configuredWifi;

    AssociateConfiguredTask(ApprovalCheckRunnable runnable, ApprovedNetwork configuredWifi)
    {
        this.runnable = runnable;
        this.configuredWifi = configuredWifi;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return associateConfigured((Void[])params);
    }

    protected Void associateConfigured(final Void... params)
    {
        AsyncTaskMonitor.trackTaskWithTimeout(this,"AssociateConfigured", this.runnable.approval.taskTimeoutTicks);

        try
        {
            // State is read again because it may have changed between queueing and running.
            if (!this.runnable.approval.app.getWifi().isReadyToUse() && !this.runnable.approval.app.getWifi().isAssociated())
            {
                this.runnable.approval.app.getWifi().connectToNetwork(this.configuredWifi);
            }

            // The next check is posted whether or not connectToNetwork was called.
            this.runnable.approval.handler.removeCallbacks(this.runnable.approval.checkRunnable);
            this.runnable.approval.handler.postDelayed(this.runnable.approval.checkRunnable, this.runnable.approval.uploadProbeBps);

            Logger.info("End check scan task (configured)");
        }
        catch (Throwable ex)
        {
            Logger.error(ex);
        }

        // Any Throwable above is caught, so untrackTask is always reached.
        AsyncTaskMonitor.untrackTask(this);

        return null;
    }
}
