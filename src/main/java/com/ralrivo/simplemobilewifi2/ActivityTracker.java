package com.ralrivo.simplemobilewifi2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;

import com.google.android.gms.e.ActivityRecognition;

// Tracks user activity using google play services
public class ActivityTracker {
    /**
     * Source of preferences, the signal monitor and the alarm scheduler; used without null checks,
     * so the tracker needs a non-null controller.
     */
    private AppManager appController = null;

    // google play api client and pending activity updates
    private com.google.android.gms.b.a.n googleApiClient = null;
    /**
     * Non-null from the moment an update request is made until it is stopped; isUpdating reports
     * this, and requestUpdates skips registering while it is set.
     */
    private com.google.android.gms.b.a.t activityUpdates = null;

    // pending intent for activity updates and time of the last update
    private PendingIntent updatePendingIntent = null;
    /**
     * Zero until the first logged update, so the first log line shows a zero duration.
     */
    private Long lastUpdateTicks = 0L;

    // only consider matches at this confidence or higher
    private Integer confidenceThreshold = 50;

    // last activity type, to skip repeated updates
    protected Integer lastActivityType = 4;

    // track time in, out, moving, and not moving a vehicle
    private Boolean enabled = false;
    protected Boolean inVehicle = false;
    /**
     * Holds the inVehicle value from before the latest known, non-tilting update.
     */
    protected Boolean inVehicleLast = false;  // previous in vehicle state
    /**
     * Tick fields hold Clock times; 0 means that state has never started and makes the matching
     * getter return 0.
     */
    protected Long inVehicleTicks = 0L;
    /**
     * The LastTicks fields keep the start time from before the latest switch, so a quick switch
     * back can restore it.
     */
    protected Long inVehicleLastTicks = 0L;  // time last in vehicle
    protected Long outVehicleTicks = 0L;
    protected Long outVehicleLastTicks = 0L;
    protected Boolean moving = false;
    protected Long movingTicks = 0L;
    protected Long movingLastTicks = 0L;  // time last moving
    protected Long stillTicks = 0L;
    protected Long stillLastTicks = 0L;
    /**
     * Example: leaving the vehicle at t=0 and returning at t=120000 is under 180000 ms, so the
     * earlier spans are restored instead of starting new ones.
     */
    private Long stateSwitchDelayMs = 180000L; // a switch back within 3m keeps the previous ticks
    /**
     * Set only when building the client and calling b() did not throw; nothing in this class sets
     * it back to false.
     */
    private Boolean connected = false;

    // initialize
    public ActivityTracker(AppManager appController) {
        this.appController = appController;
        
        // Connecting runs in a background task so the constructor returns at once; this catch only
        // covers failures to start that task.
        try {
            new ActivityInitTask(this).execute();
        }

        catch (Exception ex) {
            // may not have gms, not fatal exception
            Logger.log("Activity cannot be instantiated: " + ex.toString());
        }
    }

    // load time variables from our persistent store
    public void loadState() {
        // read times
        this.inVehicle = appController.getPreferences().getBoolean("ActivityInVehicle", this.inVehicle);
        // Each key falls back to the current field value, so missing keys keep the defaults or
        // whatever was set before loading.
        this.inVehicleLast = appController.getPreferences().getBoolean("ActivityInVehicleLast", this.inVehicleLast);
        this.inVehicleTicks = appController.getPreferences().getLong("ActivityInVehicleTicks", this.inVehicleTicks);
        this.inVehicleLastTicks = appController.getPreferences().getLong("ActivityInVehicleLastTicks", this.inVehicleLastTicks);
        this.outVehicleTicks = appController.getPreferences().getLong("ActivityOutVehicleTicks", this.outVehicleTicks);
        this.outVehicleLastTicks = appController.getPreferences().getLong("ActivityOutVehicleLastTicks", this.outVehicleLastTicks);
        this.moving = appController.getPreferences().getBoolean("ActivityMoving", this.moving);
        this.movingTicks = appController.getPreferences().getLong("ActivityMovingTicks", this.movingTicks);
        this.movingLastTicks = appController.getPreferences().getLong("ActivityMovingLastTicks", this.movingLastTicks);
        this.stillTicks = appController.getPreferences().getLong("ActivityStillTicks", this.stillTicks);
        this.stillLastTicks = appController.getPreferences().getLong("ActivityStillLastTicks", this.stillLastTicks);
        this.enabled = appController.getPreferences().getBoolean("ActivityIsEnabled", this.enabled);
    }

    // whether activity detection is enabled at all
    public Boolean isEnabled() {
        return (this.enabled);
    }

    // whether in vehicle
    public Boolean isInVehicle() {
        return (this.inVehicle);
    }

    // whether last in vehicle
    public Boolean isInVehicleLast() {
        return (this.inVehicleLast);
    }

    // get time in a vehicle
    public Long getTimeInVehicle() {
        Long time = 0L;

        // Zero ticks means the in-vehicle state never started, so no time is reported.
        if (this.inVehicleTicks == 0L) time = 0L;

        else {
            time = Clock.getCurrentTime()- this.inVehicleTicks;
            // Once out of the vehicle the time since leaving is removed, leaving outVehicleTicks -
            // inVehicleTicks. Example: in at 1000, out at 5000, now 9000 gives 8000 - 4000 = 4000
            // ms.
            if (!this.inVehicle && this.outVehicleTicks > 0L) {
                time -= (Clock.getCurrentTime() - this.outVehicleTicks);  // remove time out of vehicle
            }
        }

        return (time);
    }

    // get time out of a vehicle
    public Long getTimeOutOfVehicle() {
        Long time = 0L;

        if (this.outVehicleTicks == 0L) time = 0L;

        else {
            time = Clock.getCurrentTime()- this.outVehicleTicks;
            // Mirror of getTimeInVehicle: while in a vehicle the result reduces to inVehicleTicks
            // - outVehicleTicks.
            if (this.inVehicle && this.inVehicleTicks > 0L) {
                time -= (Clock.getCurrentTime() - this.inVehicleTicks);  // remove time in vehicle
            }
        }

        return (time);
    }
    
    // whether moving
    public Boolean isMoving() {
        return (this.moving);
    }

    // get time moving
    public Long getTimeMoving() {
        Long time = 0L;

        if (this.movingTicks == 0L) time = 0L;
        else {
            time = Clock.getCurrentTime()- this.movingTicks;
            // Same rule as the vehicle getters: while still, the result reduces to stillTicks -
            // movingTicks.
            if (!this.moving && this.stillTicks > 0L) {
                time -= (Clock.getCurrentTime() - this.stillTicks);  // remove time still
            }
        }
        return (time);
    }

    // get time still
    public Long getTimeStill () {
        Long time = 0L;

        if (this.stillTicks == 0L) time = 0L;
        else {
            time = Clock.getCurrentTime()- this.stillTicks;
            // While moving, the result reduces to movingTicks - stillTicks.
            if (this.moving && this.movingTicks > 0L) {
                time -= (Clock.getCurrentTime() - this.movingTicks);  // remove time moving
            }
        }
        return (time);
    }

    // get the activity
    public void handleIntent(Intent intent) {
        try {
            // Only broadcasts carrying the action set on the pending intent in requestUpdates are
            // handled; a null action throws and is logged below.
            if (intent.getAction().equals("com.bandwidthx.ACTIVITY_UPDATED")) {
                // Intents that fail this check are dropped without logging.
                if (com.google.android.gms.e.e.a(intent)) {
                    com.google.android.gms.e.e result = com.google.android.gms.e.e.b(intent);
                    if (result != null) {
                        com.google.android.gms.e.g activity = result.a();
                        // A null result or null activity is dropped; otherwise a() and b() are
                        // passed on as type and confidence.
                        if (activity != null) {
                            // update the activity
                            updateActivity(activity.a(), activity.b());
                        }
                    }
                }
            }
        } catch (BadParcelableException ex) {
            // bad parcels are ignored
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    // update the detected activity
    public void updateActivity(Integer activityType, Integer confidence) {
        // Set by any preference write so the commit runs once at the end instead of after each
        // put.
        Boolean needsPreferencesCommit = false;

        // if activity returned is active, enable activity
        if (!this.enabled)
        {
            // Any update turns detection on and commits right away, even an unknown, tilting or
            // low-confidence one that changes nothing else.
            this.enabled = true;
            appController.getPreferences().putBoolean("ActivityIsEnabled", this.enabled);
            appController.getPreferences().commit();
        }

        // copy in_vehicle into in_vehicle last unless unknown or tilting
        if (activityType != 4 && activityType != 5) {
            // Copied before this update changes inVehicle, so it holds the state from the previous
            // known update.
            if (inVehicleLast != this.inVehicle) {
                this.inVehicleLast = this.inVehicle;
                appController.getPreferences().putBoolean("ActivityInVehicleLast", this.inVehicleLast);
                needsPreferencesCommit = true;
            }
        }

        // only unique activities, ignore unknown and tilting
        if (lastActivityType != activityType && activityType != 4 && activityType != 5) {

            // if above confidence, set type
            if (confidence >= confidenceThreshold) {
                // Low-confidence readings do not become lastActivityType, so the same type
                // arriving again later is still treated as new.
                lastActivityType = activityType;
            }

            // set in vehicle if above threshold or in vehicle type
            Boolean inVehicle = false;
            // Below the threshold the previous state is kept, so a weak reading never flips the
            // vehicle state.
            if (confidence < confidenceThreshold) {
                inVehicle = this.inVehicle;
            }
            else {
                // in vehicle or on bicycle
                if (activityType == 0 || activityType == 1) {
                    // Only types 0 and 1 count as in vehicle; any other confident type sets it
                    // false.
                    inVehicle = true;
                }
            }
            // Captured before the assignment; it drives both the tick handling below and the
            // listener notifications at the end.
            Boolean inVehicleChanged = (this.inVehicle != inVehicle);
            this.inVehicle = inVehicle;

            // track last time in vehicle and current time in vehicle
            if (this.inVehicle && this.inVehicleTicks == 0L) {
                // First ever entry: start and last start are both now, so a quick switch back
                // restores to this same moment.
                this.inVehicleTicks = Clock.getCurrentTime();
                this.inVehicleLastTicks = Clock.getCurrentTime();
            }
            if (!this.inVehicle && this.outVehicleTicks == 0L) {
                this.outVehicleTicks = Clock.getCurrentTime();
                this.outVehicleLastTicks = Clock.getCurrentTime();
            }
            if (inVehicleChanged) {
                if (this.inVehicle) {
                    
                    // out of vehicle to in vehicle in lt 3 minutes leaves the out vehicle tick
                    if ((Clock.getCurrentTime() - this.outVehicleTicks) < this.stateSwitchDelayMs) {
                        // The out-of-vehicle span that started under 180000 ms ago is discarded by
                        // restoring its earlier start, and inVehicleTicks is left alone so the
                        // earlier in-vehicle span continues.
                        this.outVehicleTicks = this.outVehicleLastTicks;  // preserves last rather than new ticks
                    }
                    
                    else {
                        // save off in vehicle ticks
                        this.inVehicleLastTicks = this.inVehicleTicks;
                        // A longer absence starts a new in-vehicle span and keeps the old start
                        // for a later quick revert.
                        this.inVehicleTicks = Clock.getCurrentTime();
                        
                    }
                }
                else {
                    
                    // in vehicle to not in vehicle in lt 3 minutes leaves the in vehicle tick
                    if ((Clock.getCurrentTime() - this.inVehicleTicks) < this.stateSwitchDelayMs) {
                        // Mirror of the rule above: a short in-vehicle span is discarded and
                        // outVehicleTicks keeps running.
                        this.inVehicleTicks = this.inVehicleLastTicks;  // preserves last rather than new ticks
                    }
                    
                    else {
                        // save off out vehicle ticks
                        this.outVehicleLastTicks = this.outVehicleTicks;
                        this.outVehicleTicks = Clock.getCurrentTime();
                    }
                }
            }

            // set moving if above threshold and a moving type
            Boolean moving = false;
            // Below the threshold the previous moving state is kept.
            if (confidence < this.confidenceThreshold) {
                moving = this.moving;
            }
            else {
                // in vehicle, on bicycle, on foot, running or walking
                if (activityType == 0
                        || activityType == 1
                        || activityType == 2
                        || activityType == 8
                        || activityType == 7) {
                    // Types 0, 1, 2, 7 and 8 count as moving; 3 and any other confident type count
                    // as still, while 4 and 5 never get here.
                    moving = true;
                }
            }
            Boolean movingChanged = (this.moving != moving);
            this.moving = moving;

            // track last time moving and current time moving
            if (this.moving && this.movingTicks == 0L) {
                this.movingTicks = Clock.getCurrentTime();
                this.movingLastTicks = Clock.getCurrentTime();
            }
            if (!this.moving && this.stillTicks == 0L) {
                this.stillTicks = Clock.getCurrentTime();
                this.stillLastTicks = Clock.getCurrentTime();
            }
           
            // Same quick-revert rule as the vehicle state, with the same 180000 ms window.
            if (movingChanged) {
                if (this.moving) {
                    
                    
                    // still to moving lt 3m leaves the still tick
                    if ((Clock.getCurrentTime() - this.stillTicks) < this.stateSwitchDelayMs) {
                        this.stillTicks = this.stillLastTicks;  // preserves last rather than new ticks
                    }
                    
                    else {
                        // save off moving ticks
                        this.movingLastTicks = this.movingTicks;
                        this.movingTicks = Clock.getCurrentTime();
                    }
                }
                else {
                    
                    // moving to still lt 3m leaves the moving tick
                    if ((Clock.getCurrentTime() - this.movingTicks) < this.stateSwitchDelayMs) {
                        this.movingTicks = this.movingLastTicks;  // preserves last rather than new ticks
                    }
                    
                    else {
                        // save off still ticks
                        this.stillLastTicks = this.stillTicks;
                        this.stillTicks = Clock.getCurrentTime();
                    
                    
                    }
                }
            }

            // save to store
            appController.getPreferences().putBoolean("ActivityInVehicle", this.inVehicle);
            // Written only for a new activity type; inVehicleLast is written separately above, and
            // one commit at the end covers both.
            appController.getPreferences().putLong("ActivityInVehicleTicks", this.inVehicleTicks);
            appController.getPreferences().putLong("ActivityInVehicleLastTicks", this.inVehicleLastTicks);
            appController.getPreferences().putLong("ActivityOutVehicleTicks", this.outVehicleTicks);
            appController.getPreferences().putLong("ActivityOutVehicleLastTicks", this.outVehicleLastTicks);
            appController.getPreferences().putBoolean("ActivityMoving", this.moving);
            appController.getPreferences().putLong("ActivityMovingTicks", this.movingTicks);
            appController.getPreferences().putLong("ActivityMovingLastTicks", this.movingLastTicks);
            appController.getPreferences().putLong("ActivityStillTicks", this.stillTicks);
            appController.getPreferences().putLong("ActivityStillLastTicks", this.stillLastTicks);
            
            // trigger commit
            needsPreferencesCommit = true;

            // status logging
            String message = "unknown";
            Long duration = 0L;

            // Only used for the log line; a type without a case keeps the text unknown.
            switch (activityType) {
                case 0:
                    message = "in vehicle";
                    break;
                case 1:
                    message = "on bicycle";
                    break;
                case 2:
                    message = "on foot";
                    break;
                case 8:
                    message = "running";
                    break;
                case 3:
                    message = "still";
                    break;
                case 5:
                    message = "tilting";
                    break;
                case 4:
                    message = "unknown";
                    break;
                case 7:
                    message = "walking";
                    break;
            }

            // Time since the previous logged update; zero on the first one.
            if (this.lastUpdateTicks > 0) {
                duration = Clock.getCurrentTime() - this.lastUpdateTicks;
            }
            Logger.log("Activity " + message + " (" + confidence.toString() + "%) since " + FormatUtil.formatTimeSpan(duration, false) + ", " + (this.inVehicle ? "" : "not ") + "in vehicle, " + (this.moving ? "moving" : "still"));

            // done tracking process
            this.lastUpdateTicks = Clock.getCurrentTime();

            // notify when in vehicle state changed
            if (inVehicleChanged) {
                // Listeners are told about every state change, including one whose ticks were just
                // reverted by the quick-switch rule.
                if (this.inVehicle) {
                    ListenerDispatcher.notifyActivityInVehicle();
                } else {
                    ListenerDispatcher.notifyActivityOutOfVehicle();
                }
            }

            // notify when moving state changed
            if (movingChanged) {
                if (this.moving) {
                    ListenerDispatcher.notifyActivityMoving();
                }
                else {
                    ListenerDispatcher.notifyActivityStill();
                }
            }
        }

        // at the end, commit store
        if (needsPreferencesCommit) {
            // A single commit covers the enable flag's later changes, inVehicleLast and the state
            // writes.
            appController.getPreferences().commit();
        }
    }

    // connect to google api
    final void connect() {

        // Only the first call builds the client; later calls, including from initialize, do
        // nothing while googleApiClient is set.
        try {
            // attach to client
            if (this.googleApiClient == null) {
                // status message
                Logger.log("Attempt to connect to Google api (activity)");
                
                Context context = AppManager.getAppContext().getApplicationContext();

                // Built from the application context; ActivityConnectionCallbacks calls
                // requestUpdates(false) from its a(Bundle).
                this.googleApiClient = new com.google.android.gms.b.a.o(context)
                        .a(ActivityRecognition.a)
                        .a(new ActivityConnectionCallbacks(this))
                        .b();
                this.googleApiClient.b();
                
                this.connected = true;
            }
        }
            
        catch (NoClassDefFoundError ex) {
            // may not have gms, not fatal exception
            Logger.log("Activity cannot be instantiated: " + ex.toString());
        }

        // throwable
        catch (Throwable ex) {
            // If the failure comes after the client is assigned, googleApiClient stays set and
            // connected stays false, so later calls do not build again.
            Logger.log(ex.toString());
        }
    }
    
    // connect if not yet; false when the google api is not there
    public Boolean initialize() {
        // Runs connect on the calling thread, unlike the background task started by the
        // constructor.
        connect();
        return isConnected();
    }

    // whether connected
    public Boolean isConnected() {
        return (this.connected);    
    }

    // start activity updates
    public void requestUpdates(Boolean forceRestart) {
        try {
            Context context;

            // can only start if connected
            if (!this.appController.getSignalMonitor().isSuspended() && this.googleApiClient != null && this.googleApiClient.d()) {

                // stop running updates first if a restart is forced
                if (forceRestart && this.activityUpdates != null) {
                    // Removal uses the same pending intent that was registered, so
                    // updatePendingIntent is kept across restarts.
                    ActivityRecognition.b.a(this.googleApiClient, this.updatePendingIntent);
                    this.activityUpdates = null;
                    Logger.log("Activity updates stopped");
                }

                // Skipped while a request is active, so repeated calls without forceRestart do not
                // register twice.
                if (this.activityUpdates == null) {
                    if (this.updatePendingIntent == null) {
                        context = AppManager.getAppContext().getApplicationContext();
                        Intent intent = new Intent(context, BxReceiver.class);
                        intent.setAction("com.bandwidthx.ACTIVITY_UPDATED");
                        // Created once and reused; its action must match the one handleIntent
                        // checks, and FLAG_UPDATE_CURRENT updates an existing matching intent
                        // rather than adding another.
                        this.updatePendingIntent = PendingIntent.getBroadcast(AppManager.getAppContext().getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    // The long read from the scheduler is passed as-is; a missing entry would
                    // throw on longValue and be logged below.
                    this.activityUpdates = ActivityRecognition.b.a(this.googleApiClient, this.appController.getAlarmScheduler().getLong(Integer.valueOf(77)).longValue(), this.updatePendingIntent);
                    // The listener only logs the outcome; activityUpdates stays set even when
                    // registering failed.
                    this.activityUpdates.a(new ActivityResultListener(this));
                }
            }
        }
        catch (IllegalStateException ex) {
            // status message
            Logger.log("Activity registering has illegal state");
        } catch (SecurityException ex) {
            // status message
            Logger.log("Activity registering does not have permission");
        } catch (Throwable ex) {
            Logger.logException(ex);
        }

    }

    // stop activity updates
    public void stopUpdates() {
        // The lock is taken inside the try and released in finally, even when no updates were
        // running.
        try {
            
            // hold the lock while stopping
            LockManager.acquire(LockKind.ACTIVITY_STOP);
            
            // if updates never started, don't try to stop
            if (this.activityUpdates != null) {
                
                // reset state if enabled
                if (this.enabled) {
                    // Reset happens only while enabled and before updates are removed; clearing
                    // enabled lets the next update turn detection back on and commit it.
                    this.lastActivityType = 4;
                    this.inVehicle = false;
                    this.inVehicleLast = false;
                    this.outVehicleTicks = 0L;
                    this.inVehicleTicks = 0L;
                    this.outVehicleLastTicks = 0L;
                    this.inVehicleLastTicks = 0L;

                    this.moving = false;
                    this.movingTicks = 0L;
                    this.movingLastTicks = 0L;
                    this.stillTicks = 0L;
                    this.stillLastTicks = 0L;

                    this.enabled = false;

                    appController.getPreferences().putBoolean("ActivityInVehicle", this.inVehicle);
                    appController.getPreferences().putBoolean("ActivityInVehicleLast", this.inVehicleLast);
                    appController.getPreferences().putLong("ActivityInVehicleTicks", this.inVehicleTicks);
                    appController.getPreferences().putLong("ActivityInVehicleLastTicks", this.inVehicleLastTicks);
                    appController.getPreferences().putLong("ActivityOutVehicleTicks", this.outVehicleTicks);
                    appController.getPreferences().putLong("ActivityOutVehicleLastTicks", this.outVehicleLastTicks);
                    appController.getPreferences().putBoolean("ActivityMoving", this.moving);
                    appController.getPreferences().putLong("ActivityMovingTicks", this.movingTicks);
                    appController.getPreferences().putLong("ActivityMovingLastTicks", this.movingLastTicks);
                    appController.getPreferences().putLong("ActivityStillTicks", this.stillTicks);
                    appController.getPreferences().putLong("ActivityStillLastTicks", this.stillLastTicks);
                    appController.getPreferences().putBoolean("ActivityIsEnabled", this.enabled);
                    appController.getPreferences().commit();
                }

                // stop updates
                if (this.googleApiClient != null && this.googleApiClient.d()) {
                    // Skipped when the client is not connected, yet activityUpdates is still
                    // cleared below, so a later requestUpdates registers again.
                    ActivityRecognition.b.a(this.googleApiClient, this.updatePendingIntent);
                }

                // mark updates as stopped
                this.activityUpdates = null;

                // status message
                Logger.log("Activity updates stopped");
            }
        }
        catch (IllegalStateException ex) {
            // illegal state is ignored
        } catch (SecurityException ex) {
            // status message
            Logger.log("Activity registering does not have permission");
        } catch (Throwable ex) {
            Logger.logException(ex);
        }
        finally {
            LockManager.release(LockKind.ACTIVITY_STOP);
        }
    }
    
    // whether updating
    public Boolean isUpdating() {
        return (this.activityUpdates != null);
    }
}
