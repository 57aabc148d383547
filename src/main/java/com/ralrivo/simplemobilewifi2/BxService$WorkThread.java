package com.ralrivo.simplemobilewifi2;

class WorkThread extends Thread {
    final BxService service;

    WorkThread(BxService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Logger.setThreadTag("Work");
        Logger.log("Start work thread");
        try {
            sleep(5000L);
            BxApproval.ConnectedState connectedState;
            connectedState = BxService._manager.getApprovalManager().getConnectedState();
            while (BxService._manager.getHistoryTracker().isScreenOn() || connectedState == BxApproval.ConnectedState.SCANNING || connectedState == BxApproval.ConnectedState.CONNECTING || connectedState == BxApproval.ConnectedState.VERIFYING || connectedState == BxApproval.ConnectedState.TESTING_QUALITY) {
                Long wait = service._workMinForegroundInterval;
                Boolean didWork = false;
                if (!BxService.hasWorkBeenScheduled(AppManager.getAppContext())) {
                    if (BxService._workSuspendedTicks <= ServerClock.getCurrentTime()) {
                        Long workStartTicks = ServerClock.getCurrentTime();
                        BxService.doWork();
                        didWork = true;
                        wait = Math.min(service._workMaxForegroundInterval, Math.max(service._workMinForegroundInterval, (ServerClock.getCurrentTime() - workStartTicks) * 5L));
                        if (!BxService._manager.getSignalMonitor().isForeground()) {
                            if (BxService._manager.getScanCache().isWifiConnected() || BxService._manager.getScanCache().isWifiConnecting()) {
                                wait = service._workBackgroundWifiInterval;
                            } else {
                                // Mobile connection
                                wait = service._workBackgroundMobileInterval;
                            }
                        }
                        if (BxService._manager.getEventRecorder().isActive()) wait = 30000L;
                        Logger.log("Work thread " + Long.toString(ServerClock.getCurrentTime() - workStartTicks) + " ms (next in " + wait + " ms)");
                    } else {
                        Logger.log("Work suspended " + Long.toString(BxService._workSuspendedTicks - ServerClock.getCurrentTime()) + " ms");
                    }
                } else {
                    if (BxService._manager.getSignalMonitor().isForeground()) {
                        wait = service._workMaxForegroundInterval;
                    } else {
                        if (BxService._manager.getScanCache().isWifiConnected() || BxService._manager.getScanCache().isWifiConnecting()) {
                            wait = service._workBackgroundWifiInterval;
                        } else {
                            // Mobile connection
                            wait = service._workBackgroundMobileInterval;
                        }
                    }
                }
                if (didWork) {
                    if (BxService.useWorkScheduler()) {
                        BxService.cancelScheduledWork(AppManager.getAppContext());
                        BxService.scheduleWork(AppManager.getAppContext(), wait);
                    }
                    BxService.scheduleAlarm(AppManager.getAppContext());
                }
                if (BxReceiver.getReceiver() != null) BxReceiver.getReceiver().reregister(AppManager.getAppContext());
                LockManager.abandonLocks();
                sleep(wait);
                try {
                    if (service._workThread != null && service._workThread.getId() != this.getId()) {
                        // This thread was replaced, so shut it down
                        Logger.log("Work replaced");
                        break;
                    }
                } catch (Throwable t) { }
                connectedState = BxService._manager.getApprovalManager().getConnectedState();
            }
        } catch (InterruptedException e) {
        } catch (Throwable t) {
            Logger.error(t);
        }
        try {
            if (service._workThread != null && service._workThread.getId() == this.getId()) service._workThread = null;
        } catch (Throwable t) { }
        Logger.log("End work thread");
        Logger.flush();
    }
}
