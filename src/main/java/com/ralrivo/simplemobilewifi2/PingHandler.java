package com.ralrivo.simplemobilewifi2;

import android.content.Intent;

import org.json.JSONObject;

public class PingHandler implements CommandHandler
{

    private AppManager core = null;

    public PingHandler(AppManager core) {
        this.core = core;
    }

    @Override
    public Boolean handleCommand(Action connection, String command, JSONObject params) {

        try {

            // Handle the operation
            if (command.equalsIgnoreCase("ping")) {

                JSONObject data = new JSONObject();

                data.put("app", (AppInfoHelper.getAppName() + " " + AppInfoHelper.getVersionLabel() + "." + AppInfoHelper.getVersionCode() + " " + AppInfoHelper.getBuildTimeText()).trim());
                data.put("tok", core.getCacheStore().getToken());
                data.put("ins", core.getSystemInfo().getLastUpdateTime());
                data.put("bld", core.getSystemInfo().getBuildTime());
                data.put("cod", core.getSystemInfo().getVersionCode());
                data.put("lib", core.getSystemInfo().getLibVersion());
                data.put("nam", core.getSystemInfo().getPackageName2());
                try { data.put("c2d", core.getCallRecorder().getGcmDeviceId()); } catch (Throwable ex) {}
                data.put("svc", core.getHistoryTracker().getServiceState());

                Intent intent = new Intent("com.bandwidthx.DIAGNOSTIC_ALERT");
                intent.putExtra("FROM", AppInfoHelper.getPackageName2());
                intent.putExtra("VERSION", AppInfoHelper.getLibVersion());
                intent.putExtra("ID", Clock.getCurrentTime());
                intent.putExtra("TYPE", "pong");
                intent.putExtra("INFO", data.toString());
                intent.putExtra("MESSAGE", core.getEventRecorder().getMessage());
                AppManager.getAppContext().sendBroadcast(intent, AppManager.getAppContext().getPackageName() + ".permission.DIAGNOSTIC");

                return true;

            }

        } catch (Exception ex) {
            Logger.logError(ex);
        }

        return false;

    }


}
