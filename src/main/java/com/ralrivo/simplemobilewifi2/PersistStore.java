/*
 * Wraps one SharedPreferences file as the app's key-value store, with typed getters and putters,
 * optional encryption of string values and a debounced write path. Puts only stage changes in a
 * shared editor. commit() marks a save as pending and reposts commitRunnable 500 ms ahead on the
 * main looper, so a burst of commits ends in one apply. CommitRunnable then starts a CommitTask
 * that calls save(false), and any flushing read through getPrefs(true) applies pending edits
 * first. The constructor picks the file, upgrades stored data to version 2 and, in debug builds,
 * fills a static registry of key names.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class PersistStore {

    /**
     * These three are static, so every instance shares one application, preferences file and
     * editor, and each constructor call replaces them for all instances.
     */
    private static AppManager app = null;
    private static SharedPreferences prefs = null;
    private static SharedPreferences.Editor prefsEditor = null;
    /**
     * Static registry from key name to PersistEntry, shared across instances; in this class only
     * register adds to it, and registerPersists calls register only in debug builds.
     */
    protected static HashMap persists = new HashMap();
    /**
     * Bound to the main looper, so the delayed commitRunnable runs on the main thread whichever
     * thread called commit().
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private Long lastUpdated = 0L;
    /**
     * Set by save(true) and cleared by save(false); while it is true, flushing reads and the
     * commit tasks apply the editor's staged changes.
     */
    Boolean pending = false;
    /**
     * One fair permit: CommitRunnable takes it before starting a CommitTask, and the task hands it
     * back as its first step, so at most one task is waiting to run.
     */
    final Semaphore commitLock = new Semaphore(1, true);
    /**
     * Memo caches from plaintext to ciphertext and from ciphertext to plaintext, so repeated puts
     * or gets of the same value skip the cipher; nothing here removes entries.
     */
    private HashMap encryptedCache = new HashMap();
    private HashMap decryptedCache = new HashMap();

    /**
     * A single instance per store, so handler.removeCallbacks can find and cancel the copy posted
     * earlier.
     */
    Runnable commitRunnable = new CommitRunnable(this);

    public PersistStore(AppManager application, String databaseName) {
        try {

            app = application;

            // Mode 0 is Context.MODE_PRIVATE; a fresh editor is taken for each file opened,
            // because every put goes to prefsEditor.
            prefs = app.getAppContext().getSharedPreferences(databaseName, 0);

            prefsEditor = prefs.edit();

            // Read the stored version and identifiers to detect older data.
            Integer version = 0;
            String appToken = "";
            String gcmDeviceId = "";
            // Any failure here, such as a key stored with another type, is swallowed and leaves
            // the defaults of 0 and empty strings.
            try {
                version = getInt("PersistsVersion", 0);
                appToken = getString("AppToken", "");
                gcmDeviceId = getString("GCMDeviceId", "");
            }
            catch (Exception e) {
            }

            // Ends up naming the file actually in use; it is only read by the log line below.
            String packageName = databaseName;
            if (version == 0) {
                if (appToken.length() > 0 || gcmDeviceId.length() > 0) {
                    // Data exists without a version: treat it as version 1.
                    version = 1;
                }
                else {
                    // Nothing stored under this name: fall back to the ".bandwidthx" preferences file.
                    if (!packageName.equals("BandwidthX")) {
                        // Example: databaseName "Wifi" with no version and no identifiers switches
                        // to "Wifi" plus the suffix, and from then on every read and write uses
                        // that file, even when it is empty too.
                        packageName = packageName + ".bandwidthx";
                        prefs = app.getAppContext().getSharedPreferences(packageName, 0);

                        prefsEditor = prefs.edit();

                        // Only the version is read from the fallback file; if that is also 0, the
                        // store is initialized there as version 2.
                        try {
                            version = getInt("PersistsVersion", 0);
                        }
                        catch (Exception e) {
                        }
                    }
                }
            }

            Logger.info("DB Persists name " + packageName + ", version " + FormatUtil.intToString(version));

            // Worked cases: version 1 runs upgrade(1, 2); version 0 only logs; version 2 or higher
            // skips the block. In the first two cases the version 2 marker is staged and a commit
            // is scheduled, which applies about 500 ms later or at the next flushing read.
            if (version < 2) {
                if (version > 0) {
                    upgrade(version, 2);
                }
                else {
                    Logger.info("DB Persists initialized to " + FormatUtil.intToString(2));
                }
                putInt("PersistsVersion", 2);
                commit();
            }

            // Any exception in the steps above is logged by the outer catch, and registration is
            // then skipped.
            registerPersists();
        }
        catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Adds every known key name to the static registry, but only in debug builds; outside them
     * this method adds nothing.
     */
    public void registerPersists() {
        try {
            if (AppInfoHelper.isDebug()) {
                register("PersistsVersion");
                register("LastUpdated");
                register("ActivityInVehicle");
                register("ActivityInVehicleLast");
                register("ActivityInVehicleTicks");
                register("ActivityInVehicleLastTicks");
                register("ActivityOutVehicleTicks");
                register("ActivityOutVehicleLastTicks");
                register("ActivityMoving");
                register("ActivityMovingTicks");
                register("ActivityMovingLastTicks");
                register("ActivityStillTicks");
                register("ActivityStillLastTicks");
                register("ActivityIsEnabled");
                register("LibraryStartTicks");
                register("SessionStartTicks");
                register("ServerIidSerial");
                register("ServerIidUuid");
                register("ServerIidUuid2");
                register("InitialApprovalTicks");
                register("PeriodicWifiTicks");
                register("ApprovedState");
                register("ApprovedStateTicks");
                register("ApprovedConfiguredFirstTime");
                register("ApprovedCaptive");
                register("ApprovedTicks");
                register("AutoAssociated");
                register("AutoApps");
                register("AutoOnPercent");
                register("AutoOnBps");
                register("AutoOnDuration");
                register("AutoOffBps");
                register("AutoOffDuration");
                register("WifiState");
                register("EnabledWifiTicks");
                register("EnabledWifi");
                register("UserWifiEnabled");
                register("IsPoorConnectionSpeed");
                register("IsPoorConnectionCapacity");
                register("IsPoorConnectionPackets");
                register("IsPoorConnectionOk");
                register("PoorConnectionSpeedTicks");
                register("PoorConnectionCapacityBps");
                register("PoorConnectionUploadCapacityBps");
                register("PoorConnectionCapacityTicks");
                register("PoorConnectionPacketsTicks");
                register("PreapprovedLastLatitude");
                register("PreapprovedLastLongitude");
                register("LocationTicks");
                register("LocationVisited");
                register("LocationDistance");
                register("PolicySuspendedPreviously");
                register("PolicySuspendedWifiEnabled");
                register("CompletedScouts");
                register("XApprovedScoutPattern");
                register("XApprovedScoutBSSID");
                register("XApprovedScoutSSID");
                register("XApprovedAssociatedBSSID");
                register("XApprovedBSSID");
                register("XApprovedSSID");
                register("XApprovedPreSharedKey");
                register("AllowCaptive");
                register("AllowCaptiveNotification");
                register("CaptiveName");
                register("XCaptiveBSSID");
                register("XCaptiveSSID");
                register("CaptiveUrl");
                register("XCaptivePreSharedKey");
                register("CaptiveChecked");
                register("CaptiveAttemptedLogin");
                register("CaptiveOverrideCptl");
                register("ApprovedConfiguredAllFirstTime2");
                register("AutoWifiComment");
                register("AutoWifiSuspendedTicks");
                register("AutoWifiSuspendedReason");
                register("XAutoWifiSuspendedSSID");
                register("AutoWifiSuspendedSSIDTicks");
                register("AutoWifiSuspendedScreenOn");
                register("AutoWifiSuspendedScreenOff");
                register("AutoWifiSuspendedForeground");
                register("AutoWifiSuspendedRadioOn");
                register("AutoWifiSuspendedRadioOff");
                register("AutoWifiSuspendedConnected");
                register("AutoWifiSuspendedPhoneIdentity");
                register("AutoWifiSuspendedUserIdentity");
                register("AutoWifiSuspendedSimIdentity");
                register("AutoWifiSuspendedSubscriberIdentity");
                register("AutoWifiSuspendedDeviceIdentity");
                register("AutoWifiSuspendedMobile");
                register("AutoWifiSuspendedLocation");
                register("ResetDatabaseTicks");
                register("RecreateDatabaseTicks");
                register("DatabaseKey");
                register("RelinkPreapprovedsTicks");
                register("DataSpansTicks");
                register("DataSpansElapsed");
                register("DataSpansMobile");
                register("DataSpansMobileMax");
                register("DataSpansMobileWasOnWifi");
                register("DataSpansWifi");
                register("DataSpansIgnored");
                register("DataSpansIgnoredCount");
                register("DataUsageRecording");
                register("DataUsageTicks");
                register("DataUsageDuration");
                register("DataUsageLoadedSpeed");
                register("DataUsageFineFrequency");
                register("DataUsageCoarseFrequency");
                register("DataUsageLastTicks");
                register("DataUsageLastFrequency");
                register("DataWarningTicks");
                register("AllowFrequents");
                register("GCMDeviceId");
                register("Initialized");
                register("AllowLogging");
                register("LoggingTag");
                register("NumTestHotspots");
                register("AllowLocation");
                register("ExceptionDiagnosticsTicks");
                register("ExceptionDiagnosticsCount");
                register("ExceptionDiagnosticsDisabled");
                register("AllowCalls");
                register("UseProvidedPhoneNumber");
                register("PhoneNumber");
                register("CustomIdentifier");
                register("CountryCode");
                register("ShowNotificationLevel");
                register("OptOutFlags");
                register("PermissionsPreviouslyRequested");
                register("PreapprovedUseMarket");
                register("PreapprovedDescriptive");
                register("PreapprovedWifiTicks");
                register("PreapprovedWifiLastTicks");
                register("PreapprovedUseMarketTicks");
                register("PreapprovedWifiTraderTicks");
                register("PreapprovedScoutTagLocations");
                register("SpeedRecording");
                register("SpeedTicks");
                register("SpeedDuration");
                register("SpeedFrequency");
                register("SpeedLastTicks");
                register("ReceiverStartTicks");
                register("ReceiverApprovedTicks");
                register("RecordingScans");
                register("RecordingScansDuration");
                register("RecordingScansFrequency");
                register("PackageName");
                register("AppToken");
                register("HasContactedServer");
                register("XServerKey");
                register("XServerKeyId");
                register("ServerKeyIv");
                register("ServerKeyIvCounter");
                register("SendMessageCount");
                register("SendMessageBytes");
                register("SendMessageTicks");
                register("SendMessageDetails");
                register("InfoIdCachePhoneNumber");
                register("InfoIdCacheCountryCode");
                register("InfoIdCacheSerialNumber");
                register("InfoIdCacheTicks");
                register("InfoIdCacheCount");
                register("URL");
                register("DefaultURL");
                register("SendFailureCount");
                register("ServiceRunAtLeastOnce");
                register("NotificationClass");
                register("NotificationTitle");
                register("SettingsServerInitialize");
                register("SettingsInitialized");
                register("SettingsWifiFirstTime");
                register("AllowWifiScreenSetLocally");
                register("ServerTime");
                register("TransactionsCertainty");
                register("TransactionsPreapprovedId");
                register("TransactionsTraderTag");
                register("XTransactionsBSSID");
                register("XTransactionsSSID");
                register("TransactionsPhase");
                register("TransactionsConnect");
                register("TransactionsSecurity");
                register("TransactionsAccess");
                register("TransactionsScreen");
                register("TransactionsVpn");
                register("TransactionsVpnParams");
                register("TransactionsRoaming");
                register("TransactionsTitle");
                register("TransactionsCapacity");
                register("TransactionsUploadCapacity");
                register("TransactionsCapacities");
                register("TransactionsUploadCapacities");
                register("TransactionsActivityState");
                register("TransactionsWifiScan");
                register("TransactionsWifiRSSI");
                register("TransactionsWifiEncoding");
                register("TransactionsCellRSSI");
                register("TransactionsCellEncoding");
                register("TransactionsRadioManagement");
                register("TransactionsType");
                register("TransactionsManaged");
                register("TransactionsCreated");
                register("TransactionsCaptive");
                register("TransactionsBuyPolicy");
                register("TransactionsBuyPrice");
                register("TransactionsBuyTag");
                register("TransactionsSellPolicy");
                register("TransactionsSellPrice");
                register("TransactionsSellTag");
                register("TransactionsMaxSeconds");
                register("TransactionsMaxBytes");
                register("TransactionsDisconnectRssi");
                register("TransactionsDisconnectSpeed");
                register("TransactionsDisconnectLatency");
                register("TransactionsDisconnectLoss");
                register("TransactionsDisconnectCapacityBps");
                register("TransactionsDisconnectUploadCapacityBps");
                register("TransactionsDisconnectNoInternet");
                register("TransactionsBlacklistStrikeFailedAssociation");
                register("TransactionsBlacklistStrikeNotApprove");
                register("TransactionsBlacklistStrikeShort");
                register("TransactionsBlacklistNoInternet");
                register("TransactionsBlacklistSlowInternet");
                register("TransactionsBlacklistPoorConnection");
                register("TransactionsBlacklistUserInterventionRepeatedLong");
                register("TransactionsBlacklistUserInterventionRepeatedShort");
                register("TransactionsBlacklistCaptiveBssid");
                register("TransactionsBlacklistCaptiveSsid");
                register("TransactionsBlacklistInvalidSslCert");
                register("SendFinalTransactionsTicks");
                register("XUsername");
                register("XPassword");
                register("XName");
                register("XEmail");
                register("Developer");
                register("VpnActiveProvider");
                register("XMacAddress");
                register("InitialWorkTicks");
                register("PluggedIn");
                register("FlushPluggedInWifiTicks");
                register("SettingsWifiTicks");
                register("SendScansTicks");
                register("SendFeedbacksTicks");
                register("SendDiagnosticsTicks");
                register("SendCaptivesTicks");
                register("SendDataUsageTicks");
                register("SendSpeedTicks");
                register("SendAnalyticsTicks");
                register("SendFrequentsTicks");
                register("RequestAssetsTicks");
                register("TimeSpanFormat");
                register("EnforcementTicks");
                register("EnforcementConnectTicks");
                register("EnforcementMccMnc");
                register("DelayWifiDisablingTicks");
                register("DelayWifiDisablingCount");
                register("TransactionsWasConnectTicks");
                register("TransactionsWasTypeTicks");
                register("ActionsPollInterval");
                register("ActionsPollIntervalInc");
                register("ActionsPollIntervalMax");
                register("ActionsPollCount");
                register("ActionsPollCountMax");
                register("ActionsPollTime");
                register("ActionsPollTimeMax");
                register("ActionsPollMid");
                register("AdvertisingId");
                register("RequestCaptivesTicks");
            }
        }
        catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * In debug builds a repeated name, for example from a second store sharing the static map, is
     * logged as an error and the first entry is kept; outside debug builds the entry would be
     * overwritten.
     */
    private void register(String name) {
        if (AppInfoHelper.isDebug() && persists.get(name) != null) {
            Logger.error(new Exception("Persist with name \"" + name + "\" already exists"));
        }
        else {
            PersistEntry def = new PersistEntry(this);
            def.name = name;
            persists.put(name, def);
        }
    }

    /**
     * Checks the registry of names, not the preferences file; a registered name may hold no stored
     * value, which has() reports instead.
     */
    public Boolean exists(String name) {
        if (persists.get(name) != null)
            return true;
        return false;
    }

    /**
     * Steps one version at a time from oldVersion up to newVersion and logs each step; only the
     * step from 1 does work, re-encrypting the listed keys. Example: upgrade(1, 2) runs one pass
     * and logs an upgrade to 2. An exception stops the remaining steps.
     */
    public void upgrade(int oldVersion, int newVersion) {
        try {
            int version = oldVersion;
            while (version < newVersion) {
                if (version == 1) {
                    // migrateValue catches its own failures, so one unreadable value does not stop
                    // the others; the rewrites are staged in the editor and saved by the
                    // constructor's commit.
                    migrateValue("XApprovedAssociatedBSSID");
                    migrateValue("XApprovedBSSID");
                    migrateValue("XApprovedPreSharedKey");
                    migrateValue("XApprovedScoutBSSID");
                    migrateValue("XApprovedScoutSSID");
                    migrateValue("XApprovedScoutPattern");
                    migrateValue("XApprovedSSID");
                    migrateValue("XAutoWifiSuspendedSSID");
                    migrateValue("XCaptiveBSSID");
                    migrateValue("XCaptiveSSID");
                    migrateValue("XCaptivePreSharedKey");
                    migrateValue("XEmail");
                    migrateValue("XMacAddress");
                    migrateValue("XName");
                    migrateValue("XPassword");
                    migrateValue("XTransactionsBSSID");
                    migrateValue("XTransactionsSSID");
                    migrateValue("XUsername");
                    migrateValue("XVpnProvider");
                }
                version++;
                Logger.info("DB Upgraded persists to " + FormatUtil.intToString(version));
            }
        }
        catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Reads the file directly rather than through getPrefs, so no pending save is applied first;
     * an absent LastUpdated falls back to the current time.
     */
    public void reloadLastUpdated() {
        Long lastUpdated = prefs.getLong("LastUpdated", Clock.getCurrentTime());
        if (!lastUpdated.equals(this.lastUpdated)) {
            this.lastUpdated = lastUpdated;
        }
    }

    /**
     * Applies any pending save, then checks the file; values put without a later commit() are not
     * yet visible here.
     */
    public Boolean has(String name) {
        return getPrefs(true).contains(name);
    }

    /**
     * Like the other typed getters, this flushes a pending save, returns defaultValue for an
     * absent key and, as SharedPreferences does, throws ClassCastException if the key holds
     * another type.
     */
    public String getString(String name, String defaultValue) {
        return getPrefs(true).getString(name, defaultValue);
    }

    public int getInt(String name, int defaultValue) {
        return getPrefs(true).getInt(name, defaultValue);
    }

    public long getLong(String name, long defaultValue) {
        return getPrefs(true).getLong(name, defaultValue);
    }

    public float getFloat(String name, float defaultValue) {
        return getPrefs(true).getFloat(name, defaultValue);
    }

    /**
     * contains is checked first so that an absent key can return defaultValue, even null, which
     * the primitive getBoolean cannot.
     */
    public Boolean getBoolean(String name, Boolean defaultValue) {
        if (getPrefs(true).contains(name)) {
            return getPrefs(true).getBoolean(name, false) ? true : false;
        }
        else {
            return defaultValue;
        }
    }

    /**
     * Same as getBoolean, but it reads without applying a pending save, so it never writes and
     * returns what the file held at the last apply.
     */
    public Boolean getBooleanDirect(String name, Boolean defaultValue) {
        if (getPrefs(false).contains(name)) {
            return getPrefs(false).getBoolean(name, false) ? true : false;
        }
        else {
            return defaultValue;
        }
    }

    /**
     * Put methods only stage changes in the shared editor; reads see them only after commit() and
     * the save that follows.
     */
    public void putString(String name, String value) {
        getEditor().putString(name, value);
    }

    public void putInt(String name, int value) {
        getEditor().putInt(name, value);
    }

    public void putLong(String name, long value) {
        getEditor().putLong(name, value);
    }

    public void putFloat(String name, float value) {
        getEditor().putFloat(name, value);
    }

    /**
     * A null value removes the key, so a later getBoolean returns its defaultValue.
     */
    public void putBoolean(String name, Boolean value) {
        if (value != null) {
            getEditor().putBoolean(name, value.booleanValue());
        }
        else {
            getEditor().remove(name);
        }
    }

    public void remove(String name) {
        getEditor().remove(name);
    }

    /**
     * The stored string is returned unchanged when encrypted is false or when it equals
     * defaultValue, so an absent key is never decrypted. Otherwise decryption runs only on a
     * decryptedCache miss; if it throws, the error is logged, nothing is cached and null is
     * returned.
     */
    public String getString(String name, String defaultValue, Boolean encrypted) {
        String value = getString(name, defaultValue);
        if (encrypted && !value.equals(defaultValue)) {
            String decrypted = (String) decryptedCache.get(value);
            if (decrypted == null) {
                try {
                    decrypted = Crypto.decryptWithKeyFlag(Crypto.getForAllKey(), value, false);
                    decryptedCache.put(value, decrypted);
                }
                catch (Exception e) {
                    Logger.error(e, false);
                }
            }
            return decrypted;
        }
        return value;
    }

    /**
     * Ciphertext is computed only on an encryptedCache miss, so later puts of the same plaintext
     * store the cached ciphertext; if encryption throws, the error is logged and null is passed to
     * putString.
     */
    public void putString(String name, String value, Boolean encrypt) {
        String encrypted = value;
        if (encrypt) {
            encrypted = (String) encryptedCache.get(value);
            if (encrypted == null) {
                try {
                    encrypted = Crypto.encryptWithKeyFlag(Crypto.getForAllKey(), value, false);
                    encryptedCache.put(value, encrypted);
                }
                catch (Exception e) {
                    Logger.error(e, false);
                }
            }
        }
        putString(name, encrypted);
    }

    /**
     * Decrypts with decryptWithKey and re-encrypts with encryptWithKeyFlag(..., false), the
     * pairing that the encrypted getString and putString use, bypassing the caches; empty or
     * absent values, and values that fail either step, are left as they were.
     */
    private void migrateValue(String name) {
        String encrypted = getString(name, "");
        if (encrypted.length() > 0) {
            try {
                String decrypted = Crypto.decryptWithKey(Crypto.getForAllKey(), encrypted);
                encrypted = Crypto.encryptWithKeyFlag(Crypto.getForAllKey(), decrypted, false);
                putString(name, encrypted);
            }
            catch (Exception e) {
                Logger.error(e, false);
            }
        }
    }

    //region Helper methods

    private synchronized SharedPreferences getPrefs(Boolean commit) {
        // With commit true, a pending save is applied before the read, because edits still in
        // prefsEditor are not visible through prefs until apply; both this and save lock the
        // instance, so a flush and a scheduled save cannot interleave.
        if (pending && commit)
            save(false);
        return prefs;
    }

    /**
     * Every put and remove goes through here, reporting first to AsyncTaskMonitor under the tag
     * "persists", and all of them share the one static editor.
     */
    private SharedPreferences.Editor getEditor() {
        AsyncTaskMonitor.reportPotentialAnr("persists");
        return prefsEditor;
    }

    /**
     * Schedules rather than writes: the apply happens in save(false) about 500 ms later, or sooner
     * if a flushing read comes first.
     */
    public void commit() {
        save(true);
    }

    /**
     * With schedule true, it only marks pending and replaces any queued commitRunnable with one
     * due in 500 ms; commits at 0, 100, 200, 300 and 400 ms therefore give one save near 900 ms if
     * no flushing read intervenes. With schedule false, it clears pending, stamps LastUpdated with
     * the current time and applies the editor, which updates memory at once and writes to disk
     * asynchronously; errors, OutOfMemoryError included, are swallowed.
     */
    synchronized void save(Boolean schedule) {
        if (schedule) {
            pending = true;

            handler.removeCallbacks(commitRunnable);
            handler.postDelayed(commitRunnable, 500);
        }
        else {
            try {
                pending = false;
                prefsEditor.putLong("LastUpdated", Clock.getCurrentTime());
                prefsEditor.apply();
            }
            catch (OutOfMemoryError e) {
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Logs every entry in the file, sorted by key, reading prefs directly so that staged edits are
     * left out; a value that decrypts to a non-empty string is logged through Logger.redact, and
     * any other value raw. Example: two keys give a header of 2 entries and two lines, each
     * indented four spaces and joined by CRLF.
     */
    public void dump() {
        try {
            Integer count = 0;
            String text = "";
            Map<String, ?> map = prefs.getAll();
            List list = new LinkedList(map.entrySet());
            Collections.sort(list, new KeyComparator(this));
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String value = "";
                try {
                    // A failed decryption leaves value empty, which selects the raw value below.
                    value = Crypto.decryptWithKeyFlag(Crypto.getForAllKey(), entry.getValue().toString(), false);
                }
                catch (Exception e) {
                }
                text += (text.length() > 0 ? "\r\n" : "") + "    " + entry.getKey() + ": " + (value.length() > 0 ? Logger.redact(value) : entry.getValue().toString());
                count++;
            }
            Logger.info("DB Persists (" + count.toString() + " entries)\r\n" + text);
        }
        catch (Exception e) {
            Logger.error(e, false);
        }
    }

    //endregion Helper methods
}
