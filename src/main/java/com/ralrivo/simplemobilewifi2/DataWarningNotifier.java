/*
 * Handles data warnings. Each constructor replaces the static app, and the first instance
 * registers a static DataWarningListener. notifyMobileBytes runs under the DATA_WARNING lock: when
 * the scheduler flag is on and the configured interval has passed since the last warning, it posts
 * a WarningToastTask to the main looper and persists the time. notifyWifiBytes only logs.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.Handler;
import android.os.Looper;

public class DataWarningNotifier {
    /**
     * Static, so the listener and the toast task reach the app without a reference to any
     * instance; each new notifier overwrites it.
     */
    static AppManager app = null;
    private static NoOpServiceListener listener = null;
    private Long lastWarningTicks = 0L;

    public DataWarningNotifier(AppManager aApp){
        try{
            app = aApp;
            registerListener();
        } catch (Exception ex){
            Logger.error(ex);
        }
    }

    /**
     * Until this runs, lastWarningTicks is 0, and the throttle compares against that value rather
     * than the stored time.
     */
    public void loadLastWarningTicks(){
        lastWarningTicks = app.getPreferences().getLong("DataWarningTicks", lastWarningTicks);
    }

    private void registerListener(){
        if (listener == null){
            listener = new DataWarningListener(this);
            app.getNotifier();
            ListenerDispatcher.addListener(listener);
        }
    }

    public void notifyMobileBytes(Long aValue){
        try{
            LockManager.acquire(LockKind.DATA_WARNING);
            if (app.getAlarmScheduler().getBoolean(Integer.valueOf(44)) == true){
                // Throttle example: with a last warning at 1,000,000 and an interval of 600,000, a
                // toast is posted only once the clock passes 1,600,000.
                if (lastWarningTicks < Clock.now() - app.getAlarmScheduler().getLong(Integer.valueOf(45))){
                    Logger.log("Data warning mobile bytes " + FormatUtil.formatKilobyteSize(aValue) + "/min, notify");
                    try{
                        // Toasts are shown on the main thread, so the task is posted to the main
                        // looper instead of running on the caller's thread.
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new WarningToastTask(this));
                        // The time is recorded when the toast is posted, before it is shown, and
                        // is committed so that loadLastWarningTicks can restore it.
                        lastWarningTicks = Clock.now();
                        app.getPreferences().putLong("DataWarningTicks", lastWarningTicks);
                        app.getPreferences().commit();
                    } catch (Exception ex){
                        Logger.error(ex);
                    }

                } else {
                    Logger.log("Data warning mobile bytes " + FormatUtil.formatKilobyteSize(aValue) + "/min, skip");
                }
            } else {
                Logger.log("Data warning mobile bytes " + FormatUtil.formatKilobyteSize(aValue) + "/min");
            }
        } catch (Exception ex){
            Logger.error(ex);
        } finally {
            // The release sits in finally so the lock is freed even when logging or the scheduler
            // throws.
            LockManager.release(LockKind.DATA_WARNING);
        }
    }

    public void notifyWifiBytes(Long aValue){
        try{
            if (app.getAlarmScheduler().getBoolean(Integer.valueOf(44)) == true){
                Logger.log("Data warning wifi bytes " + FormatUtil.formatKilobyteSize(aValue) + "/min, notify");
            } else {
                Logger.log("Data warning wifi bytes " + FormatUtil.formatKilobyteSize(aValue) + "/min");
            }

        } catch (Exception ex){
        	Logger.error(ex);
        }
    }

}
