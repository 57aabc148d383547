package com.ralrivo.simplemobilewifi2;

/**
 * The library's test mode and the server's test recording ("starttest"/"stoptest"): while either runs the
 * service works every 30 s, test events are shown to the user and the diagnostic pongs and alerts of other
 * apps are kept for the next pong
 */
public class EventRecorder {
    final AppManager app;

    private Boolean testMode = false;
    private Boolean recording = false;
    private Boolean alt = false;
    private Boolean scans = false;
    private Boolean screen = false;
    private Boolean radio = false;
    private Boolean blacklist = false;
    private Boolean suspend = false;
    private String message = "";

    public EventRecorder(AppManager app) {
        this.app = app;
        this.testMode = app.getPreferences().getBoolean("TestMode", false);
        this.recording = app.getPreferences().getBoolean("TestRecording", false);
        this.alt = app.getPreferences().getBoolean("TestAlt", false);
    }

    public void setTestFlags(Boolean scans, Boolean screen, Boolean radio, Boolean blacklist, Boolean suspend) {
        this.scans = scans;
        this.screen = screen;
        this.radio = radio;
        this.blacklist = blacklist;
        this.suspend = suspend;
        Logger.log("TEST Flags: scans " + scans.toString() + ", screen " + screen.toString() + ", radio " + radio.toString() + ", blacklist " + blacklist.toString() + ", suspend " + suspend.toString());
    }

    public void startTesting() {
        this.testMode = true;
        save();
        Logger.log("TEST Test mode on");
    }

    public void stopTesting() {
        this.testMode = false;
        save();
        Logger.log("TEST Test mode off");
    }

    public void clearTestData() {
        setTestFlags(false, false, false, false, false);
        this.message = "";
    }

    public void startRecording(Boolean scans, Boolean screen, Boolean radio, Boolean blacklist, Boolean suspend) {
        setTestFlags(scans, screen, radio, blacklist, suspend);
        this.recording = true;
        save();
        Logger.log("TEST Recording started");
    }

    public void stopRecording() {
        this.recording = false;
        save();
        Logger.log("TEST Recording stopped");
    }

    public void enableAlt() {
        this.alt = true;
        save();
    }

    public void disableAlt() {
        this.alt = false;
        save();
    }

    public Boolean isTestMode() {
        return this.testMode;
    }

    public Boolean isRecording() {
        return this.recording;
    }

    public Boolean isActive() {
        return this.testMode || this.recording;
    }

    public Boolean isNotificationEnabled() {
        return this.testMode || this.alt;
    }

    public void recordPong(String version, String from, String type, String message, String info) {
        record(version, from, type, message, info);
    }

    public void recordAlert(String version, String from, String type, String message, String info) {
        record(version, from, type, message, info);
    }

    public String getMessage() {
        return this.message;
    }

    // the log the user sends, with the summary of the transactions at its end
    public String getLogText() {
        return Logger.getLogText() + "\r\n" + this.app.getWifiDatabase().buildSummary();
    }

    private void record(String version, String from, String type, String message, String info) {
        if (!isActive()) return;
        this.message = type + " " + from + " " + version + ": " + message + " " + info;
        Logger.log("TEST Recorded " + this.message);
    }

    private void save() {
        this.app.getPreferences().putBoolean("TestMode", this.testMode);
        this.app.getPreferences().putBoolean("TestRecording", this.recording);
        this.app.getPreferences().putBoolean("TestAlt", this.alt);
        this.app.getPreferences().commit();
    }
}
