/*
 * Carries one set of values captured in the constructor to owner.sendPreapprovalRequests on an
 * AsyncTask background thread: location, time, signal, channel, connected and captive state, and
 * the neighbor list. The task is tracked by AsyncTaskMonitor while it runs. A Throwable from the
 * request is logged and swallowed, so untrackTask is still reached and the task returns null.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

import org.json.JSONArray;

class PreapprovedWifiTask extends AsyncTask<Void, Void, Void> {
    final Double latitude;
    final Double longitude;
    final Long time;
    final Integer rssi;
    final Integer channel;
    final Boolean connected;
    final Boolean captive;
    final PreapprovalManager owner;
    final JSONArray neighbors;

    PreapprovedWifiTask(PreapprovalManager parent, Double latitude, Double longitude, Long time, Integer rssi, Integer channel, Boolean connected, Boolean captive, JSONArray neighbors) {
        owner = parent;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.rssi = rssi;
        this.channel = channel;
        this.connected = connected;
        this.captive = captive;
        this.neighbors = neighbors;
    }

    protected Void doInBackground(Void... params) {
        AsyncTaskMonitor.trackTask(this, "RequestPreapprovedWifi");
        Logger.log("Start Request Preapproval Task");

        try {
            owner.sendPreapprovalRequests(latitude, longitude, time, rssi, channel, connected, captive, neighbors);
        } catch (Throwable e) {
            Logger.logException(e);
        }
        AsyncTaskMonitor.untrackTask(this);
        return null;
    }
}
