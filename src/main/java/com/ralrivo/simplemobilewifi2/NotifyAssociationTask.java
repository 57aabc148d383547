package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

/**
 * Builds the single association notification. The default type is 18002 at the default level. A
 * managed approval of type 1 or 3 switches to 18003 at the error level.
 */
class NotifyAssociationTask extends AsyncTask
{
    final NotifyAssociationRunnable runnable;

    NotifyAssociationTask(NotifyAssociationRunnable runnable)
    {
        this.runnable = runnable;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return notifyAssociation((Void[])params);
    }

    protected Void notifyAssociation(Void... params)
    {
        AsyncTaskMonitor.trackTask(this,"NotifyAssociation");

        Logger.info("Start notify association task");

        try
        {
            SiteRecord lastTransaction = this.runnable.approval.association.getLastTransaction();
            // Without a last transaction nothing is shown. Polling continues as in the runnable,
            // but without the pendingCheck test.
            if (lastTransaction != null)
            {
                if (this.runnable.approval.app.getWifi().isAssociated())
                {
                    Integer notifyType = 18002;
                    String notifySsid = this.runnable.approval.app.getWifi().getConnectedSsid();
                    Integer notifyLevel = Notifier.LEVEL_DEFAULT;
                    if ((this.runnable.approval.app.getApprovalInfo().getType() == 1 || this.runnable.approval.app.getApprovalInfo().getType() == 3) && this.runnable.approval.app.getApprovalInfo().isManaged())
                    {
                        notifyType = 18003;
                        notifyLevel = Notifier.LEVEL_ERROR;
                    }

                    // A closedAt of 0 skips the preapproved lookup; any other value is used as the
                    // preapproved id.
                    if (lastTransaction.closedAt != 0)
                    {
                        ConnectionInfo settings = this.runnable.approval.app.getPreapprovedStore().getPreapprovedById(lastTransaction.closedAt);
                        if (settings != null)
                        {
                            Logger.info("APP Preapproved notification for " + settings.startOffset.toString() + " " + settings.title + " " + settings.ssidFilter + ", " + lastTransaction.recordId.toString() + " " + lastTransaction.region);

                            // The title replaces the SSID only when it is non-empty and differs
                            // from the connected SSID, ignoring case.
                            if (settings.title.length() > 0 && !settings.title.equalsIgnoreCase(this.runnable.approval.app.getWifi().getConnectedSsid()))
                            {
                                notifySsid = settings.title;
                            }

                            // Trader notification text wins over the trader name. When both are
                            // empty, the earlier label stays.
                            Trader trader = this.runnable.approval.app.getTraderStore().getTrader(settings.notes);
                            if (trader != null)
                            {
                                Logger.info("APP Preapproved trader notification for " + trader.tag + ", " + trader.name + ", " + trader.notification);

                                if (trader.notification.length() > 0) notifySsid = trader.notification;
                                else if (trader.name.length() > 0) notifySsid = trader.name;
                            }
                        }
                    }

                    // The approval's own trader is applied last, so it overrides any preapproved
                    // label.
                    if (this.runnable.approval.app.getApprovalInfo().getTrader() != null)
                    {
                        Trader trader = this.runnable.approval.app.getApprovalInfo().getTrader();
                        if (trader != null)
                        {
                            Logger.info("APP Approved trader notification for " + trader.tag + ", " + trader.name + ", " + trader.notification);

                            if (trader.notification.length() > 0) notifySsid = trader.notification;
                            else if (trader.name.length() > 0) notifySsid = trader.name;
                        }
                    }

                    this.runnable.approval.app.getNotifier().enqueueNotification(notifyType, notifySsid, notifyLevel);
                    // Flushed right away instead of waiting for a later batch.
                    Notifier.flushNotifications();
                }
            }
            else
            {
                if (this.runnable.approval.app.getWifi().isWifiEnabled() && this.runnable.approval.getConnectedSince() > Clock.getCurrentTime() - this.runnable.approval.checkIntervalTicks)
                {
                    this.runnable.approval.handler.removeCallbacks(this.runnable.approval.periodRunnable);
                    this.runnable.approval.handler.postDelayed(this.runnable.approval.periodRunnable, this.runnable.approval.pollIntervalTicks);
                }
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
