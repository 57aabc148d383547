/*
 * Keeps seven disconnect thresholds in memory and in the manager's preferences: signal, encoding
 * (stored as speed), latency, loss, download and upload capacity, and a no-internet flag. Limits
 * travel as DisStats. They are merged from a Trader or from a Variant's primaryConfig, or parsed
 * from a "dis" JSON object. saveLimits copies them into the fields, writes each key and commits,
 * and loadFromStore reads them back. Numeric thresholds use zero to mean unset; the flag uses
 * null.
 */
package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

public class DisconnectSettings
{
    /**
     * Static, so all instances share the manager from the most recent constructor call.
     */
    private static AppManager manager = null;

    private Integer rssi = 0;
    private Integer speed = 0;
    private Integer latency = 0;
    private Integer loss = 0;
    private Long capacityBps = 0L;
    private Long uploadCapacityBps = 0L;
    /**
     * Three states: null means unset, which differs from an explicit false.
     */
    private Boolean noInternet = null;

    public DisconnectSettings(AppManager inManager) {
        manager = inManager;
    }

    /**
     * Each read uses the current field as its default, so keys that were never written keep the
     * in-memory values.
     */
    public void loadFromStore() {
        this.rssi = manager. getPreferences().getInt("TransactionsDisconnectRssi", this.rssi);
        this.speed = manager. getPreferences().getInt("TransactionsDisconnectSpeed", this.speed);
        this.latency = manager. getPreferences().getInt("TransactionsDisconnectLatency", this.latency);
        this.loss = manager. getPreferences().getInt("TransactionsDisconnectLoss", this.loss);
        this.capacityBps = manager. getPreferences().getLong("TransactionsDisconnectCapacityBps", this.capacityBps);
        this.uploadCapacityBps = manager. getPreferences().getLong("TransactionsDisconnectUploadCapacityBps", this.uploadCapacityBps);
        this.noInternet = manager. getPreferences().getBoolean("TransactionsDisconnectNoInternet", this.noInternet);
    }

    /**
     * Numbers return to zero but the flag returns to null, not false, so after the commit the flag
     * counts as unset rather than disabled.
     */
    public void resetValues() {
        this.rssi = 0;
        this.speed = 0;
        this.latency = 0;
        this.loss = 0;
        this.capacityBps = 0L;
        this.uploadCapacityBps = 0L;
        this.noInternet = null;

        manager. getPreferences().putInt("TransactionsDisconnectRssi", this.rssi);
        manager. getPreferences().putInt("TransactionsDisconnectSpeed", this.speed);
        manager. getPreferences().putInt("TransactionsDisconnectLatency", this.latency);
        manager. getPreferences().putInt("TransactionsDisconnectLoss", this.loss);
        manager. getPreferences().putLong("TransactionsDisconnectCapacityBps", this.capacityBps);
        manager. getPreferences().putLong("TransactionsDisconnectUploadCapacityBps", this.uploadCapacityBps);
        manager. getPreferences().putBoolean("TransactionsDisconnectNoInternet", this.noInternet);

        manager.getPreferences().commit();
    }

    // Signal, encoding and throughput keep the larger limit; latency and loss keep the smaller one
    public DisStats mergeServerLimits(DisStats current, Trader otherTrader) {
        // A null trader leaves current unchanged, and the same object is returned. Example:
        // current latency 300 and trader 200 gives 200, because the smaller latency limit wins.
        // Current rssi -80 and trader -70 gives -70, the larger value. A zero on the trader side
        // never changes a field.
        if (otherTrader != null)
        {
            if (otherTrader.disStats.disRssi != 0) {
                if ((current.disRssi == 0) || (current.disRssi < otherTrader.disStats.disRssi))
                    current.disRssi = otherTrader.disStats.disRssi;
            }

            if (otherTrader.disStats.disEncoding != 0) {
                if ((current.disEncoding == 0) || (current.disEncoding < otherTrader.disStats.disEncoding))
                    current.disEncoding = otherTrader.disStats.disEncoding;
            }

            if (otherTrader.disStats.disLatency != 0) {
                if ((current.disLatency == 0) || (current.disLatency > otherTrader.disStats.disLatency))
                    current.disLatency = otherTrader.disStats.disLatency;
            }

            if (otherTrader.disStats.disLoss != 0) {
                if ((current.disLoss == 0) || (current.disLoss > otherTrader.disStats.disLoss))
                    current.disLoss = otherTrader.disStats.disLoss;
            }

            if (otherTrader.disStats.disThroughput != 0) {
                if ((current.disThroughput == 0) || (current.disThroughput < otherTrader.disStats.disThroughput))
                    current.disThroughput = otherTrader.disStats.disThroughput;
            }

            if (otherTrader.disStats.disUploadThroughput != 0) {
                if ((current.disUploadThroughput == 0) || (current.disUploadThroughput < otherTrader.disStats.disUploadThroughput))
                    current.disUploadThroughput = otherTrader.disStats.disUploadThroughput;
            }

            // Any non-null trader flag replaces a null or false current, and a true current is
            // kept. Current false and trader true gives true; current true and trader false stays
            // true; current null and trader false gives false.
            if (otherTrader.disStats.disNoInternet != null) {
                if ((current.disNoInternet == null) || (!current.disNoInternet))
                    current.disNoInternet = otherTrader.disStats.disNoInternet;
            }
        }

        return current;
    }

    /**
     * Uses the same per-field rules as mergeServerLimits, but reads variant.primaryConfig; a null
     * variant returns current unchanged.
     */
    public DisStats mergeLocalLimits(DisStats current, Variant variant) {
        if (variant != null)
        {
            if (variant.primaryConfig.disRssi != 0) {
                if ((current.disRssi == 0) || (current.disRssi < variant.primaryConfig.disRssi))
                    current.disRssi = variant.primaryConfig.disRssi;
            }

            if (variant.primaryConfig.disEncoding != 0) {
                if ((current.disEncoding == 0) || (current.disEncoding < variant.primaryConfig.disEncoding))
                    current.disEncoding = variant.primaryConfig.disEncoding;
            }

            if (variant.primaryConfig.disLatency != 0) {
                if ((current.disLatency == 0) || (current.disLatency > variant.primaryConfig.disLatency))
                    current.disLatency = variant.primaryConfig.disLatency;
            }

            if (variant.primaryConfig.disLoss != 0) {
                if ((current.disLoss == 0) || (current.disLoss > variant.primaryConfig.disLoss))
                    current.disLoss = variant.primaryConfig.disLoss;
            }

            if (variant.primaryConfig.disThroughput != 0) {
                if ((current.disThroughput == 0) || (current.disThroughput < variant.primaryConfig.disThroughput))
                    current.disThroughput = variant.primaryConfig.disThroughput;
            }

            if (variant.primaryConfig.disUploadThroughput != 0) {
                if ((current.disUploadThroughput == 0) || (current.disUploadThroughput < variant.primaryConfig.disUploadThroughput))
                    current.disUploadThroughput = variant.primaryConfig.disUploadThroughput;
            }

            if (variant.primaryConfig.disNoInternet != null) {
                if ((current.disNoInternet == null) || (!current.disNoInternet))
                    current.disNoInternet = variant.primaryConfig.disNoInternet;
            }
        }

        return current;
    }

    /**
     * Returns current unchanged for an empty, null or unparseable string, because every exception
     * is caught here. Otherwise parseLimits updates current in place.
     */
    public DisStats parseLimitsString(DisStats current, String inData) {
        try {
            if (inData.length() > 0)
            {
                JSONObject obj;
                obj = new JSONObject(inData);

                return parseLimits(current, obj);
            }
        } catch (Exception exception) {}
        return current;
    }

    /**
     * Reads the nested "dis" object. Signal, encoding, latency and loss are read as ints and the
     * two throughputs as longs, each falling back to its current value. Present keys overwrite the
     * field with no min or max rule.
     */
    public DisStats parseLimits(DisStats current, JSONObject obj) {
        if (obj != null) {
            try {
                JSONObject thisObj = obj.optJSONObject("dis");
                if (thisObj != null) {
                    current.disRssi = thisObj. optInt("dbm", current.disRssi);
                    current.disEncoding = thisObj. optInt("lin", current.disEncoding);
                    current.disLatency = thisObj. optInt("lat", current.disLatency);
                    current.disLoss = thisObj. optInt("los", current.disLoss);
                    current.disThroughput = thisObj. optLong("thr", current.disThroughput);
                    current.disUploadThroughput = thisObj. optLong("thu", current.disUploadThroughput);
                    // The flag changes only when "noi" exists, so a missing key keeps its previous
                    // value, null included. The fallback of true applies when the value is present
                    // but is neither a boolean nor a boolean string.
                    if (thisObj. has("noi")) {
                        current.disNoInternet = thisObj. optBoolean("noi", true);
                    }
                }
            } catch (Exception exception) {}
        }

        return current;
    }

    // A stored value of zero falls back to the configured default
    public Integer getRssi() {
        // Each default is fetched from the alarm scheduler on every call: ints for signal,
        // encoding, latency and loss, longs for the two capacities.
        return this.rssi != 0 ? this.rssi : manager.getAlarmScheduler().getInt(6);
    }

    public Integer getSpeed() {
        return this.speed != 0 ? this.speed : manager.getAlarmScheduler().getInt(130);
    }

    public Integer getLatency() {
        return this.latency != 0 ? this.latency : manager.getAlarmScheduler().getInt(131);
    }

    public Integer getLoss() {
        return this.loss != 0 ? this.loss : manager.getAlarmScheduler().getInt(132);
    }

    public Long getCapacityBps() {
        return this.capacityBps != 0 ? this.capacityBps : manager.getAlarmScheduler().getLong(133);
    }

    public Long getUploadCapacityBps() {
        return this.uploadCapacityBps != 0 ? this.uploadCapacityBps : manager.getAlarmScheduler().getLong(171);
    }

    /**
     * Overwrites all seven stored values with a fresh DisStats merged only with primaryConfig, so
     * limits saved earlier are not combined in. A null variant changes nothing.
     */
    public void refreshFromLimits(Variant variant) {
        if (variant != null)
        {
            DisStats merger = manager.getCalendarSamples().newDisStats();
            mergeLocalLimits(merger, variant);
            saveLimits(merger);
        }
    }

    /**
     * Copies every value, zeros and a null flag included, so unset limits clear earlier stored
     * ones. disEncoding is stored in the speed field.
     */
    public void saveLimits(DisStats inStats) {
        this.rssi = inStats.disRssi;
        this.speed = inStats.disEncoding;
        this.latency = inStats.disLatency;
        this.loss = inStats.disLoss;
        this.capacityBps = inStats.disThroughput;
        this.uploadCapacityBps = inStats.disUploadThroughput;
        this.noInternet = inStats.disNoInternet;

        manager. getPreferences().putInt("TransactionsDisconnectRssi", this.rssi);
        manager. getPreferences().putInt("TransactionsDisconnectSpeed", this.speed);
        manager. getPreferences().putInt("TransactionsDisconnectLatency", this.latency);
        manager. getPreferences().putInt("TransactionsDisconnectLoss", this.loss);
        manager. getPreferences().putLong("TransactionsDisconnectCapacityBps", this.capacityBps);
        manager. getPreferences().putLong("TransactionsDisconnectUploadCapacityBps", this.uploadCapacityBps);
        manager. getPreferences().putBoolean("TransactionsDisconnectNoInternet", this.noInternet);

        manager.getPreferences().commit();

        // Logs the raw fields after the commit, printing a null flag as "null" and the capacities
        // as plain numbers followed by bps.
        Logger.log("Disconnect: wifi " + this.rssi.toString() + " dBm" + ", encoding " + this.speed.toString() + ", latency " + this.latency.toString() + ", loss " + this.loss.toString() + ", download " + this.capacityBps.toString() + " bps" + ", upload " + this.uploadCapacityBps.toString() + " bps" + ", no internet " + (this.noInternet == null ? "null" : this.noInternet.toString()));
    }
}
