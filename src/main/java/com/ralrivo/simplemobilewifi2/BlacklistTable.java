/*
 * Keeps the network blacklist in the SQLite table blacklisteds and answers lookups from an
 * in-memory copy. loadAll fills cache under the DATABASE lock, moves rows whose end time has
 * passed or that have no BSSID and no SSID into expired, and starts a CleanupTask that deletes
 * them in the background. Every write sets cache to null, so the next find or loadAll rereads the
 * table. Positions are kept in degrees in memory and stored as micro-degree integers passed
 * through convertLong, then read back with revertLong. BSSIDs saved together by addAll share a
 * groupid, and removing one with deleteGroup removes the whole group.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

public class BlacklistTable extends BaseTable {

    /**
     * In-memory copy of live rows in end-descending order; null means it must be reloaded, and
     * loadAll hands out clones of it.
     */
    private ArrayList cache = null;
    /**
     * Rows found stale during loadAll that wait for CleanupTask; it is package-visible because the
     * task takes and resets it under the DATABASE lock.
     */
    ArrayList expired = null;

    public BlacklistTable(AppManager app, TableContext data) {
        super(app, data);
    }

    @Override
    public String getDbName() {
        return "Blacklisteds";
    }

    @Override
    public String getTableNames() {
        return "blacklisteds";
    }

    @Override
    public Boolean isColumnDumped(String type, String column){
        // The type argument is ignored; only bssid, ssid, latitude and longitude answer true.
        return column.equals("bssid") || column.equals("ssid") || column.equals("latitude") || column.equals("longitude");
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // Dropping first lets removeAll and failed upgrades reuse this method to wipe the table;
        // coordinates are INTEGER columns because they hold converted micro-degree values.
        db.execSQL("DROP TABLE IF EXISTS blacklisteds");
        db.execSQL("CREATE TABLE blacklisteds(id INTEGER PRIMARY KEY, bssid TEXT, ssid TEXT, end INTEGER, notavail INTEGER, name TEXT, address TEXT, latitude INTEGER, longitude INTEGER, reason INTEGER, groupid INTEGER)");
        Logger.info("DB Created blacklisteds");
        // The cache must go because the rows it mirrored no longer exist.
        this.cache = null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int version){
        // Each step runs only for its exact version number; any exception drops and recreates the
        // table, which loses every blacklist row and leaves the table empty instead of partly
        // converted.
        try {
            if (version == 90) {
                this.dbHelper.migrateRows(db, "blacklisteds", new String[] { "bssid", "ssid", "name", "address" }, new String[] { "latitude", "longitude" });
            }

            if (version == 96){
                this.dbHelper.encryptColumns(db, "blacklisteds", new String[] { "bssid", "ssid", "name", "address" });
            }
        } catch (Exception e) {
            Logger.error(e);
            onCreate(db);
        }
    }

    public BlacklistEntry newEntry(){
        return new BlacklistEntry(this);
    }

    public ArrayList loadAll() {
        ArrayList result = null;
        try {
            // Fast path without the lock: when cache is null the clone throws, the exception is
            // swallowed and result stays null, which sends control to the locked reload below.
            result = (ArrayList) this.cache.clone();
        } catch (Exception e) {
        }

        if (result == null) {
            try {
                if (LockManager.acquire(LockKind.DATABASE)) {
                    // Checked again under the lock because another thread may have filled the
                    // cache meanwhile; this early return still releases the lock in finally but
                    // schedules no cleanup.
                    if(this.cache != null){
                        return (ArrayList) this.cache.clone();
                    }

                    if(this.expired == null){
                        this.expired = new ArrayList();
                    }

                    Boolean error = false;
                    try {
                        // The cache is created before the query, so if reading fails partway it
                        // keeps the rows read so far rather than staying null.
                        this.cache = new ArrayList();
                        trace("getBlacklisteds");
                        // ORDER BY end DESC puts the latest-ending entries first in both the cache
                        // and describe output.
                        this.setCursor(this.getWritableDb().rawQuery("SELECT id,bssid,ssid,name,address,latitude,longitude,end,notavail,reason,groupid FROM blacklisteds ORDER BY end DESC", null));

                        if (this.getCursor() != null) {
                            if (this.getCursor().moveToFirst()) {
                                do {
                                    BlacklistEntry entry = this.newEntry();
                                    entry.id = this.getCursor().getLong(0);
                                    entry.bssid = this.cachedResolve(this.getCursor().getString(1));
                                    entry.ssid = this.cachedResolve(this.getCursor().getString(2));
                                    // Stored values are micro-degrees; for example, a reverted
                                    // value of 48123456 becomes 48.123456 degrees.
                                    entry.latitude = this.revertLong(this.getCursor().getLong(5)) / 1e6;
                                    entry.longitude = this.revertLong(this.getCursor().getLong(6)) / 1e6;
                                    entry.end = this.getCursor().getLong(7);
                                    entry.notAvailable = (this.getCursor().getInt(8) == 1) ? true : false;
                                    entry.reason = this.getCursor().getInt(9);
                                    entry.groupId = this.getCursor().getLong(10);
                                    // Rows with neither BSSID nor SSID, and rows whose end time
                                    // has passed (isActive), go to expired and not the cache; when
                                    // CleanupTask meets the first kind it wipes the whole table.
                                    if (entry.bssid.length() == 0 && entry.ssid.length() == 0) {
                                        this.expired.add(entry);
                                    } else {
                                        if (isActive(entry)) {
                                            this.expired.add(entry);
                                        } else {
                                            this.cache.add(entry);
                                        }
                                    }
                                } while (this.getCursor().moveToNext());
                            }

                            this.closeCursor();
                        }
                    } catch (Exception e) {
                        // The Boolean returned by logError decides whether the table is rebuilt
                        // below, once endTransaction2 has run.
                        error = this.logError(e);
                    } finally {
                        this.endTransaction2();
                    }

                    if(error){
                        this.dbHelper.recreateTable(this.getDbName());
                    }

                    // Runs after every locked reload, so expired rows are deleted on the task's
                    // background thread rather than the caller's.
                    scheduleCleanup();
                    if (this.cache == null) {
                        result = new ArrayList();
                    } else {
                        result = (ArrayList) this.cache.clone();
                    }
                } else {
                    // If the lock cannot be taken, the caller gets an empty list and cache is left
                    // untouched.
                    result = new ArrayList();
                }
            } finally {
                LockManager.release(LockKind.DATABASE);
            }
        }

        return result;
    }

    /**
     * Looks up by BSSID first, ignoring case, and falls back to SSID plus position only when that
     * finds nothing, so a BSSID hit never needs the SSID to match. An empty bssid skips straight
     * to the SSID search. Returns the first match in list order, or null.
     */
    private BlacklistEntry findInList(String bssid, String ssid, Double latitude, Double longitude, ArrayList list) {
        BlacklistEntry result = null;
        if (bssid.length() > 0) {
            Iterator i = list.iterator();
            while (i.hasNext()) {
                BlacklistEntry entry = (BlacklistEntry) i.next();
                if (entry.bssid.equalsIgnoreCase(bssid)) {
                    result = entry;
                    break;
                }
            }
        }

        if (result == null) {
            Long lat = Long.MAX_VALUE;
            Long lng = Long.MAX_VALUE;
            Iterator i = list.iterator();
            while (i.hasNext()) {
                BlacklistEntry entry = (BlacklistEntry) i.next();
                if (entry.ssid.equalsIgnoreCase(ssid)) {
                    // The caller's position is converted once, on the first SSID hit, and reused
                    // for later candidates.
                    if (lat == Long.MAX_VALUE) {
                        // Degrees become micro-degrees with 0.5 added before conversion to Long;
                        // for example, 48.1234567 gives 48123456.7 + 0.5 = 48123457.2 ahead of
                        // conversion.
                        lat = FormatUtil.toPrimitiveDouble(latitude * 1e6 + 0.5);
                        lng = FormatUtil.toPrimitiveDouble(longitude * 1e6 + 0.5);
                    }

                    // An entry stored at 180,180 becomes 180000000 here, so it matches only a
                    // caller at nearly that position and never through the 0,0 wildcard.
                    Long entryLat = FormatUtil.toPrimitiveDouble(entry.latitude * 1e6 + 0.5);
                    Long entryLng = FormatUtil.toPrimitiveDouble(entry.longitude * 1e6 + 0.5);
                    // SSID match when the stored position is unset or within 2 micro-degrees of the given one
                    if (entryLat >= -2 && entryLat <= 2 && entryLng >= -2 && entryLng <= 2 || (entryLat >= lat - 2 && entryLat <= lat + 2 && entryLng >= lng - 2 && entryLng <= lng + 2)) {
                        result = entry;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Searches the cached rows when a load succeeds and otherwise queries the table directly;
     * either way, a match whose end time has passed is deleted and reported as null.
     */
    public BlacklistEntry find(String bssid, String ssid, Double latitude, Double longitude) {
        BlacklistEntry result = null;

        LockManager.acquire(LockKind.DATABASE);
        try {
            // Loads on demand; if loadAll could not take the lock, cache stays null and the direct
            // SQL path below is used.
            if (this.cache == null) {
                this.loadAll();
            }

            if (this.cache != null) {
                result = findInList(bssid, ssid, latitude, longitude, this.cache);
            } else {
                try {
                    trace("getBlacklisted");
                    if (bssid.length() > 0) {
                        // Unlike findInList, this query needs both BSSID and SSID to match, and
                        // the names go through resolveName, the same transform insertRow applies
                        // before storing.
                        this.setCursor(this.getWritableDb().query("blacklisteds", new String[]{"id", "bssid", "ssid", "name", "address", "latitude", "longitude", "end", "notavail", "reason", "groupid"}, "bssid=? COLLATE NOCASE and ssid=? COLLATE NOCASE", new String[]{this.resolveName(bssid), this.resolveName(ssid)}, null, null, null, null));
                        // An empty result is closed before the next step checks getCursor() for
                        // null.
                        if (this.getCursor() != null && !this.getCursor().moveToFirst()) {
                            this.closeCursor();
                        }
                    }

                    if (this.getCursor() == null) {
                        // The position query needs an exact micro-degree match after convertLong,
                        // with neither the ±2 tolerance nor the 0,0 wildcard of findInList; the
                        // numeric values are spliced into the SQL text.
                        String lat = FormatUtil.longToString(this.convertLong(FormatUtil.toPrimitiveDouble(latitude * 1e6 + 0.5)));
                        String lng = FormatUtil.longToString(this.convertLong(FormatUtil.toPrimitiveDouble(longitude * 1e6 + 0.5)));
                        this.setCursor(this.getWritableDb().query("blacklisteds", new String[]{"id", "bssid", "ssid", "name", "address", "latitude", "longitude", "end", "notavail", "reason", "groupid"}, "ssid=? COLLATE NOCASE and latitude=" + lat + " and longitude=" + lng, new String[]{this.resolveName(ssid)}, null, null, null, null));
                        if (this.getCursor() != null && !this.getCursor().moveToFirst()) {
                            this.closeCursor();
                        }
                    }

                    if (this.getCursor() != null) {
                        if (this.getCursor().moveToFirst()) {
                            BlacklistEntry entry = this.newEntry();
                            entry.id = this.getCursor().getLong(0);
                            entry.bssid = this.cachedResolve(this.getCursor().getString(1));
                            entry.ssid = this.cachedResolve(this.getCursor().getString(2));
                            entry.latitude = this.revertLong(this.getCursor().getLong(5)) / 1e6;
                            entry.longitude = this.revertLong(this.getCursor().getLong(6)) / 1e6;
                            entry.end = this.getCursor().getLong(7);
                            entry.notAvailable = (this.getCursor().getInt(8) == 1) ? true : false;
                            entry.reason = this.getCursor().getInt(9);
                            entry.groupId = this.getCursor().getLong(10);
                            result = entry;
                        }

                        this.closeCursor();
                    }
                } catch (Exception e) {
                    this.logError(e);
                } finally {
                    this.endTransaction2();
                }
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }

        // Done after the lock is released; removal uses deleteGroup false, so other members of the
        // entry's group remain.
        if (result != null && isActive(result)) {
            removeEntry(result.bssid, result.ssid, result.latitude, result.longitude, false);
            result = null;
        }

        return result;
    }

    /**
     * Runs find for each BSSID and keeps the entry with the latest end, the first one winning
     * ties; for example, ends of 1000 and 5000 pick the 5000 entry. With no BSSIDs it searches by
     * SSID and position alone. Each find may delete entries whose end has passed as a side effect.
     */
    public BlacklistEntry findBest(ArrayList bssids, String ssid, Double latitude, Double longitude) {
        BlacklistEntry result;

        if (bssids.size() > 0) {
            result = null;
            Iterator i = bssids.iterator();
            while (i.hasNext()) {
                BlacklistEntry entry = this.find((String) i.next(), ssid, latitude, longitude);
                if (entry != null && (result == null || result.end < entry.end)) {
                    result = entry;
                }
            }
        } else {
            result = this.find("", ssid, latitude, longitude);
        }

        return result;
    }

    /**
     * True once end is set and already behind the current clock, so an end of 0 never counts;
     * loadAll queues such rows for deletion and find deletes them.
     */
    private Boolean isActive(BlacklistEntry entry) {
        return entry.end > 0 && entry.end < Clock.getCurrentTime() ? true : false;
    }

    public Boolean hasAny(ArrayList bssids, String ssid, Double latitude, Double longitude) {
        return findBest(bssids, ssid, latitude, longitude) != null;
    }

    public Boolean has(String bssid, String ssid, Double latitude, Double longitude) {
        return find(bssid, ssid, latitude, longitude) != null;
    }

    /**
     * Searches a list the caller supplies, without the lock and without touching the stored table.
     */
    public Boolean containsIn(String bssid, String ssid, Double latitude, Double longitude, ArrayList cache) {
        return findInList(bssid, ssid, latitude, longitude, cache) != null;
    }

    /**
     * Does nothing for an empty SSID. Each BSSID's old rows are deleted, then one row per BSSID is
     * inserted, so an empty bssids list inserts nothing. With more than one BSSID, all new rows
     * share the current time as groupid, while a single BSSID gets 0, meaning ungrouped.
     */
    public void addAll(ArrayList bssids, String ssid, Double latitude, Double longitude, Long end, Boolean notAvailable, Integer reason) {
        if (ssid.length() != 0) {
            Long groupID = 0L;
            if (bssids.size() > 1) {
                groupID = Clock.getCurrentTime();
            }

            // Entries with a BSSID but no location are stored at 180,180
            Double reallat = latitude;
            Double reallon = longitude;
            if (bssids.size() > 0 && latitude == 0 && longitude == 0) {
                reallat = 180.0;
                reallon = 180.0;
            }

            for (String bssid : (ArrayList<String>)bssids) {
                // deleteGroup is false, so only rows with this BSSID are cleared, not other
                // members of an older group they belonged to.
                removeEntry(bssid, ssid, reallat, reallon, false);
            }

            for (String bssid : (ArrayList<String>)bssids) {
                insertRow(bssid, ssid, reallat, reallon, end, notAvailable, reason, groupID);
            }

            // The inserts set cache to null, so the first loadAll here rereads the table and the
            // logged count and list show the new contents.
            Logger.info("DB Added blacklisteds, " + ssid + " (" + (bssids.size() > 0 ? Logger.sanitize(bssids.toString().replace("[", "").replace("]", "")) : "") + "), count " + FormatUtil.intToString(this.loadAll().size()) + ": " + describe(this.loadAll(), true));
        }
    }

    /**
     * Single-BSSID counterpart of addAll with groupid 0; with an empty bssid, the old row is
     * matched and deleted by SSID plus exact position before the insert.
     */
    public void add(String bssid, String ssid, Double latitude, Double longitude, Long end, Boolean notAvailable, Integer reason) {
        if (ssid.length() != 0) {
            Double reallat = latitude;
            Double reallon = longitude;
            if (bssid.length() > 0 && (latitude == 0 && longitude == 0)) {
                reallat = 180.0;
                reallon = 180.0;
            }

            removeEntry(bssid, ssid, reallat, reallon, false);
            insertRow(bssid, ssid, reallat, reallon, end, notAvailable, reason, 0L);

            Logger.info("DB Added blacklisted, " + ssid + " (" + (bssid.length() > 0 ? Logger.sanitize(bssid) : "") + "), count " + FormatUtil.intToString(this.loadAll().size()) + ": " + this.describe(this.loadAll(), true));
        }
    }

    /**
     * Repeats the 180,180 substitution so direct callers get the same placement as add and addAll.
     * Coordinates are scaled to micro-degrees, rounded via the 0.5 offset and passed through
     * convertLong, while loadAll applies revertLong when reading them back.
     */
    public void insertRow(String bssid, String ssid, Double latitude, Double longitude, Long end, Boolean notAvailable, Integer reason, Long groupID) {
        try{
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("addBlacklisted");

                double reallat = latitude;
                double reallon = longitude;
                if (bssid.length() > 0 && latitude == 0 && longitude == 0) {
                    reallat = 180;
                    reallon = 180;
                }

                ContentValues newRow = new ContentValues();
                newRow.put("bssid", this.resolveName(bssid));
                newRow.put("ssid", this.resolveName(ssid));
                newRow.put("latitude", this.convertLong(FormatUtil.toPrimitiveDouble(reallat * 1e6 + 0.5)));
                newRow.put("longitude", this.convertLong(FormatUtil.toPrimitiveDouble(reallon * 1e6 + 0.5)));
                newRow.put("end", end);
                // notavail is written from a Boolean; loading treats only a stored 1 as true.
                newRow.put("notavail", notAvailable);
                newRow.put("reason", reason);
                newRow.put("groupid", groupID);
                this.getReadableDb().insert("blacklisteds", null, newRow);
                // Setting cache to null forces the next loadAll or find to reread the table,
                // including this row.
                this.cache = null;
            } catch (Exception e) {
                this.logError(e);
            } finally {
                this.beginTransaction2();
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
    }

    public void removeAll() {
        try{
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("removeBlacklisteds");
                // onCreate drops and recreates the table, which empties it.
                this.onCreate(this.getReadableDb());
                this.cache = null;
            } catch (Exception e) {
                this.logError(e);
            } finally {
                this.beginTransaction2();
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
    }

    /**
     * Deletes each BSSID together with any group it belongs to; the position matters only for
     * empty BSSIDs.
     */
    public void removeAllFrom(ArrayList bssids, String ssid, Double latitude, Double longitude){
        for (String bssid : (ArrayList<String>)bssids) {
            removeEntry(bssid, ssid, latitude, longitude, true);
        }
    }

    public void removeEntry(String bssid, String ssid, Double latitude, Double longitude) {
        removeEntry(bssid, ssid, latitude, longitude, true);
    }

    public void removeEntry(String bssid, String ssid, Double latitude, Double longitude, Boolean deleteGroup) {
        int removed = 0;
        try{
            LockManager.acquire(LockKind.DATABASE);
            // find locates the entry so its whole group can be removed; find itself deletes an
            // entry whose end has passed and returns null, so that entry's group is left alone.
            if (deleteGroup) {
                BlacklistEntry entry = find(bssid, ssid, latitude, longitude);
                if (entry != null && entry.groupId != 0) {
                    removeGroup(entry.groupId);
                }
            }

            try {
                this.execSql("removeBlacklisted");
                // The row set is chosen by bssid: "*" deletes every row with the SSID, a non-empty
                // BSSID deletes every row with that BSSID whatever the SSID, and an empty BSSID
                // deletes SSID rows at the exact converted position.
                if (bssid.equals("*")) {
                    removed = this.getReadableDb().delete("blacklisteds", "ssid=? COLLATE NOCASE", new String[]{this.resolveName(ssid)});
                } else if (bssid.length() > 0) {
                    removed = this.getReadableDb().delete("blacklisteds", "bssid=? COLLATE NOCASE", new String[]{this.resolveName(bssid)});
                } else {
                    String lat = FormatUtil.longToString(this.convertLong(FormatUtil.toPrimitiveDouble(latitude * 1e6 + 0.5)));
                    String lng = FormatUtil.longToString(this.convertLong(FormatUtil.toPrimitiveDouble(longitude * 1e6 + 0.5)));
                    removed = this.getReadableDb().delete("blacklisteds", "ssid=? COLLATE NOCASE and latitude=" + lat + " and longitude=" + lng, new String[]{this.resolveName(ssid)});
                }

                this.cache = null;
            } catch (Exception e) {
                this.logError(e);
            } finally {
                this.beginTransaction2();
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }

        // Nothing is logged when no row matched.
        if (removed > 0) {
            Logger.info("DB Removed " + Integer.toString(removed) + " blacklisted, " + ssid + " (" + (bssid.length() > 0 ? Logger.sanitize(bssid) : "") + ") " + Logger.sanitize(latitude.toString() + "," + longitude.toString()));
        }
    }

    public void removeGroup(Long groupID) {
        int removed = 0;

        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("removeBlacklisted");
                // The only caller here passes a non-zero id, since 0 marks ungrouped rows and
                // would match all of them.
                removed = this.getReadableDb().delete("blacklisteds", "groupid=?", new String[]{FormatUtil.longToString(groupID)});
                this.cache = null;
            } catch (Exception e) {
                this.logError(e);
            } finally {
                this.beginTransaction2();
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }

        if (removed > 0) {
            Logger.info("DB Removed " + Integer.toString(removed) + " blacklisteds, group id " + FormatUtil.longToString(groupID));
        }
    }

    /**
     * Does nothing unless remembered has entries, and works on a loadAll clone, so removals during
     * the loop do not disturb the iteration. notAvailable entries are dropped when neither they
     * nor any group member match a remembered network, by BSSID when the entry has one and by SSID
     * otherwise. Other entries are dropped for reason 2 with an endless end, and for reason 6 when
     * includeNetworkUnapproved is set, as the log lines describe.
     */
    public void pruneInvalid(ArrayList remembered, Boolean includeNetworkUnapproved) {
        if (remembered != null && remembered.size() > 0) {
            ArrayList blacklisted = loadAll();
            for (BlacklistEntry entryLoop : (ArrayList<BlacklistEntry>)blacklisted) {
                if (entryLoop.notAvailable) {
                    Boolean match = false;
                    for (RememberedNetwork network : (ArrayList<RememberedNetwork>)remembered) {
                        if (entryLoop.bssid.length() > 0 && entryLoop.bssid.equalsIgnoreCase(network.bssid) || entryLoop.bssid.length() == 0 && entryLoop.ssid.equalsIgnoreCase(network.ssid)) {
                            match = true;
                            break;
                        }
                    }

                    // Keep the entry while any other member of its group is still remembered
                    if (!match && entryLoop.groupId != 0) {
                        // A fresh loadAll is used, so group members deleted earlier in this loop
                        // no longer count.
                        Iterator i = loadAll().iterator();
                        while (i.hasNext()) {
                            BlacklistEntry groupLoop = (BlacklistEntry) i.next();
                            if (groupLoop.groupId.equals(entryLoop.groupId)) {
                                Iterator j = remembered.iterator();
                                while (j.hasNext()) {
                                    RememberedNetwork network = (RememberedNetwork) j.next();
                                    if (groupLoop.bssid.length() > 0 && groupLoop.bssid.equalsIgnoreCase(network.bssid) || groupLoop.bssid.length() == 0 && groupLoop.ssid.equalsIgnoreCase(network.ssid)) {
                                        match = true;
                                        break;
                                    }
                                }

                                if (match) {
                                    break;
                                }
                            }
                        }
                    }

                    if (!match) {
                        Logger.info("Blacklist is no longer available, " + entryLoop.ssid + " (" + entryLoop.bssid + ")");
                        removeEntry(entryLoop.bssid, entryLoop.ssid, entryLoop.latitude, entryLoop.longitude, true);
                    }
                } else {
                    // An end of Long.MAX_VALUE marks an entry that never passes isActive.
                    if (entryLoop.end == Long.MAX_VALUE && entryLoop.reason == 2) {
                        Logger.info("Blacklist is for authentication failure and is permanent, " + entryLoop.ssid + " (" + entryLoop.bssid + ")");
                        removeEntry(entryLoop.bssid, entryLoop.ssid, entryLoop.latitude, entryLoop.longitude, true);
                    } else {
                        if (includeNetworkUnapproved && entryLoop.reason == 6) {
                            Logger.info("Blacklist is for no approval, " + entryLoop.ssid + " (" + entryLoop.bssid + ")");
                            removeEntry(entryLoop.bssid, entryLoop.ssid, entryLoop.latitude, entryLoop.longitude, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * A failure to start the task is logged and swallowed, so loadAll still returns its list.
     */
    private void scheduleCleanup() {
        try {
            new CleanupTask(this).execute(new Void[0]);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * The one-line form lists each entry as quoted SSID, end divided by 1000 and reason, for
     * example "Home" 5 1 for end 5000 and reason 1, then trims. The multi-line form starts every
     * entry with CRLF, because result already holds a space, and adds sanitized BSSID, name,
     * position and groupid. A null list yields "null", and an entry that throws while being
     * formatted is skipped.
     */
    public String describe(ArrayList blacklisted, Boolean oneLine) {
        String result = " ";
        if(blacklisted != null){
            Iterator i = blacklisted.iterator();
            while (i.hasNext()) {
                BlacklistEntry entry = (BlacklistEntry) i.next();
                try {
                    if(oneLine) {
                        result += "\"" + entry.ssid + "\" " + FormatUtil.longToString(entry.end / 1000) + " " + entry.reason.toString() + " ";
                    } else {
                        result += (result.length() > 0 ? "\r\n" : "") + "    BLACKLISTED: \"" + entry.ssid + "\" " + Logger.sanitize(entry.bssid) + (entry.name.length() > 0 ? " " + entry.name : "") + ";" + Logger.sanitize(entry.latitude.toString() + "," + entry.longitude.toString()) + ";" + FormatUtil.longToString(entry.end / 1000) + ";" + entry.reason.toString() + ";" + entry.groupId.toString();
                    }
                } catch (Exception e) {
                }
            }
        } else {
            result = "null";
        }
        if (oneLine) {
            result = result.trim();
        }
        return result;
    }

}
