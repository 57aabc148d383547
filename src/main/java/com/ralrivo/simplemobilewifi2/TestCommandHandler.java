/*
 * Handles three test commands, matched on the message text with case ignored. starttest begins
 * event recording with flags from the JSON data, stoptest ends it, and testspeed launches a speed
 * test task. The method returns true when one of these is recognised and false otherwise.
 */
package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

public class TestCommandHandler implements CommandHandler {

    AppManager controller = null;

    public TestCommandHandler(AppManager cont) {
        this.controller = cont;
    }

    @Override
    public Boolean handleCommand(Action action, String message, JSONObject data) {
        try {
            // Each flag missing from data defaults to true, so an empty object turns on all five
            // recording options and alt mode.
            if (message.equalsIgnoreCase("starttest")) {
                controller.getEventRecorder().startRecording(
                        data.optBoolean("scn", true),
                        data.optBoolean("scr", true),
                        data.optBoolean("rad", true),
                        data.optBoolean("bla", true),
                        data.optBoolean("sus", true));
                if (data.optBoolean("alt", true)) {
                    controller.getEventRecorder().enableAlt();
                } else {
                    controller.getEventRecorder().disableAlt();
                }
                return true;
            } else if (message.equalsIgnoreCase("stoptest")) {
                controller.getEventRecorder().stopRecording();
                // Stopping also turns alt mode off, whatever starttest set.
                controller.getEventRecorder().disableAlt();
                return true;
            } else if (message.equalsIgnoreCase("testspeed")) {
                // Missing fields fall back to dir 0, cnt 1, an empty url, dur 0, bps 0, min 3 and
                // rep 0.
                Integer dir = data.optInt("dir", 0);
                Integer cnt = data.optInt("cnt", 1);
                String url = data.optString("url", "");
                Long expectedSize = data.optLong("dur", 0);
                Long expectedSpeed = data.optLong("bps", 0);
                Long minimumTime = data.optLong("min", 3);
                Integer timeout = data.optInt("rep", 0);
                try {
                    SpeedTestTask task = new SpeedTestTask(this, dir, cnt, url, expectedSize, expectedSpeed, minimumTime, timeout);
                    task.execute(new Void[0]);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return true;
            }
        } catch (Exception ex) {
            // A null message, or null data for starttest or testspeed, throws and ends up here, so
            // the method returns false.
            Logger.logException(ex);
        }
        return false;
    }

}
