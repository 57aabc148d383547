package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.ArrayList;

public class AsyncTaskMonitor {

    /**
     * Shared by all threads and guarded by the ASYNCTASKS lock. The default timeout is 300000.
     */
    private static ArrayList tasks = new ArrayList();
    private static Long timeoutMillis = 300000L;

    public static void trackTask(AsyncTask task, String name) {
        trackTaskWithTimeout(task, name, timeoutMillis);
    }

    /**
     * Every failure is swallowed so tracking never breaks the task. A task that failed here is
     * simply not found when untracked.
     */
    public static void trackTaskWithTimeout(AsyncTask task, String name, Long timeout) {
        try {

            Logger.enterTask(name);

            LockManager.acquire(LockKind.ASYNCTASKS);
            try {
                TrackedTask trackedTask = new TrackedTask();
                trackedTask.task = task;
                trackedTask.name = name;
                trackedTask.startTime = Clock.getCurrentTime();
                trackedTask.timeout = timeout;
                tasks.add(trackedTask);
            }
            finally {
                LockManager.release(LockKind.ASYNCTASKS);
            }
        }
        catch (Throwable throwable2) {
        }
    }

    public static void untrackTask(AsyncTask task) {
        try {

            LockManager.abandonLocks();
            LockManager.acquire(LockKind.ASYNCTASKS);
            try {
                Boolean found = false;
                // The entry is removed inside the loop and the loop breaks at once, so the
                // iterator is never advanced after the change.
                for (Object item : tasks) {
                    TrackedTask trackedTask = (TrackedTask)item;
                    if (trackedTask.task == task) {

                        Long longTaskTime = 15000L;
                        // Only tasks running longer than 15000 are logged, with their duration.
                        if ((Clock.getCurrentTime() - trackedTask.startTime) > longTaskTime)
                            Logger.log("Long running asynctask " + trackedTask.name + " " + FormatUtil.formatTimeSpan(Clock.getCurrentTime() - trackedTask.startTime));

                        tasks.remove(trackedTask);
                        found = true;
                        break;
                    }
                }
            }
            finally {
                LockManager.release(LockKind.ASYNCTASKS);
            }

            // This runs even when the task was not found, balancing enterTask.
            Logger.exitTask();
        }
        catch (Throwable throwable2) {
        }
    }

    public static void cancelExpiredTasks() {

        try {
            LockManager.acquire(LockKind.ASYNCTASKS);
            try {
                // The loop walks backwards so removals do not skip entries.
                for (Integer i = tasks.size() - 1; i >= 0; --i) {

                    TrackedTask trackedTask = (TrackedTask)tasks.get(i);
                    // A task expires once it started more than its timeout ago.
                    if (trackedTask.startTime < (Clock.getCurrentTime() - trackedTask.timeout)) {
                        try {

                            if (trackedTask.task.getStatus() != AsyncTask.Status.FINISHED) {
                                Logger.log("Cancel asynctask " + trackedTask.name);
                                trackedTask.task.cancel(true);
                            }
                        }
                        catch (Exception ex) {
                            Logger.logException(ex);
                        }

                        // The entry is dropped whether or not cancel succeeded.
                        tasks.remove(trackedTask);
                    }
                }
            }
            catch (Exception throwable2) {
                Logger.logException(throwable2);
            }
        }
        finally {
            LockManager.release(LockKind.ASYNCTASKS);
        }
    }

    /**
     * Decided once and cached. A later change to the developer flag is not picked up.
     */
    private static Boolean anrEnabled = null;

    // reports work on the main thread that was posted through a Handler
    public static void reportPotentialAnr(String activity) {
        try {

            if (anrEnabled == null)
            {
                if (AppInfoHelper.isDebug())
                    anrEnabled = true;
                else if (AppManager.getCurrent().getReportBuilder().getDeveloper())
                    anrEnabled = true;
                else
                    anrEnabled = false;
            }

            if (anrEnabled) {
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {

                    Exception exception = new Exception("Potential for ANR in handler (" + activity + ")");
                    String stackTrace = FormatUtil.stackTraceOf(exception);

                    // Only work that came through Handler.handleCallback is reported, excluding
                    // stacks that mention the listed names.
                    if (stackTrace.contains("Handler.handleCallback")) {
                        if (!stackTrace.contains("spotwifi.SpotWiFi") && !stackTrace.contains("BxLog.") && !stackTrace.contains("BxLibrary.")) {
                            if (!AppManager.getCurrent().getSystemInfo().isDebug()) {
                                // Reported from a background task so the main thread does no
                                // network work.
                                new AnrReportTask(exception).execute();
                            }
                        }
                    }
                }
            }

        }
        catch (Exception throwable) {

        }
    }

}
