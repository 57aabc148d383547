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
        appContext.getBatterySamples().prune(appContext.getAlarmScheduler().getSetting(108));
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
                if ((appContext.getScanCache().findConfiguration("", network)) != null) {
                    if (appContext.getScanCache().removeConfiguration("", network)) {
                        if (appContext.getScanCache().findConfiguration("", network) == null) {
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
                if (appContext.getApprovalResult().getApprovedNetwork().equalsIgnoreCase(entry.network)) {
                    continue;
                }

                // Don't mess with a network working on connected
                if (appContext.getScanCache().isConnected() && appContext.getScanCache().getConnectedNetwork().equalsIgnoreCase(entry.network)) {
                    continue;
                }

                // Remove it from the system and drop the record once it's gone
                if (appContext.getScanCache().removeConfiguration("", entry.network)) {
                    if ((appContext.getScanCache().findConfiguration("", entry.network)) == null) {
                        Logger.log("APP Unconfigure (general): " + entry.network + ((entry.label.length() > 0) ? " (" + Logger.formatLabel(entry.label) + ")" : ""));
                        appContext.getBatterySamples().removeRecord("", entry.network);
                    }
                }
            }

            if (approvedFirstTime) {
                approvedFirstTime = false;
                appContext.getPreferences().putBoolean("ApprovedConfiguredAllFirstTime2", approvedFirstTime);
                appContext.getPreferences().commit();
                if (appContext.getCalendarStats().getEntries().size() > 0) {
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
                if (appContext.getScanCache().isConnected() && ((net.label.length() != 0 && appContext.getScanCache().getConnectedLabel().equalsIgnoreCase(net.label)) || appContext.getScanCache().getConnectedNetwork().equalsIgnoreCase(net.network))) {
                    continue;
                }

                if (appContext.getCallStats().isPreapproved("any", net.network, (double) 0, (double) 0, 0L)) {
                    if (appContext.getScanCache().removeConfiguration("", net.network)) {
                        Logger.log("APP Unconfigure (preapproved): " + net.network + ((net.label.length() > 0) ? " (" + Logger.formatLabel(net.label) + ")" : ""));
                        appContext.getBatterySamples().removeRecord("", net.network);
                    }
                    continue;
                }

                ArrayList<ConnectionInfo> cons = appContext.getApprovalManager().getTraders();
                for (ConnectionInfo con : cons) {
                    if (con.pattern != null && con.pattern.length() > 0) {
                        if (!(con.name.toLowerCase().equals("default") && !keepDefault)) {
                            if (appContext.getScanCache().matchesPattern(con.pattern, net.network)) {
                                if (appContext.getScanCache().removeConfiguration("", net.network)) {
                                    Logger.log("APP Unconfigure (trader " + con.name + "): " + net.network + ((net.label.length() > 0) ? " (" + Logger.formatLabel(net.label) + ")" : ""));
                                    appContext.getBatterySamples().removeRecord("", net.network);
                                }
                            }
                        }
                    }
                }

            }
        }
    }
}
