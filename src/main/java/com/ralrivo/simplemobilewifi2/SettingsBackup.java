/*
 * Builds, uploads, checks and restores an encrypted backup of the app's network records. backup
 * collects the chosen sections (preapproved networks, blacklist entries, captive-portal inputs,
 * connected SSIDs and an optional profile object) into one JSON object under short keys. It then
 * encrypts that object with Crypto and uploads it through the cache store. restore downloads the
 * stored reply, decrypts its "xbac" payload and writes each section back through the same stores,
 * reading the keys backup writes. A reply counts only when its "mid" is 1000, and results are an
 * empty string on success or else the server message or an exception's text.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsBackup {

    //#########################################################################################################################
    //# Public Functions
    //#########################################################################################################################

    private AppManager app = null;
    public SettingsBackup(AppManager AppManager)
    {
        app = AppManager;
    }

    public String backup(Boolean preapproved, Boolean blacklisted, Boolean captives, Boolean connected, JSONObject profiles) {
        String errorMessage = "";
        try
        {
            JSONObject finalJSON = new JSONObject();
            // Creation time is the Clock time divided by 1000 and truncated, e.g. 5,999 becomes 5.
            finalJSON.put("zul", Clock.getCurrentTime() / 1000L);

            // Each flag decides whether its section key is written at all; a false flag omits the
            // key, and restoreFrom skips absent keys.
            if (preapproved) {
                JSONArray preApprovedArray = new JSONArray();
                for (ConnectionInfo connectionInfo : (java.util.Collection<ConnectionInfo>) app.getCallStats().getPreapproveds().values()) {
                    // Only preapproved records of the imported, shared or synced types are
                    // exported, and every other priority is left out of the backup.
                    if (connectionInfo.priority == Constants.TYPE_IMPORTED || connectionInfo.priority == Constants.TYPE_SHARED || connectionInfo.priority == Constants.TYPE_SYNCED) {
                        JSONObject record = new JSONObject();
                        record.put("typ", connectionInfo.priority);
                        record.put("nam", connectionInfo.title);
                        record.put("add", connectionInfo.description);
                        record.put("geo", connectionInfo.address);
                        JSONArray bids = new JSONArray();
                        for (String bssid : connectionInfo.tagList)
                            bids.put(bssid);
                        record.put("bids", bids);
                        record.put("sid", connectionInfo.ssidFilter);
                        // The stored key is decrypted with the data provider and re-encrypted with
                        // Crypto, the layer restoreFrom removes with Crypto.decrypt when reading
                        // "xkey".
                        record.put("xkey", Crypto.encrypt(app.getDataProvider().decryptString(connectionInfo.regionFilter)));
                        record.put("lat", connectionInfo.latitude);
                        record.put("lng", connectionInfo.longitude);
                        record.put("acc", connectionInfo.startTime);
                        preApprovedArray.put(record);
                    }
                }
                finalJSON.put("pres", preApprovedArray);
            }

            if (blacklisted) {
                JSONArray blacklistAray = new JSONArray();
                for (BlacklistEntry entry : (ArrayList<BlacklistEntry>) app.getCellStats().loadAll()) {
                    // Only reason 0 entries are backed up, and restoreFrom inserts every entry
                    // with reason 0 again; entries blocked for other reasons are left out.
                    if (entry.reason == 0) {
                        JSONObject record = new JSONObject();
                        record.put("bid", entry.bssid);
                        record.put("sid", entry.ssid);
                        record.put("lat", entry.latitude);
                        record.put("lng", entry.longitude);
                        record.put("end", entry.end);
                        record.put("ava", entry.notAvailable);
                        record.put("gid", entry.groupId);
                        blacklistAray.put(record);
                    }
                }
                finalJSON.put("blas", blacklistAray);
            }

            if (captives) {
                JSONArray captiveAray = new JSONArray();
                for (CaptiveInputEntry entry : app.getWifiStats().loadAll()) {
                    JSONObject record = new JSONObject();
                    record.put("sid", entry.ssid);
                    record.put("pri", entry.priority);
                    record.put("typ", entry.type);
                    record.put("nam", entry.name);
                    // As with the key above, the value moves from the data provider's encryption
                    // to Crypto's, which restoreFrom undoes.
                    record.put("xval", Crypto.encrypt(app.getDataProvider().decryptString(entry.value)));
                    record.put("pop", entry.populated);
                    captiveAray.put(record);
                }
                finalJSON.put("caps", captiveAray);
            }

            if (connected) {
                JSONArray connectedAray = new JSONArray();
                for (ConnectedEntry entry : app.getWifiSamples().loadAll()) {
                    JSONObject record = new JSONObject();
                    record.put("sid", entry.ssid);
                    connectedAray.put(record);
                }
                finalJSON.put("cons", connectedAray);
            }

            // The profile object is embedded unchanged under "prfs", and a null argument omits
            // that key.
            if (profiles != null)
                finalJSON.put("prfs", profiles);

            Logger.debug("Backup: " + Logger.abbreviate(finalJSON.toString()));

            // The whole document is encrypted as one string, so fields such as "xkey" and "xval"
            // end up encrypted twice.
            String encryptedData = Crypto.encrypt(finalJSON.toString());
            String result = app.getCacheStore().uploadBackup(encryptedData);
            JSONObject resultJSON = app.getCacheStore().parseResponse(result);
            // A reply without "mid" throws and lands in the catch. A "mid" of 1000 means success
            // and leaves the result empty, and any other value returns the server's "mes" text.
            long messageID = resultJSON.getLong("mid");
            if (messageID != 1000)
                errorMessage = resultJSON.getString("mes");
        }
        catch (Exception e)
        {
            // Any failure, including a reply missing its keys, returns the exception's text, so
            // callers can treat only an empty result as success.
            Logger.error(e);
            errorMessage = e.toString();
        }

        return errorMessage;
    }

    /**
     * Downloads the raw backup reply; a failure is logged and returns an empty string, which
     * hasBackup and restoreFrom treat as no backup.
     */
    private String getStoredBackup() {
        String existingBackup = "";
        try {
            existingBackup = app.getCacheStore().downloadBackup();
        }
        catch (Exception e)
        {
            Logger.error(e);
        }

        return existingBackup;
    }

    /**
     * True only when a reply was downloaded, its "mid" is 1000 and it carries a non-empty "xbac"
     * payload; the payload is not decrypted or checked further.
     */
    public Boolean hasBackup() {
        try {
            String existingBackup = getStoredBackup();
            if (existingBackup.length() > 0) {
                JSONObject resultJSON = app.getCacheStore().parseResponse(existingBackup);
                long messageID = resultJSON.getLong("mid");
                String encryptedBackup = resultJSON.optString("xbac", "");
                if (messageID == 1000 && encryptedBackup.length() > 0)
                    return true;
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }

        return false;
    }

    /**
     * Downloads and applies the stored backup, with results as described for restoreFrom.
     */
    public String restore(JSONObject profiles) {
        return restoreFrom(getStoredBackup(), profiles);
    }

    /**
     * An empty download or an empty "xbac" restores nothing and returns an empty string, the same
     * as a completed restore. A "mid" other than 1000 returns the server's "mes".
     */
    private String restoreFrom(String existingBackup, JSONObject profileJSON) {
        String errorMessage = "";
        try {
            if (existingBackup.length() > 0) {
                JSONObject resultJSON = app.getCacheStore().parseResponse(existingBackup);
                long messageID = resultJSON.getLong("mid");
                if (messageID != 1000)
                    return resultJSON.getString("mes");
                String encryptedBackup = resultJSON.optString("xbac", "");
                if (encryptedBackup.length() > 0) {
                    // Sections are applied in order: preapproved, blacklist, captive inputs,
                    // connected, then profiles. A missing required field throws out of the whole
                    // method, leaving sections already saved in place and later ones unapplied.
                    // Each section is saved only after all its records parse, so one bad record
                    // drops its entire section.
                    JSONObject backupJSON = new JSONObject(Crypto.decrypt(encryptedBackup));

                    Logger.debug("Restore: " + Logger.abbreviate(backupJSON.toString()));

                    // Keys are insertion indexes 0, 1, 2 and so on, so the LinkedHashMap keeps the
                    // backup's record order; none of the keys come from the backup itself.
                    LinkedHashMap<Long, ConnectionInfo> updateConnectionInfos = new LinkedHashMap<Long, ConnectionInfo>();
                    JSONArray preApprovedArray = backupJSON.optJSONArray("pres");
                    if (preApprovedArray != null) {
                        for (int index = 0; index < preApprovedArray.length(); index++) {
                            // Each record starts from a fresh entry from createEntry, and the
                            // backup's "bids" are appended to its tag list in order.
                            ConnectionInfo connectionInfo = app.getCallStats().createEntry();

                            JSONObject record = preApprovedArray.getJSONObject(index);
                            connectionInfo.priority = record.getInt("typ");
                            connectionInfo.title = record.getString("nam");
                            connectionInfo.description = record.getString("add");
                            connectionInfo.address = record.getString("geo");
                            JSONArray bids = record.getJSONArray("bids");
                            for (int index2 = 0; index2 < bids.length(); index2++)
                                connectionInfo.tagList.add(bids.getString(index2));
                            connectionInfo.ssidFilter = record.getString("sid");
                            connectionInfo.regionFilter = Crypto.decrypt(record.getString("xkey"));
                            connectionInfo.latitude = record.getDouble("lat");
                            connectionInfo.longitude = record.getDouble("lng");
                            connectionInfo.startTime = record.getLong("acc");
                            updateConnectionInfos.put((long) updateConnectionInfos.size(), connectionInfo);
                        }
                    }
                    if (updateConnectionInfos.size() > 0) {
                        app.getCallStats().savePreapproveds(updateConnectionInfos, true);
                        Logger.debug("Restored preapproveds: " + app.getCallStats().describePreapproveds(updateConnectionInfos, true, false, ""));
                    }

                    ArrayList<BlacklistEntry> updateBlacklistEntries = new ArrayList<BlacklistEntry>();
                    JSONArray blacklistAray = backupJSON.optJSONArray("blas");
                    if (blacklistAray != null) {
                        for (int index = 0; index < blacklistAray.length(); index++) {
                            BlacklistEntry entry = app.getCellStats().newEntry();

                            JSONObject record = blacklistAray.getJSONObject(index);
                            entry.bssid = record.optString("bid", "");
                            entry.ssid = record.optString("sid", "");
                            // Records with an empty ssid are skipped before their other fields are
                            // read. An empty bssid is kept, matching entries that cover a whole
                            // SSID.
                            if (entry.ssid.length() > 0) {
                                entry.latitude = record.getDouble("lat");
                                entry.longitude = record.getDouble("lng");
                                entry.end = record.getLong("end");
                                entry.notAvailable = record.optBoolean("ava", false);
                                entry.groupId = record.getLong("gid");
                                updateBlacklistEntries.add(entry);
                            }
                        }
                    }
                    if (updateBlacklistEntries.size() > 0) {
                        for (BlacklistEntry entry : updateBlacklistEntries) {
                            // Any stored entry with the same bssid, ssid and coordinates is
                            // removed before the restored one is inserted with reason 0 and its
                            // saved end and group id.
                            app.getCellStats().removeEntry(entry.bssid, entry.ssid, entry.latitude, entry.longitude, false);
                            app.getCellStats().insertRow(entry.bssid, entry.ssid, entry.latitude, entry.longitude, entry.end, false, 0, entry.groupId);
                        }
                        Logger.debug("Restored blacklisteds: " + app.getCellStats().describe(updateBlacklistEntries, false));
                    }

                    ArrayList<CaptiveInputEntry> updateCaptiveInputEntries = new ArrayList<CaptiveInputEntry>();
                    JSONArray captiveAray = backupJSON.optJSONArray("caps");
                    if (captiveAray != null) {
                        for (int index = 0; index < captiveAray.length(); index++) {
                            CaptiveInputEntry entry = app.getWifiStats().newEntry();

                            JSONObject record = captiveAray.getJSONObject(index);
                            entry.ssid = record.getString("sid");
                            entry.priority = record.getInt("pri");
                            entry.type = record.getString("typ");
                            entry.name = record.getString("nam");
                            entry.value = Crypto.decrypt(record.getString("xval"));
                            entry.populated = record.getBoolean("pop");
                            updateCaptiveInputEntries.add(entry);
                        }
                    }
                    // Unlike blacklist entries, captive inputs are added without removing existing
                    // ones first, and records with an empty ssid are not skipped.
                    if (updateCaptiveInputEntries.size() > 0) {
                        for (CaptiveInputEntry entry : updateCaptiveInputEntries)
                            app.getWifiStats().addInput(entry.ssid, entry.priority, entry.type, entry.name, entry.value, entry.populated);
                        Logger.debug("Restored Captive Inputs: " + app.getWifiStats().describe(updateCaptiveInputEntries));
                    }

                    ArrayList<ConnectedEntry> updateConnectedEntries = new ArrayList<ConnectedEntry>();
                    JSONArray connectedAray = backupJSON.optJSONArray("cons");
                    if (connectedAray != null) {
                        for (int index = 0; index < connectedAray.length(); index++) {
                            ConnectedEntry entry = app.getWifiSamples().newEntry();

                            JSONObject record = connectedAray.getJSONObject(index);
                            entry.ssid = record.optString("sid", "");
                            // Connected records with an empty or missing "sid" are skipped.
                            if (entry.ssid.length() > 0) {
                                updateConnectedEntries.add(entry);
                            }
                        }
                    }
                    if (updateConnectedEntries.size() > 0) {
                        for (ConnectedEntry entry : updateConnectedEntries)
                            app.getWifiSamples().addSsid(entry.ssid);
                        Logger.debug("Restored connecteds: " + app.getWifiSamples().describe(updateConnectedEntries));
                    }

                    // Profiles are merged only when the caller passes an object. Each key from the
                    // backup's "prfs" is copied in and replaces a same-named key, while other keys
                    // stay.
                    if (profileJSON != null) {
                        JSONObject profileJSON2 = backupJSON.optJSONObject("prfs");
                        if (profileJSON2 != null) {
                            Iterator<String> iterator = profileJSON2.keys();
                            while (iterator.hasNext()) {
                                String prefsKey = iterator.next().toString();
                                profileJSON.put(prefsKey, profileJSON2.getString(prefsKey));
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
            errorMessage = e.toString();
        }

        return errorMessage;
    }
}
