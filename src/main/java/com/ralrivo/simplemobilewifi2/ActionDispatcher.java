package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActionDispatcher implements CommandHandler {

    private AppContext services = null;

    public ActionDispatcher(AppContext services) {
        this.services = services;
    }

    @Override
    public Boolean handleCommand(Connection connection, String action, JSONObject params) {
        try {
            if (action.equalsIgnoreCase("startscan")) {
                if (!services.getNetworkScanner().isExpired(connection, params)) {
                    if (services.getNetworkScanner().isWithinBounds(connection, params) && services.getNetworkScanner().isInWindow(connection, params)) {
                        Long d = params.optLong("dur", 30 * 60) * 1000;
                        Long r = params.optLong("fre", 60) * 1000;

                        services.getSyncScheduler().startScan(d, r);
                    } else {
                        Logger.logInfo("Out of bounds action: " + action + " " + Logger.describe(connection.params));
                    }
                } else {
                    Logger.logInfo("Expire action: " + action + " " + Logger.describe(connection.params));
                }
                return true;
            } else if (action.equalsIgnoreCase("stopscan")) {
                services.getSyncScheduler().stopScan();
                removeActionsNamed("startscan");
                return true;
            } else if (action.equalsIgnoreCase("startdatausage")) {
                if (!services.getNetworkScanner().isExpired(connection, params)) {
                    if (services.getNetworkScanner().isWithinBounds(connection, params) && services.getNetworkScanner().isInWindow(connection, params)) {
                        Long d = params.optLong("dur", 30 * 60) * 1000;
                        Long c = params.optLong("frc", services.getLocationCollector().getCoarseInterval() / 1000) * 1000;
                        Long f = params.optLong("frf", services.getLocationCollector().getFineInterval() / 1000) * 1000;
                        Boolean s = params.optBoolean("spe", false);

                        services.getLocationCollector().startDataUsage(d, c, f, s);
                    } else {
                        Logger.logInfo("Out of bounds action: " + action + " " + Logger.describe(connection.params));
                    }
                } else {
                    Logger.logInfo("Expire action: " + action + " " + Logger.describe(connection.params));
                }
                return true;
            } else if (action.equalsIgnoreCase("stopdatausage")) {
                services.getLocationCollector().stopDataUsage();
                removeActionsNamed("startdatausage");
                return true;
            } else if (action.equalsIgnoreCase("startspeed")) {
                if (!services.getNetworkScanner().isExpired(connection, params)) {
                    if (services.getNetworkScanner().isWithinBounds(connection, params) && services.getNetworkScanner().isInWindow(connection, params)) {
                        Long d = params.optLong("dur", 30 * 60) * 1000;
                        Long r = params.optLong("fre", services.getAccountManager().getSpeedInterval() / 1000) * 1000;

                        services.getAccountManager().startSpeed(d, r);
                    } else {
                        Logger.logInfo("Out of bounds action: " + action + " " + Logger.describe(connection.params));
                    }
                } else {
                    Logger.logInfo("Expire action: " + action + " " + Logger.describe(connection.params));
                }
                return true;
            } else if (action.equalsIgnoreCase("stopspeed")) {
                services.getAccountManager().stopSpeed();
                removeActionsNamed("startspeed");
                return true;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        return false;
    }

    private void removeActionsNamed(String action) {
        ArrayList<Connection> actions = services.getLocationSamples().getActions();

        for (Connection temp : actions) {
            if (temp.action.equalsIgnoreCase(action)) {
                services.getLocationSamples().remove(temp.actionId);
            }
        }
    }

}
