package com.ralrivo.simplemobilewifi2;

class SleepThread extends Thread {
    final BxService service;

    SleepThread(BxService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Logger.setThreadTag("Sleep");
        Logger.log("Start sleep thread");
        try {
            sleep(5000L);
            while (true) {
                Boolean didWork = false;
                if (BxService._manager.getHistoryTracker().isScreenOff() && !BxService.hasWorkBeenScheduled(AppManager.getAppContext())) {
                    if (BxService._workSuspendedTicks <= ServerClock.getCurrentTime()) {
                        Long workStartTicks = ServerClock.getCurrentTime();
                        BxService.doWork();
                        didWork = true;
                        Logger.log("Sleep thread " + Long.toString(ServerClock.getCurrentTime() - workStartTicks) + " ms ");
                    } else {
                        Logger.log("Sleep suspended " + Long.toString(BxService._workSuspendedTicks - ServerClock.getCurrentTime()) + " ms");
                    }
                }
                Long sleepInterval = service.getSleepInterval();
                if (didWork) {
                    if (BxService.useWorkScheduler()) {
                        BxService.cancelScheduledWork(AppManager.getAppContext());
                        BxService.scheduleWork(AppManager.getAppContext(), sleepInterval);
                    }
                    BxService.scheduleAlarm(AppManager.getAppContext());
                }
                if (BxReceiver.getReceiver() != null) BxReceiver.getReceiver().reregister(AppManager.getAppContext());
                LockManager.abandonLocks();
                sleep(sleepInterval);
                BxService.startWorkIfScreenIsOn();
            }
        } catch (InterruptedException e) {
        } catch (Throwable t) {
            Logger.error(t);
        }
        try {
            if (service._sleepThread != null && service._sleepThread.getId() == this.getId()) service._sleepThread = null;
        } catch (Throwable t) { }
        Logger.log("End sleep thread");
        Logger.flush();
    }
}
