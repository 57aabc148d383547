/*
 * Keeps periodic background work running through a sticky Android service that owns two threads: a
 * work thread that loops while the screen is on or the approval state is scanning, connecting,
 * verifying or testing quality, and a sleep thread that does work while the screen is off. Both
 * threads call doWork under the SERVICE lock and then re-arm a JobScheduler job and a repeating
 * RTC wakeup alarm, so work can resume if the threads stall or the process is killed. Static
 * fields hold the shared state: the service instance, the manager, the suspension deadline, the
 * expiry of the scheduled job and the alarm PendingIntent. hasWorkBeenScheduled lets either loop
 * skip its own work while an unexpired job is pending. The job path is used only on API 24+ when a
 * BxWorkService is declared in the manifest and the target SDK is at least 23.
 */
package com.ralrivo.simplemobilewifi2;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

// This is the background service

public class BxService extends Service {
    /**
     * Set in onCreate and onStartCommand; startWorkIfScreenIsOn and startWorkRegardlessOfScreen do
     * nothing while it is null.
     */
    private static BxService _service = null;
    private static BxReceiver _receiver = null;

    /**
     * Absolute Clock time until which work is suspended; 0 or any past time means work may run.
     */
    static Long _workSuspendedTicks = 0L;

    /**
     * Makes doWork run the stale-config cleanup and the time tracker initialization once per
     * process, on its first successful call.
     */
    private static Boolean _isApprovalInitialized = false;

    static AppManager _manager = null;
    private static Long _managerTicks = 0L;

    /**
     * Clock time until which the last scheduled or in-progress job counts as pending for
     * hasWorkBeenScheduled; 0 means none.
     */
    private static Long _scheduledWorkExpiredTicks = 0L;
    /**
     * Slack in ms added to a job's minimum latency to form its deadline and its expiry, e.g.
     * latency 5000 gives a deadline of 15000 ms.
     */
    private static Long _scheduledWorkOverrideTicks = 10000L;
    /**
     * Window in ms that setWorkInProgress grants a running job before the loops may work again.
     */
    private static Long _scheduledWorkInProgressTicks = 10000L;
    /**
     * Initial linear backoff for a failed job, 600000 ms (10 minutes).
     */
    private static Long _scheduledRetryTicks = 600000L;
    /**
     * Null until the manifest is first checked, then true or false for the rest of the process.
     */
    private static Boolean _workServiceRegistered = null;

    /**
     * Set when startService is refused for being in the background; only isServiceInBackground
     * clears it, once the app is seen in the foreground.
     */
    private static Boolean _serviceInBackground = false;

    /**
     * Alarm period and first delay, 600000 ms (10 minutes).
     */
    private static Long _alarmInterval = 600000L;
    /**
     * Built once and reused, so its Created and Interval extras reflect the first scheduling until
     * cancelScheduledAlarm clears it.
     */
    private static PendingIntent _alarmIntent = null;
    /**
     * Job latency used by startService; the restart paths use _jobRestartInterval instead.
     */
    private static Long _jobStartInterval = 5000L;
    private static Long _jobRestartInterval = 1000L;

    final private static Integer WORK_SCHEDULER_TARGET_SDK_VERSION = 23;
    /**
     * Fixed job id, so a new schedule replaces the previous job and cancelScheduledWork targets
     * exactly that job.
     */
    final private static Integer WORK_SCHEDULER_ID = 29876;

    /**
     * Action shared by the alarm PendingIntent and the check in doIntent.
     */
    public static final String INTENT_SCHEDULED_ALARM = "com.bandwidthx.SCHEDULED_ALARM";

    // Variables
    private String _packageName = "";
    WorkThread _workThread = null;
    SleepThread _sleepThread = null;
    /**
     * Lower and upper clamp for the work thread's foreground wait.
     */
    Long _workMinForegroundInterval = 1000L;
    Long _workMaxForegroundInterval = 5000L;
    /**
     * Background waits for the work thread, chosen by whether Wi-Fi is connected or connecting (60
     * s) or not (120 s).
     */
    Long _workBackgroundWifiInterval = 60000L;
    Long _workBackgroundMobileInterval = 120000L;
    /**
     * Default sleep thread intervals; getSleepInterval may choose other values.
     */
    private Long _sleepWifiInterval = 120000L;
    private Long _sleepMobileInterval = 300000L;

    //
    // Object Overrides
    //
    @Override
    public void onCreate() {
        // The app context is set first because AppManager.getInstance and the receiver created
        // below rely on it; an existing static manager is reused when the service is recreated.
        try {
            AppManager.setAppContext(this);
            Logger.setThreadTag("Service");
            Logger.log("---  SERVICE created  ---------------------");
            Logger.log("Service package: " + this.getClass().getCanonicalName());

            _service = this;
            if (_manager == null) {
                _manager = AppManager.getInstance(this);
                _managerTicks = AppManager.getStartTime();
            }
            // The receiver is created once per process and only once a manager exists.
            if (_receiver == null && _manager != null) _receiver = new BxReceiver(AppManager.getAppContext());
        } catch(Throwable e) {
            Logger.error(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The manager is fetched again on each start, and threads are started only when absent so
        // repeated start commands do not duplicate them; startWork(false) starts a work thread
        // only if the screen is on.
        try {
            Logger.setThreadTag("Service");
            Logger.log("---  SERVICE started  ---------------------");

            _service = this;
            _manager = AppManager.getInstance(this);
            if (_manager != null) {
                // Committed right away so the flag is persisted even if the service is killed soon
                // after.
                _manager.getPreferences().putBoolean("ServiceRunAtLeastOnce", true);
                _manager.getPreferences().commit();

                if (_workThread == null) startWork(false);
                if (_sleepThread == null) startSleep();
            }
        } catch(Throwable e) {
            Logger.error(e);
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The uploader and threads are stopped before the manager is shut down so nothing runs
        // against a shut-down manager, and the log is flushed last so the teardown messages are
        // written.
        try {
            if (_manager != null) _manager.getDataUploader().stop();

            stopWork();
            stopSleep();
            if (_manager != null) _manager.shutdown();
            Logger.log("---  SERVICE destroyed  --------------------------------------");
            Logger.flush();
        } catch(Throwable e) {
            Logger.error(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    //
    // Static / Accessors
    //
    public static BxService getService() {
        return _service;
    }

    /**
     * Enables the receiver, re-registers an existing one by unregistering first so it is not
     * registered twice, replaces any pending job with one due in 5000 ms, arms the alarm, then
     * starts the service unless it was flagged as background.
     */
    public static void startService(Context context) {
        BxReceiver.enable();
        try {
            Logger.log("Attempt to start " + BxService.class.getCanonicalName());
            if (_manager == null) _manager = AppManager.getCurrent();
            if (_manager != null) {
                if (_receiver == null) {
                    _receiver = new BxReceiver(AppManager.getAppContext());
                } else {
                    _receiver.unregister(context);
                    _receiver.register(context);
                }
            }
            if (useWorkScheduler()) {
                cancelScheduledWork(context);
                scheduleWork(context, _jobStartInterval);
            }
            scheduleAlarm(context);
            if (!isServiceInBackground()) {
                context.startService(new Intent(context, BxService.class));
            } else {
                Logger.log("Won't start service, app is in background");
            }
        } catch (IllegalStateException e) {
            // The background-start refusal is recognised by its message text; the flag makes later
            // calls skip startService until the app is in the foreground.
            if (e.toString().contains("background")) {
                _serviceInBackground = true;
                Logger.log("Unable to start service, app is in background");
            } else {
                Logger.log("Unable to start service");
            }
        } catch (Throwable e) {
            Logger.error(e);
        }

        // Permissions are checked whether or not the start succeeded.
        BxPermissions.checkPermissions(context);
    }

    /**
     * Teardown uses two separate try blocks so a failure stopping the service still lets the
     * receiver be unregistered and disabled.
     */
    public static void stopService(Context context) {
        try {
            Logger.log("Attempt to stop " + BxService.class.getCanonicalName());
            cancelScheduledWork(context);
            cancelScheduledAlarm(context);
            context.stopService(new Intent(context, BxService.class));
        } catch (Throwable e) {
            Logger.error(e);
        }
        try {
            if (_receiver != null) _receiver.unregister(AppManager.getAppContext());
            BxReceiver.disable();
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    public static Boolean isServiceInBackground() {
        try {
            // The flag is only cleared here, never set; it clears once the manager reports the app
            // in the foreground.
            if (_serviceInBackground && _manager != null && _manager.getSystemInfo().isForeground()) {
                _serviceInBackground = false;
            }
        } catch (Throwable t) {
            Logger.error(t, false);
        }
        return _serviceInBackground;
    }


    /**
     * Any failure in the lookup yields false.
     */
    public static Boolean isServiceRunning(Context context) {
        Boolean useManager = false;
        try {
            useManager = isServiceRunning(context, context.getPackageName());
        } catch (Throwable t) { }
        return useManager;
    }

    /**
     * Matches a running service whose process name equals the package name, ignoring case, and
     * whose class name ends in BxService; any exception yields false.
     */
    public static Boolean isServiceRunning(Context context, String packageName) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                for (ActivityManager.RunningServiceInfo info: manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (info.process.equalsIgnoreCase(packageName) && info.service.getClassName().endsWith("BxService")) {
                        return true;
                    }
                }
            }
        } catch (Throwable t) { }
        return false;
    }

    /**
     * Only the scheduled-alarm action is handled; the extras default to 0 when missing, and the
     * time tracker is updated on an AsyncTask so the calling thread is not blocked.
     */
    public static void doIntent(Intent intent) {
        try {
            if (intent.getAction().equals(BxService.INTENT_SCHEDULED_ALARM)) {
                Long triggeredTime = intent.getLongExtra("Created", 0L);
                Logger.log("Alarm triggered on " + FormatUtil.formatTimeSpan(intent.getLongExtra("Interval", 0L), false) + " interval" + " (created " + FormatUtil.formatClock(triggeredTime, false) + ")");
                new AsyncTask<Void, Void, Void>() {
                    protected Void doInBackground(Void... params) {
                        // Untracking follows the inner catch, so it runs even when the update
                        // throws.
                        AsyncTaskMonitor.trackTask(this, "AlarmWork");
                        try {
                            if (_manager != null && _manager.getTimeTracker() != null) _manager.getTimeTracker().update();
                        } catch (Throwable e) {
                            Logger.error(e);
                        }
                        AsyncTaskMonitor.untrackTask(this);
                        return null;
                    }
                }.execute();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Each call re-arms the same PendingIntent, replacing the earlier alarm, so the next trigger
     * moves to 10 minutes after the latest call; does nothing below KitKat and returns false in
     * every path.
     */
    public static Boolean scheduleAlarm(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (_alarmIntent == null) {
                    Intent intent = new Intent(context.getApplicationContext(), BxReceiver.class);
                    intent.setAction(BxService.INTENT_SCHEDULED_ALARM);
                    intent.putExtra("Created", Clock.getCurrentTime());
                    intent.putExtra("Interval", _alarmInterval);
                    _alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Logger.log("Schedule alarm on " + FormatUtil.formatTimeSpan(_alarmInterval, false) + " interval");
                }
                AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + _alarmInterval, _alarmInterval, _alarmIntent);
            }
        } catch(Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * Cancels both the alarm and the PendingIntent, then clears the field so the next
     * scheduleAlarm builds a fresh intent with a new Created time.
     */
    public static void cancelScheduledAlarm(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && _alarmIntent != null) {
                AlarmManager manager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
                manager.cancel(_alarmIntent);
                _alarmIntent.cancel();
                _alarmIntent = null;
                Logger.log("Cancel alarm");
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * True only on API 24+ when the manifest declares a service whose name contains BxWorkService
     * and the target SDK is at least 23; the manifest lookup runs once and is cached.
     */
    public static Boolean useWorkScheduler() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (_workServiceRegistered == null) {
                    try {
                        PackageInfo packageInfo = AppManager.getAppContext().getPackageManager().getPackageInfo(AppInfoHelper.getPackageName2(), PackageManager.GET_SERVICES);
                        if (packageInfo != null && packageInfo.services != null) {
                            for (ServiceInfo info : packageInfo.services) {
                                if (info.name.contains("BxWorkService")) {
                                    _workServiceRegistered = true;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    // Still null means the lookup threw or found no match; caching false stops
                    // later calls from checking again.
                    if (_workServiceRegistered == null) {
                        Logger.log("Work service for job scheduler is not registered in manifest");
                        _workServiceRegistered = false;
                    } else {
                        Logger.log("Work service for job scheduler is registered in manifest");
                    }
                }
                if (!_workServiceRegistered) return false;
                if (AppInfoHelper.getTargetSdk() >= WORK_SCHEDULER_TARGET_SDK_VERSION) return true;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * Builds a persisted job that runs between latency and latency plus 10000 ms; e.g. latency
     * 5000 runs within 5 to 15 s and sets the expiry to now plus 15000. IllegalArgumentException
     * and IllegalStateException are ignored and leave the result false.
     */
    public static Boolean scheduleWork(Context context, Long latency) {
        Boolean result = false;
        if (useWorkScheduler()) {
            try {
                JobInfo.Builder builder = new JobInfo.Builder(WORK_SCHEDULER_ID, new ComponentName(context, BxWorkService.class));
                builder.setMinimumLatency(latency);
                builder.setOverrideDeadline(latency + _scheduledWorkOverrideTicks);
                builder.setBackoffCriteria(_scheduledRetryTicks, JobInfo.BACKOFF_POLICY_LINEAR);
                builder.setPersisted(true);
                JobInfo jobInfo = builder.build();

                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                result = (jobScheduler.schedule(jobInfo) == JobScheduler.RESULT_SUCCESS);
                // The expiry is set whether or not the scheduler accepted the job.
                _scheduledWorkExpiredTicks = Clock.getCurrentTime() + latency + _scheduledWorkOverrideTicks;
                String pendingJobString = "?";
                try {
                    pendingJobString = Integer.toString(jobScheduler.getAllPendingJobs().size());
                } catch (Exception e) {}

                if (result) {
                    Logger.log("Schedule work in " + latency.toString() + " ms (" + pendingJobString + " jobs)");
                } else {
                    Logger.log("Failed to schedule work");
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalStateException e) {
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            Logger.log("Do not schedule work");
        }
        return result;
    }

    public static void setWorkInProgress(Context context) {
        // Marks a job as running for 10 s from now, so hasWorkBeenScheduled keeps the loops from
        // doing the same work meanwhile.
        _scheduledWorkExpiredTicks = Clock.getCurrentTime() + _scheduledWorkInProgressTicks;
    }

    public static void cancelAllScheduledWork(Context context) {
        // A job id of 0 takes the cancel-all branch.
        cancelScheduledWork(context, 0);
    }

    public static void cancelScheduledWork(Context context) {
        cancelScheduledWork(context, WORK_SCHEDULER_ID);
    }

    /**
     * With no pending jobs nothing is cancelled and the expiry stays as it is; with any pending
     * job the expiry resets to 0, even if the requested id was not among them.
     */
    public static void cancelScheduledWork(Context context, Integer singleJob) {
        // A job id of 0 or less cancels all jobs
        if (useWorkScheduler()) {
            try {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                Integer jobCount;
                jobCount = jobScheduler.getAllPendingJobs().size();
                if (jobCount > 0) {
                    if (singleJob > 0) {
                        // Logs only when that job is pending, but cancel is called either way.
                        if (jobScheduler.getPendingJob(singleJob) != null) Logger.log("Cancel work");
                        jobScheduler.cancel(singleJob);
                    } else {
                        Logger.log("Cancel all work");
                        jobScheduler.cancelAll();
                    }
                    _scheduledWorkExpiredTicks = 0L;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalStateException e) {
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Needs both a pending job (any id) and an unexpired expiry; e.g. after scheduleWork with
     * latency 60000 at time t this stays true until t plus 70000.
     */
    public static Boolean hasWorkBeenScheduled(Context context) {
        if (useWorkScheduler()) {
            try {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler.getAllPendingJobs().size() > 0 && _scheduledWorkExpiredTicks >= Clock.getCurrentTime()) return true;
            } catch (IllegalArgumentException e) {
            } catch (IllegalStateException e) {
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return false;
    }

    public static void resumeWork() {
        // Called at the start of every doWork, so running work ends any suspension.
        _workSuspendedTicks = 0L;
    }

    public static void suspendWork(Long ticks) {
        // Only extends a suspension: with 30 s left, suspendWork(10000) is ignored and
        // suspendWork(60000) sets the deadline to now plus 60000.
        if (ticks > getWorkSuspension()) _workSuspendedTicks = Clock.getCurrentTime() + ticks;
    }

    public static Boolean isWorkSuspended() {
        return (getWorkSuspension() > 0);
    }

    public static Long getWorkSuspension() {
        // Remaining suspension in ms, or 0 once the deadline has passed.
        return (_workSuspendedTicks > Clock.getCurrentTime() ?  _workSuspendedTicks - Clock.getCurrentTime() : 0L);
    }

    /**
     * Called by the sleep thread after each sleep: when the screen is on it re-arms a job at 1000
     * ms and the alarm, re-registers the receiver and, if there is no work thread, closes the
     * database and starts one.
     */
    public static void startWorkIfScreenIsOn() {
        if (_service != null && _manager.getHistoryTracker().isScreenOn()) {
            if (useWorkScheduler()) {
                scheduleWork(AppManager.getAppContext(), _jobRestartInterval);
            }
            scheduleAlarm(AppManager.getAppContext());
            if (BxReceiver.getReceiver() != null) BxReceiver.getReceiver().reregister(AppManager.getAppContext());
            if (_service._workThread == null) {
                Logger.log("Restart Work");
                _manager.getDataProvider().closeDatabase();
                _service.startWork(false);
            }
        }
    }

    /**
     * Ignores screen state; restart true interrupts the current work thread first, while false
     * only starts one if none exists.
     */
    public static void startWorkRegardlessOfScreen(Boolean restart) {
        if (_service != null) {
            if (useWorkScheduler()) {
                scheduleWork(AppManager.getAppContext(), _jobRestartInterval);
            }
            scheduleAlarm(AppManager.getAppContext());
            if (BxReceiver.getReceiver() != null) BxReceiver.getReceiver().reregister(AppManager.getAppContext());
            if (restart) _service.stopWork();
            _service.startWork(true);
        }
    }

    /**
     * With restart true a thread starts only if none exists; with false any existing thread is
     * stopped and a new one starts only while the screen is on. Start failures are swallowed while
     * the field still holds the thread.
     */
    private void startWork(Boolean restart) {
        if (restart) {
            if (_workThread == null) {
                _workThread = new WorkThread(this);
                try {
                    _workThread.start();
                } catch (Throwable t) { }
            }
        } else {
            if (_workThread != null) stopWork();
            if (_manager.getHistoryTracker().isScreenOn() && _workThread == null) {
                _workThread = new WorkThread(this);
                try {
                    _workThread.start();
                } catch (Throwable t) { }
            }
        }
    }

    /**
     * Any existing sleep thread is replaced by a new one.
     */
    private void startSleep() {
        if (_sleepThread != null) stopSleep();
        if (_sleepThread == null) {
            _sleepThread = new SleepThread(this);
            try {
                _sleepThread.start();
            } catch (Throwable t) { }
        }
    }

    /**
     * Interrupting wakes the thread from sleep so its run ends through InterruptedException; the
     * field is cleared here, so that thread's own cleanup finds null or its replacement and leaves
     * the field alone.
     */
    private void stopWork() {
        if (_workThread != null) {
            try {
                _workThread.interrupt();
            } catch (Throwable t) { }
            _workThread = null;
        }
    }

    private void stopSleep() {
        if (_sleepThread != null) {
            try {
                _sleepThread.interrupt();
            } catch (Throwable t) { }
            _sleepThread = null;
        }
    }

    /**
     * The whole body runs under the SERVICE lock, released in finally even on the early return
     * when no manager is available.
     */
    public static void doWork() {
        try {
            LockManager.acquire(LockKind.SERVICE);
            BxService.resumeWork();
            if (_manager==null) {
                _manager = AppManager.getCurrent();
                if (_manager==null) {
                    Logger.log("Manager is null");
                    return;
                }
            }

            if (!_isApprovalInitialized) {
                _manager.getConfigCleaner().unconfigureStale();
                _manager.getTimeTracker().initialize();
                _isApprovalInitialized = true;
            }

            _manager.getTimeTracker().update();
            _manager.getUsageTracker().tick();

            Notifier.flushNotifications();
            BxLibrary.checkCallbacks();

            // Runs after each round of work.
            SQLiteDatabase.releaseMemory();
        } finally {
            LockManager.release(LockKind.SERVICE);
        }
    }

    /**
     * Chosen in order: 30000 while the event recorder is active; 120000 while Wi-Fi is connected
     * or connecting; AlarmScheduler entry 17 when approved and it is below 300000; entry 180 when
     * the scan is stale against entry 179 and entry 180 exceeds 300000; otherwise 300000.
     */
    public Long getSleepInterval() {
        Long sleepInterval = _sleepMobileInterval;
        if (_manager.getEventRecorder().isActive()) {
            sleepInterval = 30000L;
        } else if (_manager.getScanCache().isConnected() || _manager.getScanCache().isStateConnecting()) {
            sleepInterval = _sleepWifiInterval;
        } else if (_manager.getApprovalManager().isApproved() && _manager.getAlarmScheduler().getLong(17) < _sleepMobileInterval) {
            sleepInterval = _manager.getAlarmScheduler().getLong(17);
        } else if (_manager.getScanCache().isScanStale(_manager.getAlarmScheduler().getLong(179), 0L) && _manager.getAlarmScheduler().getLong(180) > _sleepMobileInterval) {
            sleepInterval = _manager.getAlarmScheduler().getLong(180);
        }
        return sleepInterval;
    }

    static class WorkThread extends Thread {
        final BxService service;

        WorkThread(BxService service) {
            this.service = service;
        }

        @Override
        public void run() {
            Logger.setThreadTag("Work");
            Logger.log("Start work thread");
            try {
                // Waits 5 s before the first pass.
                sleep(5000L);
                BxApproval.ConnectedState connectedState;
                connectedState = BxService._manager.getApprovalManager().getConnectedState();
                // The connected state is read once here and again at the end of each pass.
                while (BxService._manager.getHistoryTracker().isScreenOn() || connectedState == BxApproval.ConnectedState.SCANNING || connectedState == BxApproval.ConnectedState.CONNECTING || connectedState == BxApproval.ConnectedState.VERIFYING || connectedState == BxApproval.ConnectedState.TESTING_QUALITY) {
                    Long wait = service._workMinForegroundInterval;
                    Boolean didWork = false;
                    // While an unexpired job is pending the thread does no work itself and just
                    // waits the longer interval below.
                    if (!BxService.hasWorkBeenScheduled(AppManager.getAppContext())) {
                        if (BxService._workSuspendedTicks <= Clock.getCurrentTime()) {
                            Long workStartTicks = Clock.getCurrentTime();
                            BxService.doWork();
                            didWork = true;
                            // Wait is five times the work duration, clamped to 1000 to 5000 ms:
                            // 300 ms of work gives 1500, 50 ms gives 1000, 2 s gives 5000.
                            wait = Math.min(service._workMaxForegroundInterval, Math.max(service._workMinForegroundInterval, (Clock.getCurrentTime() - workStartTicks) * 5L));
                            // In the background the clamp is replaced by 60 s on Wi-Fi or 120 s on
                            // mobile, and an active event recorder then overrides everything with
                            // 30 s.
                            if (!BxService._manager.getSignalMonitor().isForeground()) {
                                if (BxService._manager.getScanCache().isConnected() || BxService._manager.getScanCache().isStateConnecting()) {
                                    wait = service._workBackgroundWifiInterval;
                                } else {
                                    // Mobile connection
                                    wait = service._workBackgroundMobileInterval;
                                }
                            }
                            if (BxService._manager.getEventRecorder().isActive()) wait = 30000L;
                            Logger.log("Work thread " + Long.toString(Clock.getCurrentTime() - workStartTicks) + " ms (next in " + wait + " ms)");
                        } else {
                            Logger.log("Work suspended " + Long.toString(BxService._workSuspendedTicks - Clock.getCurrentTime()) + " ms");
                        }
                    } else {
                        if (BxService._manager.getSignalMonitor().isForeground()) {
                            wait = service._workMaxForegroundInterval;
                        } else {
                            if (BxService._manager.getScanCache().isConnected() || BxService._manager.getScanCache().isStateConnecting()) {
                                wait = service._workBackgroundWifiInterval;
                            } else {
                                // Mobile connection
                                wait = service._workBackgroundMobileInterval;
                            }
                        }
                    }
                    // Only after work that this thread did, the job is replaced with one due after
                    // the same wait, so the job still runs if this thread stalls, and the alarm is
                    // re-armed.
                    if (didWork) {
                        if (BxService.useWorkScheduler()) {
                            BxService.cancelScheduledWork(AppManager.getAppContext());
                            BxService.scheduleWork(AppManager.getAppContext(), wait);
                        }
                        BxService.scheduleAlarm(AppManager.getAppContext());
                    }
                    // Receiver re-registration and lock cleanup happen on every pass, whether or
                    // not work ran.
                    if (BxReceiver.getReceiver() != null) BxReceiver.getReceiver().reregister(AppManager.getAppContext());
                    LockManager.abandonLocks();
                    sleep(wait);
                    try {
                        // After waking, the loop exits if startWork has put a different thread in
                        // the field.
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
                // Clears the field only if it still holds this thread, so a replacement is not
                // wiped.
                if (service._workThread != null && service._workThread.getId() == this.getId()) service._workThread = null;
            } catch (Throwable t) { }
            Logger.log("End work thread");
            Logger.flush();
        }
    }

    /**
     * Loops until interrupted, doing work only while the screen is off and no unexpired job is
     * pending.
     */
    static class SleepThread extends Thread {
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
                        if (BxService._workSuspendedTicks <= Clock.getCurrentTime()) {
                            Long workStartTicks = Clock.getCurrentTime();
                            BxService.doWork();
                            didWork = true;
                            Logger.log("Sleep thread " + Long.toString(Clock.getCurrentTime() - workStartTicks) + " ms ");
                        } else {
                            Logger.log("Sleep suspended " + Long.toString(BxService._workSuspendedTicks - Clock.getCurrentTime()) + " ms");
                        }
                    }
                    // Computed on every pass; it is both the job latency after work and the length
                    // of this sleep.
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
                    // Once the screen is on, this hands work over to a work thread.
                    BxService.startWorkIfScreenIsOn();
                }
            } catch (InterruptedException e) {
            } catch (Throwable t) {
                Logger.error(t);
            }
            try {
                // Same identity check as the work thread, so a replacement sleep thread is not
                // cleared.
                if (service._sleepThread != null && service._sleepThread.getId() == this.getId()) service._sleepThread = null;
            } catch (Throwable t) { }
            Logger.log("End sleep thread");
            Logger.flush();
        }
    }
}
