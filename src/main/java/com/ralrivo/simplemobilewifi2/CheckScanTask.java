package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Date;

class CheckScanTask extends AsyncTask
{
    final ApprovalCheckRunnable runnable;

    CheckScanTask(ApprovalCheckRunnable runnable)
    {
        this.runnable = runnable;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return checkScan((Void[])params);
    }
    protected Void checkScan(final Void... params)
    {
        AsyncTaskMonitor.trackTask(this,"CheckScan");

        try
        {
            if (!this.runnable.approval.app.getPower().isSuspended())
            {
                Logger.info("Start check scan task");

                this.runnable.approval.acquireApproval();
                try
                {
                    BxService.startWorkRegardlessOfScreen(false);

                    if (this.runnable.approval.app.getWifi().isReadyToUse())
                    {
                        Logger.info("APP Still waiting while wifi is associating");
                        this.runnable.approval.handler.removeCallbacks(this.runnable.approval.checkRunnable);
                        this.runnable.approval.handler.postDelayed(this.runnable.approval.checkRunnable, this.runnable.approval.probeBps);

                        Logger.info("End check scan task (associating)");

                        return null;
                    }
                    else if (!this.runnable.approval.app.getWifi().isAssociated())
                    {
                        if (this.runnable.approval.app.getWifi().isWifiEnabled())
                        {
                            if (this.runnable.approval.app.getWifi().scanVisibleNetworks().size() == 0)
                            {
                                if (!this.runnable.approval.app.getWifi().hasLocationPermission())
                                {
                                    UserNotifier.show("Scan needs Location permission");
                                    Logger.info("Scan does not have permission");
                                }

                                if (this.runnable.approval.app.getWifi().isScanningConnected())
                                {
                                    Logger.info("APP Still waiting for wifi scan" + (this.runnable.approval.busy ? " (last was empty)" : ""));
                                    this.runnable.approval.handler.removeCallbacks(this.runnable.approval.checkRunnable);
                                    this.runnable.approval.handler.postDelayed(this.runnable.approval.checkRunnable, this.runnable.approval.busy ? this.runnable.approval.probeTicks : this.runnable.approval.probeBps);

                                    Logger.info("End check scan task (scanning)");

                                    return null;
                                }
                                else if (this.runnable.approval.getApprovalState() == CheckState.MANUAL_CHECK
                                        || this.runnable.approval.getApprovalState() == CheckState.NEAR_CHECK || this.runnable.approval.getApprovalState() == CheckState.FAR_CHECK)
                                {
                                    this.runnable.approval.busy = true;

                                    if ((this.runnable.approval.getEnabledWifiTicks() > 0 || this.runnable.approval.app.getServicePolicy().isActive()) && this.runnable.approval.app.getWifi().isWifiEnabled() && !this.runnable.approval.app.getWifi().isAirplaneModeOn())
                                    {
                                        Logger.info("APP Disabling wifi");
                                        this.runnable.approval.disableWifi();
                                    }
                                    this.runnable.approval.updateState();
                                    LockManager.releaseWakeLock();
                                    LockManager.releaseWifiLock();

                                    Logger.info("End check scan task (none)");

                                    return null;
                                }
                                else
                                {
                                    Logger.info("End check scan task (none)");

                                    return null;
                                }
                            }
                            else
                            {
                                this.runnable.approval.busy = false;

                                if (this.runnable.approval.app.getCaptive().isCaptiveActive())
                                {
                                    if (!this.runnable.approval.app.getCaptive().isCaptiveStillAvailable())
                                    {
                                        if (this.runnable.approval.app.getWifi().isScanningConnected())
                                        {
                                            Logger.info("APP Still waiting for wifi scan");
                                            this.runnable.approval.handler.removeCallbacks(this.runnable.approval.checkRunnable);
                                            this.runnable.approval.handler.postDelayed(this.runnable.approval.checkRunnable, this.runnable.approval.probeBps);

                                            Logger.info("End check scan task (captive)");

                                            return null;
                                        }

                                        Logger.info("APP Captive is no longer available, so clear it");
                                        this.runnable.approval.app.getCaptive().clearCaptive();
                                        this.runnable.approval.app.getCaptive().refreshCaptive();
                                    }
                                    else
                                    {
                                        Logger.info("APP Captive is still available");
                                    }
                                }

                                if (!this.runnable.approval.isSameSource(this.runnable.approval, this.runnable.approval.lastSource))
                                {
                                    if (this.runnable.approval.getApprovalState() == CheckState.MANUAL_CHECK || this.runnable.approval.getApprovalState() == CheckState.FAR_CHECK)
                                    {
                                        Date currentTime = new Date();

                                        if (this.runnable.approval.app.getLocationTracker().isAccurateWithin((long)2000) && this.runnable.approval.app.getLocationTracker().isLocationFresh(this.runnable.approval.app.getSettings().getLong(186)))
                                        {
                                            this.runnable.approval.app.getLocationTracker().stopUpdates();

                                            if (this.runnable.approval.app.getLocationTracker().distanceTo(this.runnable.approval.lastLatitude, this.runnable.approval.lastLongitude) > 16000)
                                            {
                                                this.runnable.approval.lastLatitude = this.runnable.approval.app.getLocationTracker().getLatitude();
                                                this.runnable.approval.lastLongitude = this.runnable.approval.app.getLocationTracker().getLongitude();
                                                this.runnable.approval.app.getPreferences().putLong("PreapprovedLastLatitude", FormatUtil.toPrimitiveDouble(this.runnable.approval.lastLatitude * 1E6 + 0.5));
                                                this.runnable.approval.app.getPreferences().putLong("PreapprovedLastLongitude", FormatUtil.toPrimitiveDouble(this.runnable.approval.lastLongitude * 1E6 + 0.5));
                                                this.runnable.approval.app.getPreferences().commit();

                                                try
                                                {
                                                    Boolean outside = true;

                                                    Double latitude = this.runnable.approval.app.getLocationTracker().getLatitude();
                                                    Double longitude = this.runnable.approval.app.getLocationTracker().getLongitude();

                                                    for (ConnectionInfo pass : (ArrayList<ConnectionInfo>) this.runnable.approval.app.getPreapprovedStore().getUserPreapproveds())
                                                    {
                                                        if (GeoUtil.distanceMeters(latitude, longitude, pass.latitude, pass.longitude) <= pass.endTime)
                                                        {
                                                            outside = false;
                                                            break;
                                                        }
                                                    }

                                                    if (outside)
                                                    {
                                                        Logger.info("APP Outside downloaded area: " + Logger.formatPoint(latitude.toString() + "," + longitude.toString()));
                                                    }
                                                    else
                                                    {
                                                        Logger.info("APP Still within downloaded area: " + Logger.formatPoint(latitude.toString() + "," + longitude.toString()));
                                                    }
                                                }
                                                catch (Exception ex)
                                                {
                                                    this.runnable.approval.resetLocationState();
                                                }
                                            }
                                        }
                                        else
                                        {
                                            if (this.runnable.approval.app.getLocationTracker().isListening())
                                            {
                                                Logger.info("APP Still waiting for location");
                                                this.runnable.approval.handler.removeCallbacks(this.runnable.approval.checkRunnable);
                                                this.runnable.approval.handler.postDelayed(this.runnable.approval.checkRunnable, this.runnable.approval.probeBps);

                                                Logger.info("End check scan task (location)");

                                                return null;
                                            }

                                            this.runnable.approval.app.getNotifier().enqueueNotification(18026, "", Notifier.LEVEL_MAX);
                                            this.runnable.approval.resetLocationState();
                                        }
                                    }

                                    if (this.runnable.approval.getApprovalState() == CheckState.MANUAL_CHECK
                                            || this.runnable.approval.getApprovalState() == CheckState.NEAR_CHECK)
                                    {
                                        if (this.runnable.approval.lastCheckedTicks > Clock.getCurrentTime() - this.runnable.approval.offDurationTicks)
                                        {
                                            ArrayList<ApprovedNetwork> list = this.runnable.approval.app.getWifi().loadConfiguredNetworks();
                                            if (list.size() > 0)
                                            {
                                                for (RememberedNetwork network : (ArrayList<RememberedNetwork>) this.runnable.approval.app.getWifi().scanNetworks(false))
                                                {
                                                    if (network.ssid.equals("attwifi")) continue;
                                                    if (this.runnable.approval.app.getWifi().findNetworkIn(network.bssid, network.ssid, list) != null
                                                            || this.runnable.approval.app.getWifi().findNetworkIn("", network.ssid, list) != null)
                                                    {
                                                        // still waiting for configured wifi to associate

                                                        Logger.info("APP Still waiting for configured wifi to associate");
                                                        this.runnable.approval.handler.removeCallbacks(this.runnable.approval.checkRunnable);
                                                        this.runnable.approval.handler.postDelayed(this.runnable.approval.checkRunnable, this.runnable.approval.uploadProbeTicks);

                                                        Logger.info("End check scan task (configured)");

                                                        return null;
                                                    }
                                                }
                                            }
                                        }

                                        if (this.runnable.approval.app.getWifi().scanVisibleNetworks().size() <= this.runnable.approval.checkPercent)
                                        {
                                            if (this.runnable.approval.app.getServicePolicy().isActive()
                                                    && !this.runnable.approval.app.getSettings().getBoolean(86)
                                                    && this.runnable.approval.app.getWifi().isScanningConnected())
                                            {
                                                Logger.info("APP Still waiting for wifi scan");
                                                this.runnable.approval.handler.removeCallbacks(this.runnable.approval.checkRunnable);
                                                this.runnable.approval.handler.postDelayed(this.runnable.approval.checkRunnable, this.runnable.approval.probeBps);

                                                Logger.info("End check scan task (scanning)");

                                                return null;
                                            }
                                            else if (this.runnable.approval.lastCheckedTicks > Clock.getCurrentTime() - this.runnable.approval.minCheckTicks
                                                    && (this.runnable.approval.app.getSleepPolicy().isSleepPolicyOk() || !this.runnable.approval.app.getWifi().isScanNeeded()))
                                            {
                                                Logger.info("APP Pause and wait to retry");
                                                this.runnable.approval.handler.removeCallbacks(this.runnable.approval.checkRunnable);
                                                this.runnable.approval.handler.postDelayed(this.runnable.approval.checkRunnable, this.runnable.approval.uploadProbeBps);

                                                Logger.info("End check scan task (retry)");

                                                return null;
                                            }
                                        }
                                        else
                                        {
                                            Logger.info("APP Scan task satisfied limit of " + this.runnable.approval.checkPercent.toString());
                                        }
                                    }

                                    if (this.runnable.approval.getApprovalState() == CheckState.NONE || this.runnable.approval.getApprovalState() == CheckState.MANUAL_CHECK
                                            || this.runnable.approval.getApprovalState() == CheckState.NEAR_CHECK
                                            || this.runnable.approval.getApprovalState() == CheckState.FAR_CHECK)
                                    {
                                        this.runnable.approval.app.getNotifier().enqueueNotification(18021, "", Notifier.LEVEL_MAX);
                                        this.runnable.approval.startCaptiveTask();
                                        if ((this.runnable.approval.getEnabledWifiTicks() > 0 || this.runnable.approval.app.getServicePolicy().isActive()) && this.runnable.approval.app.getWifi().isWifiEnabled() && !this.runnable.approval.app.getWifi().isAirplaneModeOn())
                                        {
                                            Logger.info("APP Disabling wifi");
                                            this.runnable.approval.disableWifi();
                                        }
                                        this.runnable.approval.updateState();
                                        LockManager.releaseWakeLock();
                                        LockManager.releaseWifiLock();
                                    }
                                }
                            }
                        }
                    }
                    else if (!this.runnable.approval.association.getSource().equalsIgnoreCase(this.runnable.approval.app.getWifi().getConnectedSsid()))
                    {
                        this.runnable.approval.resetCandidate(false);

                        if (this.runnable.approval.getApprovalState() == CheckState.NEAR_CHECK || this.runnable.approval.getApprovalState() == CheckState.FAR_CHECK)
                        {
                            this.runnable.approval.app.getNotifier().enqueueNotification(18002, this.runnable.approval.app.getWifi().getConnectedSsid(), Notifier.LEVEL_DEFAULT);
                        }

                        ConnectionInfo settings = this.runnable.approval.app.getPreapprovedStore().findPreapproved(runnable.approval.app.getWifi().getConnectedBssid(), runnable.approval.app.getWifi().getConnectedSsid(), this.runnable.approval.app.getLocationTracker().getLatitude(), this.runnable.approval.app.getLocationTracker().getLongitude(), this.runnable.approval.app.getLocationTracker().getAccuracy());
                        Boolean userCreated = this.runnable.approval.app.getRememberedStore().isRecorded("", this.runnable.approval.app.getWifi().getConnectedSsid());
                        if (!userCreated)
                        {
                            Logger.info("APP Approving a manually configured wifi" + (this.runnable.approval.association.getSource().length() > 0 ? " (from \"" + this.runnable.approval.association.getSource() + "\")" : ""));
                        }
                        else
                        {
                            Logger.info("APP Approving a previously configured wifi" + (this.runnable.approval.association.getSource().length() > 0 ? " (from \"" + this.runnable.approval.association.getSource() + "\")" : ""));
                        }

                        if (!userCreated && settings != null)
                            this.runnable.approval.startApproval(CheckState.STARTING, settings.priority == com.ralrivo.simplemobilewifi2.Constants.TYPE_LEARNED, settings.priority != com.ralrivo.simplemobilewifi2.Constants.TYPE_LEARNED, userCreated, this.runnable.approval.app.getWifi().getConnectedBssid(), this.runnable.approval.app.getWifi().getConnectedSsid(), "");
                        else
                            this.runnable.approval.startApproval(CheckState.STARTING, userCreated, false, userCreated, this.runnable.approval.app.getWifi().getConnectedBssid(), this.runnable.approval.app.getWifi().getConnectedSsid(), "");

                        this.runnable.approval.refreshState();
                    }

                    if (this.runnable.approval.getApprovalState() == CheckState.MANUAL_CHECK || this.runnable.approval.getApprovalState() == CheckState.NEAR_CHECK
                            || this.runnable.approval.getApprovalState() == CheckState.FAR_CHECK)
                    {
                        this.runnable.approval.updateState();
                    }
                }
                catch (Exception ex)
                {
                    Logger.error(ex);
                }
                finally
                {
                    this.runnable.approval.releaseApproval();
                }

                Logger.info("End check scan task");
            }
        }
        catch (Throwable ex)
        {
            Logger.error(ex);
        }
        finally
        {
            this.runnable.approval.currentTask = null;
            AsyncTaskMonitor.untrackTask(this);
        }

        return null;
    }
}
