package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

/**
 * Same pruning as BlacklistCheckEnabledTask but passing true and without the wifi-enabled check.
 * ApprovalCheckRunnable starts it when callActive was set.
 */
class BlacklistCheckTask extends AsyncTask
{
    final ApprovalCheckRunnable runnable;

    BlacklistCheckTask(ApprovalCheckRunnable runnable)
    {
        this.runnable = runnable;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return checkBlacklisted((Void[])params);
    }

    protected Void checkBlacklisted(Void... params)
    {
        AsyncTaskMonitor.trackTask(this,"CheckBlacklisteds1");

        try
        {
            this.runnable.approval.app.getBlacklist().pruneInvalid(this.runnable.approval.app.getWifi().scanNetworks(false), true);
        }
        catch (Throwable ex)
        {
            Logger.error(ex);
        }

        AsyncTaskMonitor.untrackTask(this);

        return null;
    }
};
