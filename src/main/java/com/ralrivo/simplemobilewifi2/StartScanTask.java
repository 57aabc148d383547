package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

/**
 * Loads configured networks and caches a full scan while wifi is on. It then runs checkRunnable at
 * once, even when wifi is off or the scan failed.
 */
class StartScanTask extends AsyncTask
{
    final DelayedTaskRunner owner;

    StartScanTask(DelayedTaskRunner owner)
    {
        this.owner = owner;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return startScan((Void[])params);
    }

    protected Void startScan(final Void... params)
    {
        AsyncTaskMonitor.trackTask(this,"StartScan");

        try
        {
            if (this.owner.approval.app.getWifi().isWifiEnabled())
            {
                this.owner.approval.app.getWifi().loadConfiguredNetworks();

                this.owner.approval.app.getWifi().scanNetworksFull(false, -1000, true);
                Logger.info("Cached wifi");
            }

            // Posting with delay 0 still goes through the handler, so the check runs on the
            // handler's thread, not this worker.
            this.owner.approval.handler.removeCallbacks(this.owner.approval.checkRunnable);
            this.owner.approval.handler.postDelayed(this.owner.approval.checkRunnable, 0);
        }
        catch (Throwable ex)
        {
            Logger.error(ex);
        }

        AsyncTaskMonitor.untrackTask(this);

        return null;
    }
}
