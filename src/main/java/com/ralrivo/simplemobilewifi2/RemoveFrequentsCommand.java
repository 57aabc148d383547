/*
 * Handles the removefrequents command, matched ignoring case, by asking the app's traffic stats to
 * remove frequents and returning true; any other name, or an exception, returns false.
 */
package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

public class RemoveFrequentsCommand implements CommandHandler {
    private AppManager app = null;

    public RemoveFrequentsCommand(AppManager application) {
        app = application;
    }

    @Override
    public Boolean handleCommand(Action connection, String commandName, JSONObject data) {
        try {
            if (commandName.equalsIgnoreCase("removefrequents")) {
                app.getTrafficStats().removeFrequents();
                return true;
            }
        }
        catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }
}
