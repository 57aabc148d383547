/*
 * Background task started by EditSaveClickListener. Given a fresh enough location fix, it looks up
 * an address name and writes it as the notes of the preapproved record saved under saveId, reusing
 * the password the listener stored. It reads the location state through the listener's activity
 * and marks the activity changed once it has written.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class HotspotAddressTask extends AsyncTask<Void, Void, Void> {

    private final EditSaveClickListener listener;
    private final Long saveId;
    private final String password;

    HotspotAddressTask(EditSaveClickListener listener, Long saveId, String password) {
        this.listener = listener;
        this.saveId = saveId;
        this.password = password;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Tracking starts before the try and untracking follows the catch, so the monitor releases
        // the task even when the work throws.
        AsyncTaskMonitor.trackTask(this, "ConnectAddress");
        try {
            listener.activity.refreshLocation();
            // The task proceeds only if at least one coordinate is nonzero and lastUpdateTime is
            // at most locationThreshold.
            if ((listener.activity.latitude != 0 || listener.activity.longitude != 0) && listener.activity.lastUpdateTime <= listener.activity.locationThreshold) {
                String r = SpotWiFi.app.getPerformanceMonitor().getAddressName(listener.activity.latitude, listener.activity.longitude);
                // An empty lookup result falls back to lastDataUsed.
                if (r.length() == 0) {
                    r = listener.activity.lastDataUsed;
                }
                Logger.info(">>> Get address from location " + Logger.mask(listener.activity.latitude.toString() + "," + listener.activity.longitude.toString() + " " + listener.activity.lastUpdateTime.toString() + "m") + ": " + r.replace("\n", " "));
                ConnectionInfo priority = SpotWiFi.app.getCallStats().getPreapprovedById(saveId);
                if (priority != null) {
                    SpotWiFi.app.getCallStats().addPreapprovedWithBssids(priority.priority, priority.title, r, priority.address, priority.enabled, priority.tagList, priority.ssidFilter, password,
                            SpotWiFi.app.getDataProvider().decryptString(priority.cellFilter),
                            priority.latitude, priority.longitude, priority.startTime, 0L, priority.signalLevel, priority.endOffset, priority.minDuration,
                            priority.maxDuration,
                            priority.interval, priority.minDistance, priority.notes, priority.createdAt, priority.maxDistance, priority.extra, priority.maxBytes, priority.usedTime, priority.startOffset, true);
                }
                listener.activity.markChanged(true);
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
        AsyncTaskMonitor.untrackTask(this);
        return null;
    }

}
