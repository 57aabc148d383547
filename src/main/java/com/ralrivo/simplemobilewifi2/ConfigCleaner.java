package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

public class ConfigCleaner {

    private static AppManager appContext = null;
    private Boolean approvedFirstTime = true;

    public ConfigCleaner (AppManager appContext) {
        try {
            this.appContext = appContext;
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }
    public void loadApprovedFlag() {
        approvedFirstTime = appContext.getPreferences().getBoolean("ApprovedConfiguredAllFirstTime2", true);
    }

    public Boolean isConfigured(String type, String configName) {
       return appContext.getBatterySamples().isRecorded(type, configName);
    }
    public void ensureConfigured(String type, String configName) {
        appContext.getBatterySamples().prune(appContext.getAlarmScheduler().getLong(108));
        if (!appContext.getBatterySamples().isRecorded(type, configName)) {
            appContext.getBatterySamples().addRecord(type, configName);
        }
    }

    public void unconfigureNetwork(String deviceId, String network) {
        unconfigureNetworkLogged(deviceId, network, false);
    }
    public void unconfigureNetworkLogged(String deviceId, String network, Boolean hasApproval) {
        if (appContext.getScanCache().isWifiEnabled()) {
            if (appContext.getBatterySamples().isRecorded("", network) || hasApproval) {
                if ((appContext.getScanCache().findConfiguredNetwork("", network)) != null) {
                    if (appContext.getScanCache().unconfigureNetwork("", network)) {
                        if (appContext.getScanCache().findConfiguredNetwork("", network) == null) {
                            Logger.log("APP Unconfigure (specific): " + network + ((deviceId.length() > 0) ? " (" + Logger.formatLabel(deviceId) + ")" : ""));
                            appContext.getBatterySamples().removeRecord("", network);
                        } else {
                            Logger.log("APP Unable to unconfigure (still configured): " + network + ((deviceId.length() > 0) ? " (" + Logger.formatLabel(deviceId) + ")" : ""));
                        }
                    } else {
                        Logger.log("APP Unable to unconfigure (failed): " + network + ((deviceId.length() > 0) ? " (" + Logger.formatLabel(deviceId) + ")" : ""));
                    }
                } else {
                    Logger.log("APP Unable to unconfigure (not configured in system): " + network + ((deviceId.length() > 0) ? " (" + Logger.formatLabel(deviceId) + ")" : ""));
                }
            } else {
                Logger.log("APP Unable to unconfigure (not recorded in db): " + network + ((deviceId.length() > 0) ? " (" + Logger.formatLabel(deviceId) + ")" : ""));
            }
        } else {
            Logger.log("APP Unable to unconfigure (wifi not enabled): " + network + ((deviceId.length() > 0) ? " (" + Logger.formatLabel(deviceId) + ")" : ""));

        }
    }
    public void unconfigureStale() {

        if (appContext.getScanCache().isWifiEnabled()) {
            ArrayList<ConfiguredEntry> entries = appContext.getBatterySamples().getRecords();
            for (ConfiguredEntry entry : entries) {

                // It's our current approved network, don't touch it
                if (appContext.getApprovalResult().getSsid().equalsIgnoreCase(entry.network)) {
                    continue;
                }

                // Don't mess with a network working on connected
                if (appContext.getScanCache().isConnected() && appContext.getScanCache().getConnectedSsid().equalsIgnoreCase(entry.network)) {
                    continue;
                }

                // Remove it from the system and drop the record once it's gone
                if (appContext.getScanCache().unconfigureNetwork("", entry.network)) {
                    if ((appContext.getScanCache().findConfiguredNetwork("", entry.network)) == null) {
                        Logger.log("APP Unconfigure (general): " + entry.network + ((entry.label.length() > 0) ? " (" + Logger.formatLabel(entry.label) + ")" : ""));
                        appContext.getBatterySamples().removeRecord("", entry.network);
                    }
                }
            }

            if (approvedFirstTime) {
                approvedFirstTime = false;
                appContext.getPreferences().putBoolean("ApprovedConfiguredAllFirstTime2", approvedFirstTime);
                appContext.getPreferences().commit();
                if (appContext.getCalendarStats().getVisiteds().size() > 0) {
                    Logger.log("APP Check to unconfigure all");
                    unconfigureAll(false);
                }
            }
        }
    }

    public void unconfigureAll(Boolean keepDefault) {
        if (appContext.getScanCache().isWifiEnabled()) {
            ArrayList<ApprovedNetwork> nets = appContext.getScanCache().getConfiguredNetworks();
            for (ApprovedNetwork net : nets) {

                // Don't mess with a network working on connected
                if (appContext.getScanCache().isConnected() && ((net.bssid.length() != 0 && appContext.getScanCache().getConnectedBssid().equalsIgnoreCase(net.bssid)) || appContext.getScanCache().getConnectedSsid().equalsIgnoreCase(net.ssid))) {
                    continue;
                }

                if (appContext.getCallStats().hasPreapproved("any", net.ssid, (double) 0, (double) 0, 0L)) {
                    if (appContext.getScanCache().unconfigureNetwork("", net.ssid)) {
                        Logger.log("APP Unconfigure (preapproved): " + net.ssid + ((net.bssid.length() > 0) ? " (" + Logger.formatLabel(net.bssid) + ")" : ""));
                        appContext.getBatterySamples().removeRecord("", net.ssid);
                    }
                    continue;
                }

                ArrayList<Trader> cons = appContext.getTraderStore().getTraders();
                for (Trader con : cons) {
                    if (con.ssid != null && con.ssid.length() > 0) {
                        if (!(con.name.toLowerCase().equals("default") && !keepDefault)) {
                            if (appContext.getScanCache().matchesPattern(con.ssid, net.ssid)) {
                                if (appContext.getScanCache().unconfigureNetwork("", net.ssid)) {
                                    Logger.log("APP Unconfigure (trader " + con.name + "): " + net.ssid + ((net.bssid.length() > 0) ? " (" + Logger.formatLabel(net.bssid) + ")" : ""));
                                    appContext.getBatterySamples().removeRecord("", net.ssid);
                                }
                            }
                        }
                    }
                }

            }
        }
    }
}
