package com.ralrivo.simplemobilewifi2;

// tracks library and session usage times
public class UsageTracker {
    /**
     * Static, so all instances share the controller passed to the most recent constructor;
     * instance methods reach it through this.
     */
    private static AppManager appController = null;

    // checkpoint times
    private Long libraryStartTicks = 0L;
    /**
     * Not persisted, so after a restart the first tick adds library time at once.
     */
    private Long libraryLastCheckTicks = 0L;
    private Long sessionStartTicks = 0L;

    // which session lengths have been reached
    private Boolean reached1m = false;
    private Boolean reached2m = false;
    private Boolean reached3m = false;
    private Boolean reached5m = false;
    private Boolean reached10m = false;

    // keep track of session for session actions
    private Boolean sessionActive = false;

    // standard constructor
    public UsageTracker(AppManager appController) {
        try {
            // store pointer to app controller
            UsageTracker.appController = appController;
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }
    }
    
    // load last time, if there (for library member)
    public void loadTimes() {
        // The loaded session start is overwritten before use, because sessionActive starts false
        // and the first foreground tick resets it.
        this.libraryStartTicks = this.appController.getPreferences().getLong("LibraryStartTicks", 0L);
        this.sessionStartTicks = this.appController.getPreferences().getLong("SessionStartTicks", 0L);
    }

    // flush package of events
    public void flushEvents() {
        // Gated by the same scheduler flag as logEvent and tick; nothing is flushed when no stats
        // were collected.
        if (this.appController.getAlarmScheduler().getBoolean(Integer.valueOf(101))) {
            if (this.appController.getLocationStats().getAll().size() > 0)
            {
                this.appController.getCacheStore().flushEvents();
            }
        }
    }
    
    // log event
    public void logEvent(String name) {
        if (this.appController.getAlarmScheduler().getBoolean(Integer.valueOf(101))) {
            this.appController.getLocationStats().increment(name);
        }
    }

    // track library time and session lengths
    public void tick() {
        // Current foreground state; the field of the same name holds the state from the previous
        // tick.
        Boolean sessionActive;

        // only when usage tracking is enabled
        if (this.appController.getAlarmScheduler().getBoolean(Integer.valueOf(101))) {

            // set library start ticks
            // will only be 0 on first ever run, set to current time on first run
            if (this.libraryStartTicks == 0) {
                // Runs when no start time was loaded; both checkpoints start now, so the first
                // library_time is added only after 60000 ms.
                this.libraryStartTicks = Clock.getCurrentTime();
                this.libraryLastCheckTicks = Clock.getCurrentTime();
                this.appController.getPreferences().putLong("LibraryStartTicks", this.libraryStartTicks);
                this.appController.getPreferences().commit();
            }

            // if no check yet this minute, check and set library_time metric
            // time in milliseconds so must divide down to minutes
            if (this.libraryLastCheckTicks < (Clock.getCurrentTime() - 60000L)) {
                // Runs at most once per 60000 ms and adds whole minutes since library start.
                // Example: 150000 ms after start adds 150000 / 60000 = 2.
                this.libraryLastCheckTicks = Clock.getCurrentTime();
                this.appController.getLocationStats().addCount("library_time", (this.libraryLastCheckTicks-this.libraryStartTicks)/60000L);
            }

            // track session active status
            sessionActive = this.appController.getSystemInfo().isForeground();

            // reset times based on change of sessionActive
            if (!this.sessionActive.equals(sessionActive)) {
                // Only a change into the foreground resets the milestones and start time; going to
                // the background keeps them.
                this.sessionActive = sessionActive;

                // session active changed, if on, reset timer
                if (this.sessionActive) {
                    this.appController.getLocationStats().increment("session_0m");
                    this.reached1m = false;
                    this.reached2m = false;
                    this.reached3m = false;
                    this.reached5m = false;
                    this.reached10m = false;
                    this.sessionStartTicks = Clock.getCurrentTime();
                    this.appController.getPreferences().putLong("SessionStartTicks", this.sessionStartTicks);
                    this.appController.getPreferences().commit();
                }
            }

            // if have a session being tracked
            if (sessionActive) {

                // check for 1m
                if ((Clock.getCurrentTime() - this.sessionStartTicks) >= 60000L) {
                    // The flag makes each milestone count once per session; the checks below
                    // follow the same rule at 120000, 180000, 300000 and 600000 ms, and one tick
                    // after a long gap can pass several.
                    if (!this.reached1m) {
                        this.reached1m = true;
                        this.appController.getLocationStats().increment("session_1m");
                    }
                }

                // check for 2m
                if ((Clock.getCurrentTime() - this.sessionStartTicks) >= 120000L) {
                    if (!this.reached2m) {
                        this.reached2m = true;
                        this.appController.getLocationStats().increment("session_2m");
                    }
                }

                // check for 3m
                if ((Clock.getCurrentTime() - this.sessionStartTicks) >= 180000L) {
                    if (!this.reached3m) {
                        this.reached3m = true;
                        this.appController.getLocationStats().increment("session_3m");
                    }
                }

                // check for 5m
                if ((Clock.getCurrentTime() - this.sessionStartTicks) >= 300000L) {
                    if (!this.reached5m) {
                        this.reached5m = true;
                        this.appController.getLocationStats().increment("session_5m");
                    }
                }

                // check for 10m
                if ((Clock.getCurrentTime() - this.sessionStartTicks) >= 600000L) {
                    if (!this.reached10m) {
                        this.reached10m = true;
                        this.appController.getLocationStats().increment("session_10m");
                    }
                }
            }
        }
    }
}
