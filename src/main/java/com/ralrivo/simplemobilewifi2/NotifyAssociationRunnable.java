package com.ralrivo.simplemobilewifi2;

/**
 * When associated, it sets pendingCheck and hands off to NotifyAssociationTask. Otherwise it keeps
 * polling periodRunnable at pollIntervalTicks while wifi is on, nothing is pending and the
 * connection began within checkIntervalTicks.
 */
class NotifyAssociationRunnable implements Runnable
{
    final BxApproval approval;

    NotifyAssociationRunnable(BxApproval approval)
    {
        this.approval = approval;
    }

    @Override
    public void run()
    {
        try
        {
            Logger.info("Notify association runnable");

            if (this.approval.app.getWifi().isAssociated())
            {
                this.approval.pendingCheck = true;

                new NotifyAssociationTask(this).execute(new Void[0]);
            }
            else if (this.approval.app.getWifi().isWifiEnabled() && !this.approval.pendingCheck
                    && this.approval.getConnectedSince() > Clock.getCurrentTime() - this.approval.checkIntervalTicks)
            {
                this.approval.handler.removeCallbacks(this.approval.periodRunnable);
                this.approval.handler.postDelayed(this.approval.periodRunnable, this.approval.pollIntervalTicks);
            }
        }
        catch (Throwable ex)
        {
            Logger.error(ex);
        }
        finally
        {
            // Locks are abandoned on every path.
            LockManager.abandonLocks();
        }
    }
}
