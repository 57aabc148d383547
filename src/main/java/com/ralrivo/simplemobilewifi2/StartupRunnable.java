/*
 * Runs application startup in a fixed order. It records one-time opt-out defaults, creates the
 * shared library and app objects, reads config flags into the activity, and applies one-time
 * preference defaults. It then either starts the library and finishes the activity (startMode 1)
 * or builds the UI and picks the first page to show. A failure in the first block is logged and
 * does not stop the second; an InflateException in the second block stops it silently.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.InflateException;

/**
 * Performs application startup.
 */
class StartupRunnable implements Runnable {

    /**
     * The activity whose fields this startup writes, whose pages it shows, and whose package name,
     * preferences and handler it uses.
     */
    final SpotWiFi        activity;

    StartupRunnable(SpotWiFi activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Set true only when the one-time opt-out write below succeeds; it is used later just for
        // a log line.
        Boolean firstTime = false;

        try {

            // The preferences file name is the package name plus a fixed suffix, except for one
            // exact package name, which uses a fixed name instead.
            String packageName = this.activity.getPackageName() + ".bandwidthx";

             if(this.activity.getPackageName().equals("com.bandwidthx.spotwifi")) {
                    packageName = "BandwidthX";
             }

             SharedPreferences settings = this.activity.getSharedPreferences(packageName, Context.MODE_PRIVATE);
             SharedPreferences.Editor editor  = settings.edit();

             // Guarded by a flag stored in the same edit, so the bits are added only once; the OR
             // keeps existing bits. Example: a stored value of 0x1 becomes 0x1801.
             if (!settings.getBoolean("FirstTimeOptOutFlags", false)) {

                 editor.putLong("OptOutFlags", settings.getLong("OptOutFlags", 0) | 0x800L | 0x1000L);
                 editor.putBoolean("FirstTimeOptOutFlags", true);
                 // commit() writes synchronously, so the flag is stored before startup continues.
                 editor.commit();
                 firstTime = true;
             }
        }
        catch (Throwable ex) {
            Logger.logError(ex);
        }

        try {

            try {

                // These static fields are assigned first because everything after them, including
                // initApp and the push task, reads SpotWiFi.app and SpotWiFi.bxLibrary.
                SpotWiFi.bxLibrary = new BxLibrary(AppManager.getAppContext(), "BX_LIBRARY_KEY_PLACEHOLDER", false);
                SpotWiFi.bxLibrary.obeyWifiSleepPolicy(false);
                SpotWiFi.app = AppManager.getCurrent();
                SpotWiFi.app.getEventBuffer().setEnabled(true);
                this.activity.initApp();

                if(firstTime) {
                    Logger.log("Opt out initially set for identity and location");
                }

                // Prepare GCM push handling:
                //
                try {

                    // The receiver is created before GcmInitTask runs, and both use the same app
                    // context and library; a failure here is logged and startup continues.
                    SpotWiFi.gcmReceiver = new GCMIntentReceiver(SpotWiFi.app.getAppContext(), SpotWiFi.bxLibrary);
                    new GcmInitTask(this).execute();
                }
                catch(Exception ex) {
                    Logger.log("GCM cannot be started: " + ex.toString());
                }

                SpotWiFi.app.getCallStats().getPreapproveds();

                // Config values are compared as strings, and each flag changes only on an exact
                // match; otherwise the activity keeps its current value.
                if(SpotWiFi.app.getConfigStore().getString("config_require_terms", "true").equals("false")) {
                    this.activity.termsRequired = false;
                }

                if(SpotWiFi.app.getConfigStore().getString("config_allow_privacy", "false").equals("true")) {
                    this.activity.privacyAllowed = true;
                }

                // Account modes: 0 none, 2 required, 3 login only
                if(SpotWiFi.app.getConfigStore().getString("config_allow_registration", "true").equals("false") ||
                   SpotWiFi.app.getConfigStore().getString("config_allow_registration", "true").equals("none")
                   ) {
                    this.activity.accountType = 0;
                }
                else if(SpotWiFi.app.getConfigStore().getString("config_allow_registration", "true").equals("required")) {
                    this.activity.accountType = 2;
                }
                else if(SpotWiFi.app.getConfigStore().getString("config_allow_registration", "true").equals("login")) {
                    // Any value other than false, none, required or login, including the default
                    // "true", leaves accountType unchanged.
                    this.activity.accountType = 3;
                }

                if(SpotWiFi.app.getConfigStore().getString("config_allow_tab_usage", "true").equals("false")) {
                    this.activity.tabUsageAllowed = false;
                }

                if(SpotWiFi.app.getConfigStore().getString("config_allow_contact_us", "true").equals("false")) {
                    this.activity.showSecondaryItem = false;
                }

                if(SpotWiFi.app.getConfigStore().getString("config_allow_suspend", "true").equals("false")) {
                    this.activity.showPrimaryItem = false;
                }

                if(SpotWiFi.app.getConfigStore().getString("config_allow_radio_management_setting", "true").equals("false")) {
                    this.activity.showOptionA = false;
                }

                if(SpotWiFi.app.getConfigStore().getString("config_allow_captive_sign_in_setting", "true").equals("false")) {
                    this.activity.showOptionB = false;
                }

                if(SpotWiFi.app.getConfigStore().getString("config_allow_captive_first_time_sign_in_setting", "true").equals("false")) {
                    this.activity.showOptionC = false;
                }

                // Unlike the checks above, the default here is "false", so showOptionD is cleared
                // when the key is absent; any other value leaves it alone.
                if(SpotWiFi.app.getConfigStore().getString("config_allow_discover_open_hotspots_setting", "false").equals("false")) {
                    this.activity.showOptionD = false;
                }

                // Phone number modes: 0 none, 2 required, 3 always
                if(SpotWiFi.app.getConfigStore().getString("config_allow_phone_number", "optional").equals("false") ||
                   SpotWiFi.app.getConfigStore().getString("config_allow_phone_number", "optional").equals("none")
                   ) {
                    this.activity.requestCodeMode = 0;
                }
                else if(SpotWiFi.app.getConfigStore().getString("config_allow_phone_number", "optional").equals("true") ||
                        SpotWiFi.app.getConfigStore().getString("config_allow_phone_number", "optional").equals("required")
                   ) {
                    this.activity.requestCodeMode = 2;
                }
                else if(SpotWiFi.app.getConfigStore().getString("config_allow_phone_number", "optional").equals("always")) {
                    // Here "true" maps to 2 like "required", and the default "optional" matches no
                    // case, so it leaves requestCodeMode unchanged.
                    this.activity.requestCodeMode = 3;
                }

                // Records whether any preference was written, so all changes are committed once at
                // the end.
                Boolean prefsChanged = false;

                // A non-empty marker is consumed: it is cleared and turned into the registration
                // flag, which later keeps the registration page from showing.
                if(SpotWiFi.app.getPreferences().getString("FirstTimeRegistered", "").length() > 0) {
                    SpotWiFi.app.getPreferences().putString("FirstTimeRegistered", "");
                    SpotWiFi.app.getPreferences().putBoolean("FirstTimeRegistration", true);
                    prefsChanged = true;
                }

                // Each numbered scheduler setting in these blocks is applied only while its
                // FirstTime flag is unset, and the flag is set in the same pass.
                if (!SpotWiFi.app.getPreferences().getBoolean("FirstTimeDataWarning", false)) {

                    SpotWiFi.app.getAlarmScheduler().setBoolean(44, true);
                    SpotWiFi.app.getPreferences().putBoolean("FirstTimeDataWarning", true);
                    prefsChanged = true;
                }

                if (!SpotWiFi.app.getPreferences().getBoolean("FirstTimeShowFrequentsNotification", false)) {

                    SpotWiFi.app.getAlarmScheduler().setBoolean(149, true);
                    SpotWiFi.app.getPreferences().putBoolean("FirstTimeShowFrequentsNotification", true);
                    prefsChanged = true;
                }

                if (!SpotWiFi.app.getPreferences().getBoolean("FirstTimePressureMeasurements", false)) {

                    // The scheduler setting depends on a package-name substring, but the flag is
                    // set either way, so this check runs only once.
                    if(activity.getPackageName().toLowerCase().contains("spotwifi")) {
                        SpotWiFi.app.getAlarmScheduler().setBoolean(184, true);
                    }

                    SpotWiFi.app.getPreferences().putBoolean("FirstTimePressureMeasurements", true);
                    prefsChanged = true;
                }

                if(prefsChanged) {
                    // A single commit covers every change above; nothing is written when there
                    // were no changes.
                    SpotWiFi.app.getPreferences().commit();
                }

                // Pages are built here only in mode 0, before the terms checks; mode 0 then also
                // takes the UI path in the else branch below.
                if(this.activity.startMode == 0) {

                    this.activity.initPages();
                    this.activity.showMainTabs(true);
                    this.activity.btnMainTabHome(null);
                }

                // The activity's current value is the default, so without a stored checksum the
                // field keeps what it had.
                this.activity.termsChecksum = SpotWiFi.app.getPreferences().getLong("FirstTimeAcceptedTermsCheckSum", this.activity.termsChecksum);

                if(this.activity.termsChecksum == 0) {
                    // Zero means there is no checksum yet, so one is computed from the raw license
                    // text.
                    this.activity.termsChecksum = AssetManager.computeChecksum(SpotWiFi.app.getConfigStore().readRawResource(R.raw.license_text));
                }

                // If a nonzero checksum is stored, the line above copied it into termsChecksum, so
                // this is true. Example: stored 123 gives 123 == 123. With nothing stored and a
                // zero field, the left side is 0 against the computed checksum, so it is true only
                // if that checksum is 0.
                boolean acceptedTerms = SpotWiFi.app.getPreferences().getLong("FirstTimeAcceptedTermsCheckSum", 0L) == (this.activity.termsChecksum);

                // Start the library:

                if(this.activity.startMode == 1) {

                    // The library starts in this mode only if terms are not required or were
                    // accepted. The opt-out bits cleared here, 2048 and 4096, equal the 0x800 and
                    // 0x1000 set on first run.
                    if ((!this.activity.termsRequired) || acceptedTerms)  {

                        OptOutManager.setOptOutFlag(2048L, false);
                        OptOutManager.setOptOutFlag(4096L, false);

                        BxLibrary.StartState startState = SpotWiFi.bxLibrary.getStartState();

                        // Starts only when the library is in one of three start states and is
                        // either not suspended or at a signal level other than 1 or 4. Example:
                        // SUSPENDED at level 4 is left as is, while SUSPENDED at level 2 is
                        // started.
                        if ((startState == BxLibrary.StartState.STARTED       ||
                             startState == BxLibrary.StartState.MONITORING    ||
                             startState == BxLibrary.StartState.SUSPENDED_USER_INTERVENTION) &&

                            (SpotWiFi.bxLibrary.getStatus() != BxLibrary.Status.SUSPENDED ||
                             (SpotWiFi.app.getSignalMonitor().getLevel() != 1 &&
                              SpotWiFi.app.getSignalMonitor().getLevel() != 4))) {

                            SpotWiFi.bxLibrary.start();
                        }
                    }

                    // In mode 1 the activity finishes without building any UI, whether or not the
                    // library was started.
                    this.activity.finish();
                }
                else {

                    // Terms acceptance is tracked by checksum:
                    //
                    if (this.activity.termsRequired && !acceptedTerms) {

                        // Before the terms page is shown, scheduler settings are seeded from
                        // config: 84 and 82 are on unless configured "false", and 83 is on only
                        // when configured "true".
                        SpotWiFi.app.getAlarmScheduler().setBoolean(84, !SpotWiFi.app.getConfigStore().getString("config_enable_radio_management", "true").equals("false"));
                        SpotWiFi.app.getAlarmScheduler().setBoolean(82, !SpotWiFi.app.getConfigStore().getString("config_enable_captive_sign_in", "true").equals("false"));
                        SpotWiFi.app.getAlarmScheduler().setBoolean(83, SpotWiFi.app.getConfigStore().getString("config_require_captive_first_time_sign_in", "false").equals("true"));
                        SpotWiFi.bxLibrary.enableHotspotDiscovery(SpotWiFi.app.getConfigStore().getString("config_enable_discover_open_hotspots", "false").equals("true"));

                        // The same package-name substring check as in the pressure-measurement
                        // block above.
                        if(activity.getPackageName().toLowerCase().contains("spotwifi")) {
                            SpotWiFi.app.getAlarmScheduler().setBoolean(122, true);
                        }

                        Logger.log(">>> Terms must be accepted: " + Long.toString(SpotWiFi.app.getPreferences().getLong("FirstTimeAcceptedTermsCheckSum", 0L)) + " " + this.activity.termsChecksum.toString());

                        this.activity.showTermsPage();
                    }
                    else {

                        Logger.log(">>> Terms previously accepted: " + Long.toString(SpotWiFi.app.getPreferences().getLong("FirstTimeAcceptedTermsCheckSum", 0L)) + " " + this.activity.termsChecksum.toString());
                        // The same opt-out clearing and start condition as in the mode-1 branch.
                        OptOutManager.setOptOutFlag(2048L, false);
                        OptOutManager.setOptOutFlag(4096L, false);

                        BxLibrary.StartState startState = SpotWiFi.bxLibrary.getStartState();

                        if ((startState == BxLibrary.StartState.STARTED   ||
                             startState == BxLibrary.StartState.MONITORING ||
                             startState == BxLibrary.StartState.SUSPENDED_USER_INTERVENTION) &&
                             (SpotWiFi.bxLibrary.getStatus() != BxLibrary.Status.SUSPENDED ||
                                    (SpotWiFi.app.getSignalMonitor().getLevel() != 1 &&
                                     SpotWiFi.app.getSignalMonitor().getLevel() != 4))) {

                            SpotWiFi.bxLibrary.start();
                        }

                        // The phone-number page comes first when a number is wanted and none is
                        // stored, or always in mode 3, unless it was shown before. Otherwise
                        // registration is shown if accounts are enabled and not yet done, and
                        // failing that, the drawer menu. Example: mode 2 with a stored number and
                        // accountType 0 leads to the drawer menu.
                        if((((this.activity.requestCodeMode != 0) && (SpotWiFi.bxLibrary.getPhoneNumber().length() == 0)) ||
                            (this.activity.requestCodeMode == 3)) && !SpotWiFi.app.getPreferences().getBoolean("FirstTimePhoneNumber", false)) {

                            this.activity.showRequestCodePage();
                        }
                        else if ((this.activity.accountType != 0) && (!SpotWiFi.app.getPreferences().getBoolean("FirstTimeRegistration", false))) {

                            this.activity.showRegistrationPage();
                        }
                        else {

                            this.activity.showDrawerMenu();
                        }
                    }

                    this.activity.scanStatus = SpotWiFi.bxLibrary.getStatus();
                    // Removing first leaves at most one pending refresh, and the zero delay runs
                    // it on the handler's next turn rather than inline.
                    this.activity.handler.removeCallbacks(this.activity.refreshRunnable);
                    this.activity.handler.postDelayed(this.activity.refreshRunnable, 0L);
                    this.activity.updateState(true);

                    SpotWiFi.app.getPerformanceMonitor().startUpdates(true, true);

                    this.activity.initMap();
                    this.activity.initList();

                    // Finally start a background task to prefetch the views.
                    //
                    new CacheInitTask(this).execute();
                }
            }
            catch (InflateException e) {

                // Ignored.
            }
        }
        catch (Throwable ex) {
            // Any failure other than InflateException in the second block ends startup here and is
            // logged; the remaining steps are skipped.
            Logger.logError(ex);
        }
    }
}
