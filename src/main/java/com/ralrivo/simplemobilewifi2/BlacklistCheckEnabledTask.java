package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

/**
 * Prunes the blacklist against a scan, passing false as the second argument. It does nothing while
 * wifi is off. Errors are logged and the task is still untracked.
 */
class BlacklistCheckEnabledTask extends AsyncTask
{
    final BxApproval approval;

    BlacklistCheckEnabledTask(BxApproval approval)
    {
        this.approval = approval;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return checkBlacklistedEnabled((Void[])params);
    }

    protected Void checkBlacklistedEnabled(Void... params)
    {
        AsyncTaskMonitor.trackTask(this,"CheckBlacklisteds2");

        try
        {
            if (this.approval.app.getWifi().isWifiEnabled())
            {
                this.approval.app.getBlacklist().pruneInvalid(this.approval.app.getWifi().scanNetworks(false), false);
            }
        }
        catch (Throwable ex)
        {
            Logger.error(ex);
        }

        AsyncTaskMonitor.untrackTask(this);

        return null;
    }
};
