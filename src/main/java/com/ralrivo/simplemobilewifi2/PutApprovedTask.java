package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

/**
 * Persists the approved state only when active2 is set, and clears it first. The three values go
 * out in one commit.
 */
class PutApprovedTask extends AsyncTask
{
    final BxApproval approval;

    PutApprovedTask(BxApproval approval)
    {
        this.approval = approval;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return putApproved((Void[])params);
    }

    protected Void putApproved(Void... params)
    {
        AsyncTaskMonitor.trackTask(this,"PutApproved");

        try
        {
            if (this.approval.active2)
            {
                this.approval.active2 = false;

                this.approval.app.getPreferences().putString("ApprovedState", this.approval.approvedState.toString());
                this.approval.app.getPreferences().putLong("ApprovedStateTicks", this.approval.approvedStateTicks);
                this.approval.app.getPreferences().putLong("ApprovedTicks", this.approval.approvedTicks);
                this.approval.app.getPreferences().commit();
            }
        }
        catch (Throwable ex)
        {
            Logger.error(ex);
        }

        AsyncTaskMonitor.untrackTask(this);

        return null;
    }
}
