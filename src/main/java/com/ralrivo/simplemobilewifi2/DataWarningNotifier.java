package com.ralrivo.simplemobilewifi2;

import android.os.Handler;
import android.os.Looper;

public class DataWarningNotifier {
    static AppContext app = null;
    private static ConnectionListener listener = null;
    private Long lastWarningTicks = 0L;

    public DataWarningNotifier(AppContext aApp){
        try{
            app = aApp;
            registerListener();
        } catch (Exception ex){
            Logger.error(ex);
        }
    }

    public void loadLastWarningTicks(){
        lastWarningTicks = app.getPreferences().getLong("DataWarningTicks", lastWarningTicks);
    }

    private void registerListener(){
        if (listener == null){
            listener = new DataWarningListener(this);
            app.getNotifier();
            Notifier.addListener(listener);
        }
    }

    public void notifyMobileBytes(Long aValue){
        try{
            DatabaseLock.acquire(LockType.DATA_WARNING);
            if (app.getAlarmScheduler().getBooleanSetting(Integer.valueOf(44)) == true){
                if (lastWarningTicks < Clock.now() - app.getAlarmScheduler().getLongSetting(Integer.valueOf(45))){
                    Logger.log("Data warning mobile bytes " + Format.formatKilobyteSize(aValue) + "/min, notify");
                    try{
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new WarningToastTask(this));
                        lastWarningTicks = Clock.now();
                        app.getPreferences().putLong("DataWarningTicks", lastWarningTicks);
                        app.getPreferences().commit();
                    } catch (Exception ex){
                        Logger.error(ex);
                    }

                } else {
                    Logger.log("Data warning mobile bytes " + Format.formatKilobyteSize(aValue) + "/min, skip");
                }
            } else {
                Logger.log("Data warning mobile bytes " + Format.formatKilobyteSize(aValue) + "/min");
            }
        } catch (Exception ex){
            Logger.error(ex);
        } finally {
            DatabaseLock.release(LockType.DATA_WARNING);
        }
    }

    public void notifyWifiBytes(Long aValue){
        try{
            if (app.getAlarmScheduler().getBooleanSetting(Integer.valueOf(44)) == true){
                Logger.log("Data warning wifi bytes " + Format.formatKilobyteSize(aValue) + "/min, notify");
            } else {
                Logger.log("Data warning wifi bytes " + Format.formatKilobyteSize(aValue) + "/min");
            }

        } catch (Exception ex){
        	Logger.error(ex);
        }
    }

}
