/*
 * Provides signal thresholds. parseThreshold copies "dbm" from a nested "con" JSON object into an
 * RssiStats, and getThreshold chooses between two alarm scheduler values based on vehicle
 * detection.
 */
package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

public class SignalThresholdSettings
{
    private static AppManager manager = null;
    private Integer cachedThreshold = -100;

    public SignalThresholdSettings(AppManager inManager) {
        manager = inManager;
    }

    public void loadSettings() {
    }

    public void resetSettings() {
    }

    /**
     * Has no try block, unlike the other parsers. A null obj, a missing "con" or an absent "dbm"
     * keeps current.rssi.
     */
    public RssiStats parseThreshold(RssiStats current, JSONObject obj) {
        if (obj != null) {
            JSONObject thisObj = obj.optJSONObject("con");
            if (thisObj != null) {
                current.rssi = thisObj.optInt("dbm", current.rssi);
            }
        }

        return current;
    }

    /**
     * Scheduler index 7 is used only while vehicle detection exists and is enabled or updating.
     * Otherwise, or if that check throws, index 5 is returned.
     */
    public Integer getThreshold() {
        try {
            if ((manager.getVehicleDetection() != null) && ((manager.getVehicleDetection().isEnabled()) || (manager.getVehicleDetection().isUpdating()))) {
                return manager.getAlarmScheduler().getInt(7);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return manager.getAlarmScheduler().getInt(5);
    }

    public Integer getCachedThreshold() {
        return this.cachedThreshold;
    }
}
