/*
 * Keeps eleven blacklist values in memory and mirrors them to the manager's preferences under
 * fixed keys. Limits travel as BlaStats objects. parseLimitsString and parseLimits fill them from
 * JSON, and mergeServerLimits or mergeLocalLimits fill them from a Trader or a Variant's
 * secondaryConfig. saveLimits then copies a BlaStats into the fields, writes every key and
 * commits, and loadFromStore reads those keys back later. Zero means unset throughout: the merges
 * treat it as absent, and each getter replaces it with a value from the manager's alarm scheduler.
 */
package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

public class BlacklistSettings
{
    /**
     * Static, so every instance shares one manager and each constructor call replaces it for all
     * existing instances; every method below goes through it.
     */
    private static AppManager manager = null;
    /**
     * Each value starts at zero, which the getters treat as unset; the field then holds whatever
     * loadFromStore, resetStrikes or saveLimits last assigned.
     */
    private Long failedAssociationStrikes = 0L;
    private Long notApproveStrikes = 0L;
    private Long shortStrikes = 0L;
    private Long noInternetStrikes = 0L;
    private Long slowInternetStrikes = 0L;
    private Long poorConnectionStrikes = 0L;
    private Long interventionLongStrikes = 0L;
    private Long interventionShortStrikes = 0L;
    private Long captiveBssidStrikes = 0L;
    private Long captiveSsidStrikes = 0L;
    private Long invalidSslCertStrikes = 0L;

    public BlacklistSettings(AppManager inManager) {
        manager = inManager;
    }

    /**
     * Each key is read with the field's current value as the default, so a key that was never
     * written leaves its field unchanged, which is zero on a fresh instance.
     */
    public void loadFromStore() {
        this.failedAssociationStrikes = manager.getPreferences().getLong("TransactionsBlacklistStrikeFailedAssociation", this.failedAssociationStrikes);
        this.notApproveStrikes = manager.getPreferences().getLong("TransactionsBlacklistStrikeNotApprove", this.notApproveStrikes);
        // These keys must match the ones written in resetStrikes and saveLimits exactly; some
        // contain "Strike" and some do not, so they cannot be built from one pattern.
        this.shortStrikes = manager. getPreferences().getLong("TransactionsBlacklistStrikeShort", this.shortStrikes);
        this.noInternetStrikes = manager. getPreferences().getLong("TransactionsBlacklistNoInternet", this.noInternetStrikes);
        this.slowInternetStrikes = manager. getPreferences().getLong("TransactionsBlacklistSlowInternet", this.slowInternetStrikes);
        this.poorConnectionStrikes = manager. getPreferences().getLong("TransactionsBlacklistPoorConnection", this.poorConnectionStrikes);
        this.interventionLongStrikes = manager. getPreferences().getLong("TransactionsBlacklistUserInterventionRepeatedLong", this.interventionLongStrikes);
        this.interventionShortStrikes = manager. getPreferences().getLong("TransactionsBlacklistUserInterventionRepeatedShort", this.interventionShortStrikes);
        this.captiveBssidStrikes = manager. getPreferences().getLong("TransactionsBlacklistCaptiveBssid", this.captiveBssidStrikes);
        this.captiveSsidStrikes = manager. getPreferences().getLong("TransactionsBlacklistCaptiveSsid", this.captiveSsidStrikes);
        this.invalidSslCertStrikes = manager. getPreferences().getLong("TransactionsBlacklistInvalidSslCert", this.invalidSslCertStrikes);
    }

    /**
     * Zeroes memory first and then writes the same zeros, so both copies agree afterwards and
     * every getter falls back to its scheduler default.
     */
    public void resetStrikes() {
        this.failedAssociationStrikes = 0L;
        this.notApproveStrikes = 0L;
        this.shortStrikes = 0L;
        this.noInternetStrikes = 0L;
        this.slowInternetStrikes = 0L;
        this.poorConnectionStrikes = 0L;
        this.interventionLongStrikes = 0L;
        this.interventionShortStrikes = 0L;
        this.captiveBssidStrikes = 0L;
        this.captiveSsidStrikes = 0L;
        this.invalidSslCertStrikes = 0L;

        manager.getPreferences().putLong("TransactionsBlacklistStrikeFailedAssociation", this.failedAssociationStrikes);
        manager.getPreferences().putLong("TransactionsBlacklistStrikeNotApprove", this.notApproveStrikes);
        manager. getPreferences().putLong("TransactionsBlacklistStrikeShort", this.shortStrikes);
        manager. getPreferences().putLong("TransactionsBlacklistNoInternet", this.noInternetStrikes);
        manager. getPreferences().putLong("TransactionsBlacklistSlowInternet", this.slowInternetStrikes);
        manager. getPreferences().putLong("TransactionsBlacklistPoorConnection", this.poorConnectionStrikes);
        manager. getPreferences().putLong("TransactionsBlacklistUserInterventionRepeatedLong", this.interventionLongStrikes);
        manager. getPreferences().putLong("TransactionsBlacklistUserInterventionRepeatedShort", this.interventionShortStrikes);
        manager. getPreferences().putLong("TransactionsBlacklistCaptiveBssid", this.captiveBssidStrikes);
        manager. getPreferences().putLong("TransactionsBlacklistCaptiveSsid", this.captiveSsidStrikes);
        manager. getPreferences().putLong("TransactionsBlacklistInvalidSslCert", this.invalidSslCertStrikes);

        // A single commit follows all eleven puts, the same sequence saveLimits uses.
        manager.getPreferences().commit();
    }

    // Keeps the larger of each non-zero limit
    public BlaStats mergeServerLimits(BlaStats current, Trader otherTrader) {
        // A null trader returns current untouched. The passed object is changed in place and
        // returned, so several merges can be chained on one instance. current must not be null,
        // and a non-null trader needs non-null blaStats. Example for one field: current 0 and
        // trader 5 gives 5; current 3 and trader 5 gives 5; current 8 and trader 5 stays 8; trader
        // 0 never changes current.
        if (otherTrader != null) {
            if (otherTrader.blaStats.failedAssociation != 0) {
                if ((current.failedAssociation == 0) || (current.failedAssociation < otherTrader.blaStats.failedAssociation))
                    current.failedAssociation = otherTrader.blaStats.failedAssociation;
            }

            if (otherTrader.blaStats.notApproved != 0) {
                if ((current.notApproved == 0) || (current.notApproved < otherTrader.blaStats.notApproved))
                    current.notApproved = otherTrader.blaStats.notApproved;
            }

            if (otherTrader.blaStats.shortConnection != 0) {
                if ((current.shortConnection == 0) || (current.shortConnection < otherTrader.blaStats.shortConnection))
                    current.shortConnection = otherTrader.blaStats.shortConnection;
            }

            if (otherTrader.blaStats.noInternet != 0) {
                if ((current.noInternet == 0) || (current.noInternet < otherTrader.blaStats.noInternet))
                    current.noInternet = otherTrader.blaStats.noInternet;
            }

            if (otherTrader.blaStats.slowInternet != 0) {
                if ((current.slowInternet == 0) || (current.slowInternet < otherTrader.blaStats.slowInternet))
                    current.slowInternet = otherTrader.blaStats.slowInternet;
            }

            if (otherTrader.blaStats.poorConnection != 0) {
                if ((current.poorConnection == 0) || (current.poorConnection < otherTrader.blaStats.poorConnection))
                    current.poorConnection = otherTrader.blaStats.poorConnection;
            }

            if (otherTrader.blaStats.interventionLong != 0) {
                if ((current.interventionLong == 0) || (current.interventionLong < otherTrader.blaStats.interventionLong))
                    current.interventionLong = otherTrader.blaStats.interventionLong;
            }

            if (otherTrader.blaStats.interventionShort != 0) {
                if ((current.interventionShort == 0) || (current.interventionShort < otherTrader.blaStats.interventionShort))
                    current.interventionShort = otherTrader.blaStats.interventionShort;
            }

            if (otherTrader.blaStats.captiveBssid != 0) {
                if ((current.captiveBssid == 0) || (current.captiveBssid < otherTrader.blaStats.captiveBssid))
                    current.captiveBssid = otherTrader.blaStats.captiveBssid;
            }

            if (otherTrader.blaStats.captiveSsid != 0) {
                if ((current.captiveSsid == 0) || (current.captiveSsid < otherTrader.blaStats.captiveSsid))
                    current.captiveSsid = otherTrader.blaStats.captiveSsid;
            }

            if (otherTrader.blaStats.invalidSslCert != 0) {
                if ((current.invalidSslCert == 0) || (current.invalidSslCert < otherTrader.blaStats.invalidSslCert))
                    current.invalidSslCert = otherTrader.blaStats.invalidSslCert;
            }
        }

        return current;
    }

    /**
     * Applies the same larger-non-zero rule as mergeServerLimits, but reads
     * variant.secondaryConfig; a null variant returns current unchanged. A zero source is skipped
     * and a zero current is always replaced, so zero means unset on both sides. For example,
     * current 0 and config 0 stays 0, and the getter later falls back to its scheduler default.
     */
    public BlaStats mergeLocalLimits(BlaStats current, Variant variant) {
        if (variant != null)
        {
            if (variant.secondaryConfig.failedAssociation != 0) {
                if ((current.failedAssociation == 0) || (current.failedAssociation < variant.secondaryConfig.failedAssociation))
                    current.failedAssociation = variant.secondaryConfig.failedAssociation;
            }

            if (variant.secondaryConfig.notApproved != 0) {
                if ((current.notApproved == 0) || (current.notApproved < variant.secondaryConfig.notApproved))
                    current.notApproved = variant.secondaryConfig.notApproved;
            }

            if (variant.secondaryConfig.shortConnection != 0) {
                if ((current.shortConnection == 0) || (current.shortConnection < variant.secondaryConfig.shortConnection))
                    current.shortConnection = variant.secondaryConfig.shortConnection;
            }

            if (variant.secondaryConfig.noInternet != 0) {
                if ((current.noInternet == 0) || (current.noInternet < variant.secondaryConfig.noInternet))
                    current.noInternet = variant.secondaryConfig.noInternet;
            }

            if (variant.secondaryConfig.slowInternet != 0) {
                if ((current.slowInternet == 0) || (current.slowInternet < variant.secondaryConfig.slowInternet))
                    current.slowInternet = variant.secondaryConfig.slowInternet;
            }

            if (variant.secondaryConfig.poorConnection != 0) {
                if ((current.poorConnection == 0) || (current.poorConnection < variant.secondaryConfig.poorConnection))
                    current.poorConnection = variant.secondaryConfig.poorConnection;
            }

            if (variant.secondaryConfig.interventionLong != 0) {
                if ((current.interventionLong == 0) || (current.interventionLong < variant.secondaryConfig.interventionLong))
                    current.interventionLong = variant.secondaryConfig.interventionLong;
            }

            if (variant.secondaryConfig.interventionShort != 0) {
                if ((current.interventionShort == 0) || (current.interventionShort < variant.secondaryConfig.interventionShort))
                    current.interventionShort = variant.secondaryConfig.interventionShort;
            }

            if (variant.secondaryConfig.captiveBssid != 0) {
                if ((current.captiveBssid == 0) || (current.captiveBssid < variant.secondaryConfig.captiveBssid))
                    current.captiveBssid = variant.secondaryConfig.captiveBssid;
            }

            if (variant.secondaryConfig.captiveSsid != 0) {
                if ((current.captiveSsid == 0) || (current.captiveSsid < variant.secondaryConfig.captiveSsid))
                    current.captiveSsid = variant.secondaryConfig.captiveSsid;
            }

            if (variant.secondaryConfig.invalidSslCert != 0) {
                if ((current.invalidSslCert == 0) || (current.invalidSslCert < variant.secondaryConfig.invalidSslCert))
                    current.invalidSslCert = variant.secondaryConfig.invalidSslCert;
            }
        }

        return current;
    }

    /**
     * Returns current unchanged for an empty string, for text that is not valid JSON, and for a
     * null inData, because the exception from length() or from the JSONObject constructor is
     * swallowed by the catch. Otherwise parseLimits does the work and may update current in place.
     */
    public BlaStats parseLimitsString(BlaStats current, String inData) {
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
     * Only the nested "bla" object is read; a null obj or a missing "bla" returns current as is.
     * Each optLong uses the existing field as its fallback, so absent keys keep their value.
     * Present keys overwrite the field outright, with no larger-value or zero check as in the
     * merges. For example, {"bla":{"bfc":5}} sets only failedAssociation to 5 and leaves the other
     * ten fields alone.
     */
    public BlaStats parseLimits(BlaStats current, JSONObject obj) {
        if (obj != null) {
            try {
                JSONObject thisObj = obj.optJSONObject("bla");
                if (thisObj != null) {
                    current.failedAssociation = thisObj.optLong("bfc", current.failedAssociation);
                    current.notApproved = thisObj.optLong("bna", current.notApproved);
                    current.shortConnection = thisObj.optLong("bfu", current.shortConnection);
                    current.noInternet = thisObj.optLong("bni", current.noInternet);
                    current.slowInternet = thisObj.optLong("bsi", current.slowInternet);
                    current.poorConnection = thisObj.optLong("bpc", current.poorConnection);
                    current.interventionLong = thisObj.optLong("bub", current.interventionLong);
                    current.interventionShort = thisObj.optLong("bus", current.interventionShort);
                    current.captiveBssid = thisObj.optLong("bca", current.captiveBssid);
                    current.captiveSsid = thisObj.optLong("bcs", current.captiveSsid);
                    current.invalidSslCert = thisObj.optLong("bis", current.invalidSslCert);
                }
            } catch (Exception exception) {}
        }

        return current;
    }

    // A stored value of zero falls back to the configured default
    public Long getFailedAssociationStrikes() {
        // The fallback is fetched from the alarm scheduler on every call and never stored, so
        // setting a field back to zero brings the default back without any other step.
        return this.failedAssociationStrikes != 0 ? this.failedAssociationStrikes : manager.getAlarmScheduler().getLong(21);
    }

    public Long getNotApproveStrikes() {
        return this.notApproveStrikes != 0 ? this.notApproveStrikes : manager.getAlarmScheduler().getLong(22);
    }

    public Long getShortStrikes() {
        return this.shortStrikes != 0 ? this.shortStrikes : manager.getAlarmScheduler().getLong(23);
    }

    public Long getNoInternetStrikes() {
        return this.noInternetStrikes != 0 ? this.noInternetStrikes : manager.getAlarmScheduler().getLong(24);
    }

    public Long getSlowInternetStrikes() {
        return this.slowInternetStrikes != 0 ? this.slowInternetStrikes : manager.getAlarmScheduler().getLong(25);
    }

    public Long getPoorConnectionStrikes() {
        return this.poorConnectionStrikes != 0 ? this.poorConnectionStrikes : manager.getAlarmScheduler().getLong(26);
    }

    /**
     * Each getter has its own scheduler index, and the indices do not run on from the ones above,
     * so a new or copied getter needs its index checked rather than incremented.
     */
    public Long getInterventionLongStrikes() {
        return this.interventionLongStrikes != 0 ? this.interventionLongStrikes : manager.getAlarmScheduler().getLong(29);
    }

    public Long getInterventionShortStrikes() {
        return this.interventionShortStrikes != 0 ? this.interventionShortStrikes : manager.getAlarmScheduler().getLong(30);
    }

    public Long getCaptiveBssidStrikes() {
        return this.captiveBssidStrikes != 0 ? this.captiveBssidStrikes : manager.getAlarmScheduler().getLong(31);
    }

    public Long getCaptiveSsidStrikes() {
        return this.captiveSsidStrikes != 0 ? this.captiveSsidStrikes : manager.getAlarmScheduler().getLong(32);
    }

    public Long getInvalidSslCertStrikes() {
        return this.invalidSslCertStrikes != 0 ? this.invalidSslCertStrikes : manager.getAlarmScheduler().getLong(33);
    }

    /**
     * Builds limits from the variant alone. A fresh BlaStats from the calendar samples is merged
     * with secondaryConfig and saved, so all eleven stored values are overwritten, and values
     * saved earlier from server limits are not combined in. A null variant leaves memory and store
     * untouched.
     */
    public void refreshFromLimits(Variant variant) {
        if (variant != null)
        {
            BlaStats merger = manager.getCalendarSamples().newBlaStats();
            // The return value is the same merger object, so it is not needed here.
            mergeLocalLimits(merger, variant);
            saveLimits(merger);
        }
    }

    /**
     * Copies every field, zeros included, so a zero in inStats clears a stored limit and the
     * matching getter reverts to its scheduler default.
     */
    public void saveLimits(BlaStats inStats) {
        this.failedAssociationStrikes = inStats.failedAssociation;
        this.notApproveStrikes = inStats.notApproved;
        this.shortStrikes = inStats.shortConnection;
        this.noInternetStrikes = inStats.noInternet;
        this.slowInternetStrikes = inStats.slowInternet;
        this.poorConnectionStrikes = inStats.poorConnection;
        this.interventionLongStrikes = inStats.interventionLong;
        this.interventionShortStrikes = inStats.interventionShort;
        this.captiveBssidStrikes = inStats.captiveBssid;
        this.captiveSsidStrikes = inStats.captiveSsid;
        this.invalidSslCertStrikes = inStats.invalidSslCert;

        manager.getPreferences().putLong("TransactionsBlacklistStrikeFailedAssociation", this.failedAssociationStrikes);
        manager.getPreferences().putLong("TransactionsBlacklistStrikeNotApprove", this.notApproveStrikes);
        manager. getPreferences().putLong("TransactionsBlacklistStrikeShort", this.shortStrikes);
        manager. getPreferences().putLong("TransactionsBlacklistNoInternet", this.noInternetStrikes);
        manager. getPreferences().putLong("TransactionsBlacklistSlowInternet", this.slowInternetStrikes);
        manager. getPreferences().putLong("TransactionsBlacklistPoorConnection", this.poorConnectionStrikes);
        manager. getPreferences().putLong("TransactionsBlacklistUserInterventionRepeatedLong", this.interventionLongStrikes);
        manager. getPreferences().putLong("TransactionsBlacklistUserInterventionRepeatedShort", this.interventionShortStrikes);
        manager. getPreferences().putLong("TransactionsBlacklistCaptiveBssid", this.captiveBssidStrikes);
        manager. getPreferences().putLong("TransactionsBlacklistCaptiveSsid", this.captiveSsidStrikes);
        manager. getPreferences().putLong("TransactionsBlacklistInvalidSslCert", this.invalidSslCertStrikes);

        // The commit comes before the log line, so the logged values have already been written.
        manager.getPreferences().commit();

        // Prints the raw fields through FormatUtil.formatTimeSpan rather than the getter results,
        // so an unset value shows as zero, not as the scheduler default.
        Logger.log("Blacklist: strike association " + FormatUtil.formatTimeSpan(this.failedAssociationStrikes) + ", strike not approved " + FormatUtil.formatTimeSpan(this.notApproveStrikes) + ", strike short " + FormatUtil.formatTimeSpan(this.shortStrikes) + ", no internet " + FormatUtil.formatTimeSpan(this.noInternetStrikes) + ", slow " + FormatUtil.formatTimeSpan(this.slowInternetStrikes) + ", poor " + FormatUtil.formatTimeSpan(this.poorConnectionStrikes) + ", intervene long " + FormatUtil.formatTimeSpan(this.interventionLongStrikes) + ", intervene short " + FormatUtil.formatTimeSpan(this.interventionShortStrikes) + ", captive bssid " + FormatUtil.formatTimeSpan(this.captiveBssidStrikes) + ", captive ssid " + FormatUtil.formatTimeSpan(this.captiveSsidStrikes) + ", ssl " + FormatUtil.formatTimeSpan(this.invalidSslCertStrikes));
    }
}
