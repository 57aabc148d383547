package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActionDispatcher implements CommandHandler {

    private AppManager services = null;

    public ActionDispatcher(AppManager services) {
        this.services = services;
    }

    @Override
    public Boolean handleCommand(Action connection, String action, JSONObject params) {
        try {
            if (action.equalsIgnoreCase("startscan")) {
                if (!services.getActionHandler().isExpired(connection, params)) {
                    if (services.getActionHandler().isWithinBounds(connection, params) && services.getActionHandler().isInWindow(connection, params)) {
                        Long d = params.optLong("dur", 30 * 60) * 1000;
                        Long r = params.optLong("fre", 60) * 1000;

                        services.getSyncScheduler().startRecording(d, r);
                    } else {
                        Logger.logInfo("Out of bounds action: " + action + " " + Logger.describe(connection.params));
                    }
                } else {
                    Logger.logInfo("Expire action: " + action + " " + Logger.describe(connection.params));
                }
                return true;
            } else if (action.equalsIgnoreCase("stopscan")) {
                services.getSyncScheduler().stopRecording();
                removeActionsNamed("startscan");
                return true;
            } else if (action.equalsIgnoreCase("startdatausage")) {
                if (!services.getActionHandler().isExpired(connection, params)) {
                    if (services.getActionHandler().isWithinBounds(connection, params) && services.getActionHandler().isInWindow(connection, params)) {
                        Long d = params.optLong("dur", 30 * 60) * 1000;
                        Long c = params.optLong("frc", services.getLocationCollector().getCoarseFrequency() / 1000) * 1000;
                        Long f = params.optLong("frf", services.getLocationCollector().getFineFrequency() / 1000) * 1000;
                        Boolean s = params.optBoolean("spe", false);

                        services.getLocationCollector().init(d, c, f, s);
                    } else {
                        Logger.logInfo("Out of bounds action: " + action + " " + Logger.describe(connection.params));
                    }
                } else {
                    Logger.logInfo("Expire action: " + action + " " + Logger.describe(connection.params));
                }
                return true;
            } else if (action.equalsIgnoreCase("stopdatausage")) {
                services.getLocationCollector().stopRecording();
                removeActionsNamed("startdatausage");
                return true;
            } else if (action.equalsIgnoreCase("startspeed")) {
                if (!services.getActionHandler().isExpired(connection, params)) {
                    if (services.getActionHandler().isWithinBounds(connection, params) && services.getActionHandler().isInWindow(connection, params)) {
                        Long d = params.optLong("dur", 30 * 60) * 1000;
                        Long r = params.optLong("fre", services.getAccountManager().getSpeedFrequency() / 1000) * 1000;

                        services.getAccountManager().startSpeedRecording(d, r);
                    } else {
                        Logger.logInfo("Out of bounds action: " + action + " " + Logger.describe(connection.params));
                    }
                } else {
                    Logger.logInfo("Expire action: " + action + " " + Logger.describe(connection.params));
                }
                return true;
            } else if (action.equalsIgnoreCase("stopspeed")) {
                services.getAccountManager().stopSpeedRecording();
                removeActionsNamed("startspeed");
                return true;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        return false;
    }

    private void removeActionsNamed(String action) {
        ArrayList<Action> actions = services.getLocationSamples().getActions();

        for (Action temp : actions) {
            if (temp.type.equalsIgnoreCase(action)) {
                services.getLocationSamples().remove(temp.actionId);
            }
        }
    }

}
