/*
 * Command handler for the command requestsignatures, matched in any letter case. It resets the
 * cache store's signatures timestamp to 0 and reports the command as handled; other commands, or
 * an exception, return false.
 */
package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

public class RequestSignaturesHandler implements CommandHandler {

    private AppManager app = null;

    public RequestSignaturesHandler(AppManager app) {
        this.app = app;
    }

    @Override
    public Boolean handleCommand(Action action, String command, JSONObject data) {
        try {
            if (command.equalsIgnoreCase("requestsignatures")) {
                app.getCacheStore().setSignaturesTimestamp(0L);
                return true;
            }

        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }
}
