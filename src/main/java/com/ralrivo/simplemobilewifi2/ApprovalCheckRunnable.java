package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * Periodic check posted on the approval handler. It either waits and reposts itself, hands work to
 * an AsyncTask, or gives up and releases the locks. Only the holder of the approval gets past
 * tryAcquireApproval.
 */
class ApprovalCheckRunnable implements Runnable
{
    final BxApproval approval;

    ApprovalCheckRunnable(BxApproval approval)
    {
        this.approval = approval;
    }

    @Override
    public void run()
    {
        try
        {
            try
            {
                // Waits at most 10 × 200 ms = 2 s for another holder to let go. An interrupt just
                // ends the wait early.
                for (int i = 0; i < 10; ++i)
                {
                    if (!this.approval.isApprovalHeldElsewhere()) break;
                    Thread.sleep(200);
                }
            }
            catch (Exception ex)
            {
            }

            // If the approval is still held, the busy branch at the bottom reposts after
            // busyRetryTicks instead of blocking.
            if (this.approval.tryAcquireApproval())
            {
                try
                {
                    // This is set before any of the early returns below, so every attempt that
                    // gets the approval is stamped.
                    this.approval.lastCheckTimeMs = Clock.getCurrentTime();

                    if (!this.approval.app.getSettings().getBoolean(147))
                    {
                        Logger.info("End check scan task (disallowed)");
                        return;
                    }

                    if (!this.approval.app.getWifi().isWifiEnabled())
                    {
                        Logger.info("End check scan task (wifi disabled)");
                        return;
                    }

                    // While suspended and a scan is still running, no scan task starts. Empty
                    // results repost at probeBps. A lastCheckedTicks within maxBpsTicks of now
                    // reposts at uploadProbeBps.
                    if (this.approval.app.getPower().isSuspended() && this.approval.app.getWifi().isScanningConnected())
                    {
                        if (this.approval.app.getWifi().scanVisibleNetworks().size() == 0)
                        {
                            // still waiting for first wifi scan
                            Logger.info("APP Suspended, still waiting for wifi scan");
                            // Removing before posting keeps at most one pending checkRunnable on
                            // the handler. Every reschedule in these classes follows this pairing.
                            this.approval.handler.removeCallbacks(this.approval.checkRunnable);
                            this.approval.handler.postDelayed(this.approval.checkRunnable, this.approval.probeBps);
                            Logger.info("End check scan task (suspended)");

                            return;
                        }
                        else if (this.approval.lastCheckedTicks > Clock.getCurrentTime() - this.approval.maxBpsTicks)
                        {
                            Logger.info("APP Suspended, pause and wait for more scan");
                            this.approval.handler.removeCallbacks(this.approval.checkRunnable);
                            this.approval.handler.postDelayed(this.approval.checkRunnable, this.approval.uploadProbeBps);
                            Logger.info("End check scan task (suspended)");

                            return;
                        }
                    }

                    // The far interval applies only when the policy is active and the state is
                    // FAR_CHECK. With the screen off, periodicDelayMs replaces either interval.
                    Long limit = this.approval.app.getServicePolicy().isActive() && (this.approval.getApprovalState() == CheckState.FAR_CHECK) ? this.approval.farCheckTicks : this.approval.nearCheckTicks;
                    Long delay = this.approval.app.getDeviceState().isScreenOff() ? this.approval.periodicDelayMs : limit;
                    // Checking continues only while not suspended and lastCheckedTicks is within
                    // delay of now. Once that window has passed, the else branch gives up.
                    if (!this.approval.app.getPower().isSuspended() && this.approval.lastCheckedTicks >= Clock.getCurrentTime() - delay)
                    {
                        // Within graceMs of the last check, an enabled configured network in range
                        // gets the first chance before any managed search.
                        if (this.approval.lastCheckedTicks > Clock.getCurrentTime() - this.approval.graceMs)
                        {
                            // let a configured user hotspot associate before looking for a managed one
                            ArrayList<ApprovedNetwork> list = this.approval.app.getWifi().getConfiguredNetworks();
                            Integer minStrength = this.approval.app.getSettings().getInt(5);

                            // Networks are visited in sortAccessPoints order. One fixed SSID, the
                            // connected SSID and anything weaker than the minimum strength setting
                            // are skipped. The first enabled match ends this check.
                            for (RememberedNetwork network : (ArrayList<RememberedNetwork>) this.approval.sortAccessPoints(this.approval.app.getWifi().scanVisibleNetworks()))
                            {
                                if (network.ssid.equals("attwifi")) continue;
                                if (this.approval.app.getWifi().getConnectedSsid().equalsIgnoreCase(network.ssid)) continue;
                                if (network.level < minStrength) continue;
                                ApprovedNetwork match = this.approval.app.getWifi().findNetworkIn(network.bssid, network.ssid, list);
                                if (match != null && match.enabled)
                                {
                                    UserNotifier.show("Waiting for user hotspot \"" + match.ssid + "\" to connect");
                                    Logger.info("APP Waiting for configured \"" + match.ssid + "\" to associate before looking for a managed");

                                    // A connect is started only when the wifi is neither ready nor
                                    // associated. Otherwise the check just returns later at
                                    // uploadProbeBps.
                                    if (!this.approval.app.getWifi().isReadyToUse()
                                            && !this.approval.app.getWifi().isAssociated())
                                    {
                                        AsyncTaskMonitor.cancelExpiredTasks();
                                        new AssociateConfiguredTask(this, match).execute(new Void[0]);
                                    }
                                    else
                                    {
                                        this.approval.handler.removeCallbacks(this.approval.checkRunnable);
                                        this.approval.handler.postDelayed(this.approval.checkRunnable, this.approval.uploadProbeBps);
                                    }

                                    Logger.info("End check scan task (configured)");
                                    return;
                                }
                            }
                        }

                        // callActive is cleared first, so each time it is set yields one blacklist
                        // pass.
                        if (this.approval.callActive && this.approval.app.getWifi().isWifiEnabled())
                        {
                            this.approval.callActive = false;
                            new BlacklistCheckTask(this).execute(new Void[0]);
                        }

                        // taskCount holds the start time of currentTask. A task younger than
                        // taskTimeoutTicks is left running. An older one is cancelled and replaced
                        // below.
                        if (this.approval.currentTask != null
                                && this.approval.taskCount >= Clock.getCurrentTime() - this.approval.taskTimeoutTicks)
                        {
                            // ignore request if already running

                            return;
                        }
                        this.approval.taskCount = Clock.getCurrentTime();

                        if (this.approval.currentTask != null)
                        {
                            try
                            {
                                // A failed cancel is ignored; the new task replaces the old
                                // reference regardless.
                                this.approval.currentTask.cancel(true);
                            }
                            catch (Exception ex)
                            {
                            }
                        }

                        this.approval.currentTask = new CheckScanTask(this);
                        // executeOnExecutor exists only from API 11; the thread pool lets this
                        // task run beside other AsyncTasks. A RejectedExecutionException from a
                        // full pool is swallowed below without a log.
                        if (Build.VERSION.SDK_INT >= 11) this.approval.currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        else this.approval.currentTask.execute(new Void[0]);
                    }
                    else
                    {
                        // The checking window has expired in a checking state. The code notifies,
                        // starts the captive task and resets suspend before wifi is turned off.
                        if (this.approval.getApprovalState() == CheckState.MANUAL_CHECK
                                || this.approval.getApprovalState() == CheckState.NEAR_CHECK || this.approval.getApprovalState() == CheckState.FAR_CHECK)
                        {
                            this.approval.app.getNotifier().enqueueNotification(18021, "", Notifier.LEVEL_MAX);
                            this.approval.startCaptiveTask();
                            this.approval.app.getPower().resetSuspend();

                            // Wifi is turned off only when it is on, airplane mode is off and
                            // nothing is associated. It also needs getEnabledWifiTicks() to be
                            // positive or the policy to be active.
                            if ((this.approval.getEnabledWifiTicks() > 0 || this.approval.app.getServicePolicy().isActive())
                                    && this.approval.app.getWifi().isWifiEnabled() && !this.approval.app.getWifi().isAirplaneModeOn()
                                    && !this.approval.app.getWifi().isAssociated())
                            {
                                Logger.info("APP Disabling wifi");

                                this.approval.disableWifi();
                            }
                            this.approval.updateState();
                        }

                        // Both locks are released on the give-up path in any state.
                        LockManager.releaseWakeLock();
                        LockManager.releaseWifiLock();
                    }
                }
                catch (RejectedExecutionException ex)
                {
                }
                catch (Exception ex)
                {
                    Logger.error(ex);
                }
                finally
                {
                    // The approval is released on every exit from the acquired section, including
                    // each early return above.
                    this.approval.releaseApproval();
                }
            }
            else
            {
                Logger.info("APP Another approval task is busy");
                this.approval.handler.removeCallbacks(this.approval.checkRunnable);
                this.approval.handler.postDelayed(this.approval.checkRunnable, this.approval.busyRetryTicks);

                Logger.info("End check scan task (busy)");
            }
        }
        catch (Throwable ex)
        {
            Logger.error(ex);
        }
        finally
        {
            // abandonLocks runs on every path, including after work was handed to a task.
            LockManager.abandonLocks();
        }
    }
};
