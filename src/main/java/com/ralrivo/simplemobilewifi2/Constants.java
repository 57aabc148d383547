/*
 * Persists network entries in two SQLite tables: one row per entry in preapproveds, plus any
 * number of BSSID rows in preapprovedbssids linked by preapprovedid. It answers lookups by BSSID,
 * SSID and location. Reads go through entriesCache, a map of every row built once by
 * getPreapproveds, and through lookupCache, which remembers the outcome of findPreapproved per
 * BSSID, misses included. The insert and delete methods clear both caches after changing rows, so
 * the next read reloads from the database. Most of them take the DATABASE lock, run their deletes
 * and inserts, then call beginTransaction2 and optionally notify the cache table. Coordinates are
 * stored as integers scaled by one million and turned back into doubles on read.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Builds on BaseTable, whose inherited cursor helpers, readable and writable database handles,
 * dbHelper and logging helpers are used throughout; getDbName and getTableNames name the schema
 * this subclass owns.
 */
public class Constants extends BaseTable {

    /**
     * Kinds of entry, stored in the editable column and read back into ConnectionInfo.priority.
     * Kinds 1, 3 and 4 are accepted by findPreapproved even when far away and are removed together
     * by removePreapprovedsByEditable; kinds 0 and 2 are the ones removed by age.
     */
    public static int TYPE_LEARNED = 0;
    public static int TYPE_IMPORTED = 1;
    public static int TYPE_USER = 2;
    public static int TYPE_SHARED = 3;
    public static int TYPE_SYNCED = 4;
    public static int MATCH_EXACT = 0;
    public static int MATCH_NEAR = 1;
    public static int MATCH_SECONDARY = 2;
    public static int MATCH_FALLBACK = 3;

    /**
     * Match quality written into ConnectionInfo.flags by findPreapproved and kept as the type of
     * each cached Option; RESULT_NONE marks a cached miss.
     */
    public static int RESULT_NONE = 0;
    public static int RESULT_NAME = 1;
    public static int RESULT_NEAR = 2;
    public static int RESULT_BSSID = 3;

    /**
     * Every row of preapproveds as a ConnectionInfo keyed by passId, in the order the query
     * returned them. Null means stale, and getPreapproveds rebuilds it on the next call. The same
     * entry objects are handed to every caller, so fields such as flags set on them are shared.
     */
    private LinkedHashMap entriesCache = null;
    /**
     * Outcome of findPreapproved keyed by the BSSID string exactly as passed, so keys differing
     * only in case are separate entries. A value with null settings records a miss. It is created
     * lazily and dropped together with entriesCache whenever rows change.
     */
    private HashMap lookupCache = null;

    /**
     * Lower bound for the search radius in findPreapproved; a caller's radius of 40 is raised to
     * 100 before any distance test.
     */
    private Long minRadius = 100L;

    @Override
    public String getDbName() {
        // Also the name passed to dbHelper.recreateTable when loading the cache fails.
        return "Preapproveds";
    }

    @Override
    public String getTableNames() {
        // Comma-separated names of both tables this class creates in onCreate.
        return "preapproveds,preapprovedbssids";
    }

    public Constants(AppManager appContext, TableContext tableContext) {
        super(appContext, tableContext);
    }

    @Override
    public Boolean isColumnDumped(String table, String column) {
        // Flags exactly two columns of preapproveds. These are the same columns that the upgrade
        // from version 96 passes to encryptColumns and that the save paths run through resolveName
        // before writing.
        return (table.equals("preapproveds") && (column.equals("presharedkey") || column.equals("captive")));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping first lets onCreate also serve as a full rebuild, which the upgrade path relies
        // on when encryption fails; any existing rows are lost.
        db.execSQL("DROP TABLE IF EXISTS preapproveds");
        db.execSQL("DROP TABLE IF EXISTS preapprovedbssids");

        db.execSQL("DROP INDEX IF EXISTS preapprovedsbyssidlatlng");
        db.execSQL("DROP INDEX IF EXISTS preapprovedbssidssbypreapprovedid");
        db.execSQL("DROP INDEX IF EXISTS preapprovedbssidssbybssid");
        
        // Latitude and longitude are INTEGER columns holding degrees times one million. Column
        // names differ from the fields they load into: for example, range is read into endTime and
        // expiration into maxBytes.
        db.execSQL("CREATE TABLE preapproveds(id INTEGER PRIMARY KEY, editable INTEGER, name TEXT, address TEXT, geocode TEXT, fixed INTEGER, ssid TEXT, presharedkey TEXT, captive TEXT, latitude INTEGER, longitude INTEGER, accuracy INTEGER, range INTEGER, display INTEGER, visitedid INTEGER, maxseconds INTEGER, maxbytes INTEGER, buypolicy INTEGER, buyprice REAL, buytag TEXT, sellpolicy INTEGER, sellprice REAL, selltag TEXT, expiration INTEGER, time INTEGER, updated INTEGER, objectid INTEGER)");
        // Each BSSID filter is its own row pointing at preapproveds.id through preapprovedid.
        // There is no foreign key, so every delete of an entry also deletes its filter rows
        // explicitly.
        db.execSQL("CREATE TABLE preapprovedbssids(id INTEGER PRIMARY KEY, preapprovedid INTEGER, bssid TEXT)");

        // The indexes use NOCASE so the case-insensitive ssid and bssid comparisons in the queries
        // below can use them.
        db.execSQL("CREATE INDEX preapprovedsbyssidlatlng ON preapproveds(ssid COLLATE NOCASE,latitude,longitude)");
        db.execSQL("CREATE INDEX preapprovedbssidssbypreapprovedid ON preapprovedbssids(preapprovedid)");
        db.execSQL("CREATE INDEX preapprovedbssidssbybssid ON preapprovedbssids(bssid COLLATE NOCASE)");
        
        Logger.info("DB Created preapproveds");
        
        // Cached objects describe the dropped tables, so both caches are cleared to force a
        // reload.
        this.entriesCache = null;
        this.lookupCache = null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion) {
        // Only the two listed versions change anything; any other old version leaves the schema as
        // it is.
        if (oldVersion == 92) {
            // Adds the display column, which the loaders read at index 26 into signalLevel.
            db.execSQL("ALTER TABLE preapproveds ADD display INTEGER");
            Logger.info("DB Altered preapproveds");
        } else if (oldVersion == 96) {
            try {
                // Converts the existing values of the same two columns that isColumnDumped
                // reports.
                this.dbHelper.encryptColumns(db, "preapproveds", new String[] {"presharedkey", "captive"} );
            } catch (Exception ex) {
                // rebuild the tables if the columns can't be converted
                Logger.error(ex);
                // Falls back to dropping and recreating both tables, losing their rows.
                onCreate(db);
            }
        }
    }

    /**
     * Factory for empty entries; the cache loader and the database path of findPreapproved both
     * fill them field by field.
     */
    public ConnectionInfo createEntry() {
        return new ConnectionInfo(this);
    }
    
    // get a dictionary of all data

    public LinkedHashMap getPreapproveds() {
        // Returns the shared cached map when present. Otherwise it loads both tables under the
        // DATABASE lock, first grouping BSSID filters by owner id and then building one
        // ConnectionInfo per preapproveds row. If the lock can't be taken, a new empty map is
        // returned and the cache is left untouched.
        boolean exception = false;
        try {
            if (!LockManager.acquire(LockKind.DATABASE)) {
                return new LinkedHashMap();
            }
            if (this.entriesCache != null) {
                // The same instance goes to each caller until a write clears entriesCache, so
                // callers receive the shared map, not a private copy.
                return this.entriesCache;
            }
            // Installed before loading, so rows read before a failure remain in the cache.
            this.entriesCache = new LinkedHashMap();
            try {
                this.trace("getPreapproveds");
                // first read the filters into memory
                HashMap passFilters = new HashMap();
                ArrayList filterList = null;
                // Ordering by preapprovedid makes each owner's filters contiguous, which the
                // grouping loop relies on to start a new list only when the id changes. Within an
                // owner, id order keeps filters in insertion order.
                this.setCursor(this.getReadableDb().rawQuery("SELECT id,preapprovedid,bssid FROM preapprovedbssids ORDER BY preapprovedid ASC, id ASC", null));
                if (this.getCursor() != null) {
                    if (this.getCursor().moveToFirst()) {
                        // thisID begins at 0, so the first non-empty filter row with a nonzero
                        // owner id opens a new list.
                        Long thisID = 0L;
                        do {
                            String newFilter = this.getCursor().getString(2);
                            // Empty filter strings are skipped, so an owner whose only filter rows
                            // are empty gets no list from this map.
                            if (newFilter.length() > 0) {
                                // A change of owner id starts a fresh list registered in
                                // passFilters; later rows for the same owner append to it.
                                if (!thisID.equals(this.getCursor().getLong(1))) {
                                    thisID = this.getCursor().getLong(1);
                                    filterList = new ArrayList();
                                    passFilters.put(thisID, filterList);
                                }
                                filterList.add(newFilter);
                            }
                        } while (this.getCursor().moveToNext());
                    }
                    this.closeCursor();
                }
                // build the approveds, in order
                this.setCursor(this.getReadableDb().rawQuery("SELECT id,editable,name,address,geocode,fixed,ssid,presharedkey,captive,latitude,longitude,accuracy,range,visitedid,maxseconds,maxbytes,buypolicy,buyprice,buytag,sellpolicy,sellprice,selltag,expiration,time,updated,objectid,display FROM preapproveds", null));
                if (this.getCursor() != null) {
                    if (this.getCursor().moveToFirst()) {
                        do {
                            ConnectionInfo newEntry = this.createEntry();
                            newEntry.passId = this.getCursor().getLong(0);
                            newEntry.priority = this.getCursor().getInt(1);
                            newEntry.title = this.getCursor().getString(2);
                            newEntry.description = this.getCursor().getString(3);
                            newEntry.address = this.getCursor().getString(4);
                            // fixed holds 1 for enabled; any other value reads as disabled.
                            newEntry.enabled = (this.getCursor().getInt(5) == 1);
                            newEntry.ssidFilter = this.getCursor().getString(6);
                            newEntry.regionFilter = this.getCursor().getString(7);
                            newEntry.cellFilter = this.getCursor().getString(8);
                            // Stored integers are degrees times one million, so 47123456 reads
                            // back as 47.123456.
                            newEntry.latitude = (double)this.getCursor().getLong(9) / 1000000.0;
                            newEntry.longitude = (double)this.getCursor().getLong(10) / 1000000.0;
                            newEntry.startTime = this.getCursor().getLong(11);
                            newEntry.endTime = this.getCursor().getLong(12);
                            newEntry.endOffset = this.getCursor().getLong(13);
                            newEntry.minDuration = this.getCursor().getLong(14);
                            newEntry.maxDuration = this.getCursor().getLong(15);
                            newEntry.interval = this.getCursor().getLong(16);
                            newEntry.minDistance = this.getCursor().getFloat(17);
                            newEntry.notes = this.getCursor().getString(18);
                            newEntry.createdAt = this.getCursor().getLong(19);
                            newEntry.maxDistance = this.getCursor().getFloat(20);
                            newEntry.extra = this.getCursor().getString(21);
                            // An expiration of 0 is read as Long.MAX_VALUE, so 0 never appears in
                            // maxBytes once an entry is loaded.
                            newEntry.maxBytes = (this.getCursor().getLong(22) == 0 ? Long.MAX_VALUE : this.getCursor().getLong(22));
                            newEntry.usedBytes = this.getCursor().getLong(23);
                            newEntry.usedTime = this.getCursor().getLong(24);
                            newEntry.startOffset = this.getCursor().getLong(25);
                            newEntry.signalLevel = this.getCursor().getInt(26);
                            // Attaches the grouped filters. Entries without any get an empty list,
                            // so later loops over tagList never see null.
                            newEntry.tagList = (ArrayList)passFilters.get(newEntry.passId);
                            if (newEntry.tagList == null) {
                                newEntry.tagList = new ArrayList();
                            }
                            this.entriesCache.put(newEntry.passId, newEntry);
                        } while (this.getCursor().moveToNext());
                    }
                    this.closeCursor();
                }
            } catch (Exception ex) {
                // logError's return value decides whether recreateTable is called for getDbName
                // once the finally block has run.
                exception = this.logError(ex);
            } finally {
                this.endTransaction2();
            }
            if (exception) {
                dbHelper.recreateTable(this.getDbName());
            }
            return this.entriesCache;
        }
        finally {
            // Released on every exit, including the early returns above.
            LockManager.release(LockKind.DATABASE);
        }
    }

    // get an array of user-only data
    
    public ArrayList getUserPreapproveds() {
        // Filters the cached entries to TYPE_USER, in cache order; on any error the entries
        // collected so far are returned after logging.
        ArrayList results = new ArrayList();
        try {
            LinkedHashMap entries = this.getPreapproveds();
            for (ConnectionInfo preapproved : (Collection<ConnectionInfo>)entries.values()) {
                if (preapproved.priority == TYPE_USER) {
                    results.add(preapproved);
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return results;
    }

    // get a dictionary of approveds near a point

    public LinkedHashMap findNearby(Double latitude, Double longitude, Integer radius) {
        // Selects cached entries whose stored coordinates lie inside a latitude and longitude box
        // around the point, which is a box test rather than a distance test. getPreapproveds runs
        // before the lock is taken here and takes the lock itself.
        LinkedHashMap results = new LinkedHashMap();
        LinkedHashMap approveds = this.getPreapproveds();
        try {
            // prepare for a geometric search
            LockManager.acquire(LockKind.DATABASE);
            // GeoUtil receives the radius times 1000, so a radius of 2 gives offsets of 2000 in
            // each direction; the four calls give the edges of the box.
            Double maxLatitude = GeoUtil.offsetLatitude(latitude, longitude, (long)radius * 1000L);
            Double minLatitude = GeoUtil.offsetLatitude(latitude, longitude, -(long)radius * 1000L);
            Double maxLongitude = GeoUtil.offsetLongitude(latitude, longitude, (long)radius * 1000L);
            Double minLongitude = GeoUtil.offsetLongitude(latitude, longitude, -(long)radius * 1000L);
            // search the approveds
            for (ConnectionInfo approved : (Collection<ConnectionInfo>)approveds.values()) {
                // Both bounds are inclusive; results keep cache order and are keyed by passId,
                // like the cache.
                if (approved.longitude >= minLongitude && approved.longitude <= maxLongitude) {
                    if (approved.latitude >= minLatitude && approved.latitude <= maxLatitude) {
                        results.put(approved.passId, approved);
                    }
                }
            }
        } finally {
            // release the database
            LockManager.release(LockKind.DATABASE);
        }
        return results;
    }
    
    // get an approved record by BSSID, SSID, and current location

    public ConnectionInfo findPreapproved(String bssid, String ssid, Double latitude, Double longitude, Long radius) {
        // Answers a lookup in one of two ways. With a non-empty bssid it searches the in-memory
        // cache and memoizes the outcome per BSSID. With an empty bssid it queries the database
        // directly and returns a freshly built entry that is not in the cache. The radius is first
        // raised to at least minRadius.
        ConnectionInfo result = null;
        radius = Math.max(radius, this.minRadius);
        try {
            LockManager.acquire(LockKind.DATABASE);
            // An empty bssid skips both caches and falls through to the database search below.
            if (bssid.length() > 0) {
                // if we have the result cached then use it, both positive and negative
                if (this.lookupCache == null) {
                    // lookups cached by bssid
                    this.lookupCache = new HashMap();
                }
                // The bssid any is never looked up in or stored to the cache, so it always
                // triggers a full scan.
                if (this.lookupCache != null && !bssid.equalsIgnoreCase("any")) {
                    Option cachedValue = (Option)this.lookupCache.get(bssid);
                    if (cachedValue != null) {
                        if (cachedValue.settings != null) {
                            // Cached entries are shared, and a later lookup may have overwritten
                            // their flags, so the match type recorded with the cache entry is
                            // restored before returning.
                            cachedValue.settings.flags = cachedValue.type;
                        }
                        // For a cached miss, settings is null, so null is returned without
                        // scanning.
                        return cachedValue.settings;
                    }
                }
                // read the approved cache
                this.getPreapproveds();
                if (this.entriesCache != null) {
                    // if we have a location then try to reuse it
                    if (latitude != 0 || longitude != 0) {
                        // we have a location want to use it
                    } else if (!bssid.equalsIgnoreCase("any")) {
                        // see if there's a location in the learnings for this bssid
                        ConfidenceEntry guess = AppManager.getCurrent().getSensorStats().findNearby(bssid, ssid, 0.0, 0.0, 0L);
                        if (guess != null) {
                            latitude = guess.latitude;
                            longitude = guess.longitude;
                        }
                    }
                    // search the cache for an approved matching the bssid, or the ssid and near the current location
                    // the last name match seen before a result was chosen is kept as a fallback
                    ConnectionInfo fallbackEntry = null;
                    // Only entries whose SSID equals ssid ignoring case are considered, and an
                    // entry's own range (endTime) can widen the radius for it. Example: a radius
                    // of 50 is first raised to 100, and an entry with range 250 matches when it
                    // lies within 250 of the position.
                    for (ConnectionInfo candidate : (Collection<ConnectionInfo>)this.entriesCache.values()) {
                        if (candidate.ssidFilter.equalsIgnoreCase(ssid)) {
                            // match on exact bssid
                            if (!bssid.equalsIgnoreCase("any")) {
                                // search the filter for this bssid
                                for (String testFilter : (ArrayList<String>)candidate.tagList) {
                                    // Exact BSSID matches also ignore case, and they win over any
                                    // name match found earlier or later in the scan.
                                    if (testFilter.equalsIgnoreCase(bssid)) {
                                        // return an exact bssid match at once, without caching it
                                        candidate.flags = RESULT_BSSID;
                                        return candidate;
                                    }
                                }
                            }
                            // Only the first name match that qualifies becomes result; once it is
                            // set, later candidates are checked only for an exact BSSID.
                            if (result == null) {
                                // fallback to an exact name match
                                candidate.flags = RESULT_NAME;
                                // flags has just been set to RESULT_NAME on this shared entry even
                                // if it ends up not being chosen.
                                if (latitude == 0 && longitude == 0) {
                                    // we don't know where we are so take the name match
                                    result = candidate;
                                } else if (GeoUtil.distanceMeters(candidate.latitude, candidate.longitude, latitude, longitude) <= Math.max(radius, candidate.endTime)) {
                                    // we're close to this name
                                    candidate.flags = RESULT_NEAR;
                                    result = candidate;
                                } else if (candidate.priority == TYPE_IMPORTED || candidate.priority == TYPE_SHARED || candidate.priority == TYPE_SYNCED) {
                                    // use imported, shared or synced settings even if they aren't nearby
                                    result = candidate;
                                }
                                // Runs for each name match seen while result is null, including
                                // the one just chosen. After the loop, fallbackEntry is therefore
                                // non-null whenever such a name match was seen.
                                fallbackEntry = candidate;
                            }
                        }
                    }
                    // if we got a result then be done
                    if (result != null) {
                        // The cache key is the bssid string as passed, the same key read at the
                        // top of this method.
                        if (!bssid.equalsIgnoreCase("any")) {
                            // cache the entry we found for this bssid
                            this.lookupCache.put(bssid, new Option(this, bssid, result.flags, result));
                        }
                        return result;
                    } else if (fallbackEntry != null) {
                        // fall back to some other approved if we have one
                        fallbackEntry.flags = RESULT_NAME;
                        if (!bssid.equalsIgnoreCase("any")) {
                            // cache the entry we found for this bssid
                            this.lookupCache.put(bssid, new Option(this, bssid, fallbackEntry.flags, fallbackEntry));
                        }
                        // Reached only when every name match was too far away and of a kind other
                        // than imported, shared or synced; the last of them is returned as a plain
                        // name match.
                        return fallbackEntry;
                    }
                }
                // cache the negative result
                if (!bssid.equalsIgnoreCase("any")) {
                    // Misses are memoized too, so later calls for this BSSID return null without
                    // scanning until a write clears the cache.
                    this.lookupCache.put(bssid, new Option(this, bssid, RESULT_NONE, null));
                }
                return null;
            }

            // get fresh data
            try {
                // Reached only when bssid is empty; the entry built here comes straight from the
                // database and is added to neither cache.
                this.trace("getPreapproved");
                // search for an exact match on the supplied bssid
                Integer flags = RESULT_NONE;
                // bssid is empty on this path, so this looks for filter rows stored with an empty
                // bssid; the earliest such row by id picks the owner.
                this.setCursor(this.getReadableDb().query("preapprovedbssids", new String[] { "id", "preapprovedid", "bssid" }, "bssid=? COLLATE NOCASE", new String[] { bssid }, null, null, "id ASC", null));
                if (this.getCursor() != null) {
                    if (this.getCursor().moveToFirst()) {
                        flags = RESULT_BSSID;
                        Long entryID = this.getCursor().getLong(1);
                        this.closeCursor();
                        // The projection lists columns in the same order as the cache loader, so
                        // the index-based reading below works for either query.
                        this.setCursor(this.getReadableDb().query("preapproveds", new String[] { "id", "editable", "name", "address", "geocode", "fixed", "ssid", "presharedkey", "captive", "latitude", "longitude", "accuracy", "range", "visitedid", "maxseconds", "maxbytes", "buypolicy", "buyprice", "buytag", "sellpolicy", "sellprice", "selltag", "expiration", "time", "updated", "objectid", "display" }, "id=?", new String[] { FormatUtil.longToString(entryID) }, null, null, null, null));
                        if (this.getCursor() != null) {
                            // drop the cursor if the approved is missing
                            if (!this.getCursor().moveToFirst()) {
                                this.closeCursor();
                            }
                        }
                    } else if (latitude != 0 || longitude != 0) {
                        // try to match the current ssid and near the current location
                        this.closeCursor();
                        // Without a BSSID row, entries are matched by SSID and distance; the loop
                        // leaves the cursor on the first row within range.
                        this.setCursor(this.getReadableDb().query("preapproveds", new String[] { "id", "editable", "name", "address", "geocode", "fixed", "ssid", "presharedkey", "captive", "latitude", "longitude", "accuracy", "range", "visitedid", "maxseconds", "maxbytes", "buypolicy", "buyprice", "buytag", "sellpolicy", "sellprice", "selltag", "expiration", "time", "updated", "objectid", "display" }, "ssid=? COLLATE NOCASE", new String[] { ssid }, null, null, null, null));
                        if (this.getCursor() != null) {
                            // find the first result near the current location
                            flags = RESULT_NEAR;
                            if (this.getCursor().moveToFirst()) {
                                do {
                                    if (this.getCursor().getString(6).equalsIgnoreCase(ssid)) {
                                        if (latitude == 0 && longitude == 0) {
                                            // no location so this is the best name match
                                            flags = RESULT_NAME;
                                            break;
                                        }
                                        // Same test as the cache path: the row's range column at
                                        // index 12 can widen the radius beyond the floored one.
                                        if (GeoUtil.distanceMeters((double)this.getCursor().getLong(9) / 1000000.0, (double)this.getCursor().getLong(10) / 1000000.0, latitude, longitude) <= Math.max(radius, this.getCursor().getLong(12))) {
                                            break;
                                        }
                                    }
                                } while (this.getCursor().moveToNext());
                                // If no row broke out of the loop, the cursor is past the end, so
                                // it is closed and no result is built.
                                if (this.getCursor().isAfterLast()) {
                                    this.closeCursor();
                                }
                            } else {
                                this.closeCursor();
                            }
                        }
                    } else {
                        // No BSSID row and no location leaves nothing to match, so the cursor is
                        // closed and null is returned.
                        this.closeCursor();
                    }
                }
                // A cursor still open here is positioned on the chosen row.
                if (this.getCursor() != null) {
                    // read the result
                    result = this.createEntry();
                    result.passId = this.getCursor().getLong(0);
                    result.priority = this.getCursor().getInt(1);
                    result.title = this.getCursor().getString(2);
                    result.description = this.getCursor().getString(3);
                    result.address = this.getCursor().getString(4);
                    result.enabled = (this.getCursor().getInt(5) == 1);
                    result.ssidFilter = this.getCursor().getString(6);
                    result.regionFilter = this.getCursor().getString(7);
                    result.cellFilter = this.getCursor().getString(8);
                    result.latitude = (double)this.getCursor().getLong(9) / 1000000.0;
                    result.longitude = (double)this.getCursor().getLong(10) / 1000000.0;
                    result.startTime = this.getCursor().getLong(11);
                    result.endTime = this.getCursor().getLong(12);
                    result.endOffset = this.getCursor().getLong(13);
                    result.minDuration = this.getCursor().getLong(14);
                    result.maxDuration = this.getCursor().getLong(15);
                    result.interval = this.getCursor().getLong(16);
                    result.minDistance = this.getCursor().getFloat(17);
                    result.notes = this.getCursor().getString(18);
                    result.createdAt = this.getCursor().getLong(19);
                    result.maxDistance = this.getCursor().getFloat(20);
                    result.extra = this.getCursor().getString(21);
                    // Same mapping of 0 to Long.MAX_VALUE as the cache loader.
                    result.maxBytes = (this.getCursor().getLong(22) == 0 ? Long.MAX_VALUE : this.getCursor().getLong(22));
                    result.usedBytes = this.getCursor().getLong(23);
                    result.usedTime = this.getCursor().getLong(24);
                    result.startOffset = this.getCursor().getLong(25);
                    result.signalLevel = this.getCursor().getInt(26);
                    // Filters are read through a separate cursor because the shared cursor is
                    // still open on this row.
                    result.tagList = this.formatLong(result.passId, result.ssidFilter);
                    // return the most authoritative match we found
                    result.flags = flags;
                    this.closeCursor();
                    // return the result
                    return result;
                }
            } catch (Exception ex) {
                this.logError(ex);
            } finally {
                this.endTransaction2();
            }
            return result;
        }
        finally {
            LockManager.release(LockKind.DATABASE);
        }
    }
    
    // get an approved record for a session group
    
    public ConnectionInfo getPreapprovedFor(SiteRecord group) {
        // Looks up the cached entry whose passId equals the group's closedAt; a value of 0 means
        // no entry and returns null without loading the cache.
        try {
            LockManager.acquire(LockKind.DATABASE);
            if (group.closedAt == 0L) {
                return null;
            }
            return (ConnectionInfo)this.getPreapproveds().get(group.closedAt);
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
    }
    
    // get an approved record for an id

    public ConnectionInfo getPreapprovedById(Long passId) {
        try {
            LockManager.acquire(LockKind.DATABASE);
            // Returns the cached entry for passId, or null when there is none; the cache is loaded
            // on first use.
            return (ConnectionInfo)this.getPreapproveds().get(passId);
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
    }
    /**
     * Reads every BSSID filter row for passId, in id order, into a new list, empty strings
     * included. It uses its own cursor, which the finally block always closes.
     */
    private ArrayList formatLong(Long passId, String ssidFilter) {
        ArrayList tagList = new ArrayList();
        Cursor tagListCursor = null;
        try {
            // get the fresh filters
            tagListCursor = this.getReadableDb().rawQuery("SELECT id,preapprovedid,bssid FROM preapprovedbssids WHERE preapprovedid=? ORDER BY id ASC",
                    new String[] { FormatUtil.longToString(passId) });
            if (tagListCursor != null) {
                if (tagListCursor.moveToFirst()) {
                    do {
                        tagList.add(tagListCursor.getString(2));
                    } while (tagListCursor.moveToNext());
                }
            }
        } finally {
            if (tagListCursor != null) {
                tagListCursor.close();
            }
        }
        return tagList;
    }
    // return true if there is a match for the bssid

    public Boolean hasPreapproved(String bssid, String ssid, Double latitude, Double longitude, Long radius) {
        // Delegates to findPreapproved, so it fills lookupCache the same way and can use a
        // borrowed location.
        Boolean isApproved = (this.findPreapproved(bssid, ssid, latitude, longitude, radius) != null);
        return isApproved;
    }
    
    // add all of the supplied preapproveds records to the db
    
    public Long savePreapproveds(LinkedHashMap newEntries, Boolean notify) {
        // Replaces existing rows that the new entries supersede, inserts each new entry with a
        // non-empty SSID, and returns how many inserts replaced nothing. Matching is planned from
        // the cache during one hold of the lock; the deletes and inserts then run in a single
        // transaction during a second hold.
        Long newCount = 0L;
        // do nothing if no new entries
        if (newEntries.size() == 0) {
            return newCount;
        }
        // track which passes to delete
        HashMap delNamed = new HashMap();
        // delNamed maps an SSID to the id of the first qualifying learned entry. delDuped collects
        // later learned entries with the same SSID. delBssid maps every cached BSSID filter to the
        // last entry seen holding it. delSourceId maps a learned entry's startOffset to its id.
        ArrayList delDuped = new ArrayList();
        HashMap delBssid = new HashMap();
        HashMap delSourceId = new HashMap();
        try {
            LockManager.acquire(LockKind.DATABASE);
            // schedule deletion of existing records using the local db
            for (ConnectionInfo candidate : (Collection<ConnectionInfo>)this.getPreapproveds().values()) {
                // build a list of all learned entries keyed on name
                if (candidate.priority == TYPE_LEARNED) {
                    // Only learned entries with no startOffset, a non-empty SSID, and notes or
                    // extra set are keyed by name; learned entries with a positive startOffset are
                    // keyed by that value instead. Keys are compared exactly, so SSIDs differing
                    // in case are not paired.
                    if (candidate.startOffset == 0 && candidate.ssidFilter.length() > 0 && (candidate.notes.length() > 0 || candidate.extra.length() > 0)) {
                        if (delNamed.containsKey(candidate.ssidFilter)) {
                            // delete duplicate learned entries
                            delDuped.add(candidate.passId);
                        } else {
                            // just track the name
                            delNamed.put(candidate.ssidFilter, candidate.passId);
                        }
                    } else if (candidate.startOffset > 0) {
                        // key on the object id
                        delSourceId.put(candidate.startOffset, candidate.passId);
                    }
                }
                // build a list of all entries keyed on one of their bssids
                for (String testFilter : (ArrayList<String>)candidate.tagList) {
                    // Covers every kind of entry, not only learned ones; when two entries share a
                    // BSSID string, the later one in cache order replaces the earlier in the map.
                    delBssid.put(testFilter, candidate.passId);
                }
            }
        } finally {
            // release the db
            LockManager.release(LockKind.DATABASE);
        }
        try {
            // lock the db for the rest of the updates
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("addPreapproveds");
                // All deletes and inserts below commit together. If anything throws, the
                // transaction is ended without being marked successful and SQLite rolls all of it
                // back.
                this.getWritableDb().beginTransaction();
                // review all the existing items, if any of them match keys in the new items, delete them
                Integer deleted = 0;
                // delete duplicate learned entries
                for (Long delId : (ArrayList<Long>)delDuped) {
                    // Duplicates are removed first, with their filter rows, regardless of what the
                    // new entries contain.
                    deleted += this.getWritableDb().delete("preapproveds", "id=?", new String[] { FormatUtil.longToString(delId) });
                    this.getWritableDb().delete("preapprovedbssids", "preapprovedid=?", new String[] { FormatUtil.longToString(delId) });
                }
                // add or update each of the new entries
                for (ConnectionInfo newEntry : (Collection<ConnectionInfo>)newEntries.values()) {
                    // New entries with an empty SSID are skipped entirely: nothing is deleted for
                    // them, inserted or counted.
                    if (newEntry.ssidFilter.length() > 0) {
                        // check all the current entries to see if we have a match and need to remove it
                        Integer oldPass = 0;
                        // match on the object id, else on the name
                        if (newEntry.startOffset > 0 && delSourceId.containsKey(newEntry.startOffset)) {
                            // delete the old item
                            Long delId = (Long)delSourceId.get(newEntry.startOffset);
                            // A positive startOffset is matched only against delSourceId, and name
                            // matching applies only when startOffset is 0. Deleting an id already
                            // removed earlier in this batch returns 0 and adds nothing to oldPass.
                            oldPass = oldPass + this.getWritableDb().delete("preapproveds", "id=?", new String[] { FormatUtil.longToString(delId) });
                            this.getWritableDb().delete("preapprovedbssids", "preapprovedid=?", new String[] { FormatUtil.longToString(delId) });
                        } else if (newEntry.startOffset == 0 && newEntry.ssidFilter.length() > 0 && delNamed.containsKey(newEntry.ssidFilter)) {
                            // delete the old item
                            Long delId = (Long)delNamed.get(newEntry.ssidFilter);
                            oldPass = oldPass + this.getWritableDb().delete("preapproveds", "id=?", new String[] { FormatUtil.longToString(delId) });
                            this.getWritableDb().delete("preapprovedbssids", "preapprovedid=?", new String[] { FormatUtil.longToString(delId) });
                        }
                        // match on bssid as a fallback
                        for (String testFilter : (ArrayList<String>)newEntry.tagList) {
                            if (delBssid.containsKey(testFilter)) {
                                // delete the old entry and any records claiming to own this bssid
                                Long delId = (Long)delBssid.get(testFilter);
                                // A BSSID match deletes the owner recorded in delBssid, then every
                                // remaining filter row with that BSSID ignoring case, so no other
                                // entry keeps claiming it.
                                oldPass = oldPass + this.getWritableDb().delete("preapproveds", "id=?", new String[] { FormatUtil.longToString(delId) });
                                this.getWritableDb().delete("preapprovedbssids", "preapprovedid=?", new String[] { FormatUtil.longToString(delId) });
                                // also delete dirty entries that reference this bssid somehow
                                this.getWritableDb().delete("preapprovedbssids", "bssid=? COLLATE NOCASE", new String[] { testFilter });
                            }
                        }
                        // format the values
                        Long exportLatitude = FormatUtil.toPrimitiveDouble(newEntry.latitude * 1E6 + 0.5).longValue();
                        Long exportLongitude = FormatUtil.toPrimitiveDouble(newEntry.longitude * 1E6 + 0.5).longValue();
                        // add a new approved
                        if (oldPass == 0) {
                            // oldPass counts deleted preapproveds rows, so an entry that replaced
                            // at least one row is not counted as new. For example, a name match
                            // that deletes one row gives oldPass 1 and leaves newCount unchanged.
                            newCount = newCount + 1;
                        }
                        // create format the entry
                        ContentValues passValues = new ContentValues();
                        passValues.put("editable", newEntry.priority);
                        passValues.put("name", newEntry.title.trim());
                        passValues.put("address", newEntry.description.trim());
                        passValues.put("geocode", newEntry.address.trim());
                        passValues.put("fixed", (newEntry.enabled ? 1 : 0));
                        passValues.put("ssid", newEntry.ssidFilter);
                        // resolveName's result is written both to the row and back into the
                        // caller's entry object.
                        newEntry.regionFilter = this.resolveName(newEntry.regionFilter);
                        passValues.put("presharedkey", newEntry.regionFilter);
                        newEntry.cellFilter = this.resolveName(newEntry.cellFilter);
                        passValues.put("captive", newEntry.cellFilter);
                        passValues.put("latitude", exportLatitude);
                        passValues.put("longitude", exportLongitude);
                        passValues.put("accuracy", newEntry.startTime);
                        passValues.put("range", newEntry.endTime);
                        passValues.put("visitedid", newEntry.endOffset);
                        passValues.put("maxseconds", newEntry.minDuration);
                        passValues.put("maxbytes", newEntry.maxDuration);
                        passValues.put("buypolicy", newEntry.interval);
                        passValues.put("buyprice", newEntry.minDistance);
                        passValues.put("buytag", newEntry.notes);
                        passValues.put("sellpolicy", newEntry.createdAt);
                        passValues.put("sellprice", newEntry.maxDistance);
                        passValues.put("selltag", newEntry.extra);
                        // A maxBytes of 0 is stored as Long.MAX_VALUE, which is never below the
                        // clock value, so removePreapprovedsByExpiration does not select it.
                        passValues.put("expiration", ((newEntry.maxBytes == 0) ? Long.MAX_VALUE : newEntry.maxBytes));
                        // time is the save time divided by 1000, the same scale
                        // removePreapprovedsByAge compares against.
                        passValues.put("time", (Clock.getCurrentTime() / 1000));
                        passValues.put("updated", newEntry.usedTime);
                        passValues.put("objectid", newEntry.startOffset);
                        passValues.put("display", newEntry.signalLevel);
                        // save the approved
                        newEntry.passId = this.getWritableDb().insert("preapproveds", null, passValues);
                        if (newEntry.tagList.size() > 0) {
                            // save the filters
                            for (String newFilter : (ArrayList<String>)newEntry.tagList) {
                                ContentValues bssidValues = new ContentValues();
                                bssidValues.put("preapprovedid", newEntry.passId);
                                bssidValues.put("bssid", newFilter);
                                // Each filter string becomes its own row pointing at the new id.
                                this.getWritableDb().insert("preapprovedbssids", null, bssidValues);
                            }
                        }
                    }
                }
                // commit the updates as quickly as possible
                this.getWritableDb().setTransactionSuccessful();
            } catch (Exception ex2) {
                // A failure leaves the transaction unmarked, so ending it in the finally block
                // rolls back every delete and insert of this batch.
                this.logError(ex2);
            } finally {
                try {
                    // leave the transaction now
                    if (this.getWritableDb() != null && this.getWritableDb().inTransaction()) {
                        // Errors while ending the transaction are ignored, so the caches below are
                        // still cleared.
                        this.getWritableDb().endTransaction();
                    }
                } catch (Exception ex3) {
                }
                // clear the object and lookup caches
                this.entriesCache = null;
                this.lookupCache = null;
                this.beginTransaction2();
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
        if (notify) {
            // Notification runs after the lock has been released.
            this.dbHelper.getCacheTable().notifyChanged();
        }
        // report the changes
        Logger.info("DB Added " + FormatUtil.intToString(newEntries.size()) + " preapproveds, count " + this.getPreapproveds().size());
        // newCount excludes entries that replaced an existing row and entries with an empty SSID.
        return newCount;
    }
    
    // add an approved to the db
    
    public Long addPreapprovedWithSsid(Integer priority, String title, String description, String address, Boolean enabled, String bssidFilter, String ssidFilter, String regionFilter, String cellFilter, Double exportLatitude, Double exportLongitude, Long startTime, Long endTime, Integer signalLevel, Long endOffset, Long minDuration, Long maxDuration, Long interval, Float minDistance, String notes, Long createdAt, Float maxDistance, String extra, Long maxBytes, Long usedTime, Long startOffset, Boolean notify) {
        // Wraps one BSSID into a filter list, with an empty BSSID giving an empty list, and
        // delegates to addPreapprovedWithBssids with every other argument unchanged.
        ArrayList tagList = new ArrayList();
        if (bssidFilter.length() > 0) {
            tagList.add(bssidFilter);
        }
        return this.addPreapprovedWithBssids(priority, title, description, address, enabled, tagList, ssidFilter, regionFilter, cellFilter, exportLatitude, exportLongitude, startTime, endTime, signalLevel, endOffset, minDuration, maxDuration, interval, minDistance, notes, createdAt, maxDistance, extra, maxBytes, usedTime, startOffset, notify);
    }
    /**
     * Adds or replaces one entry and its BSSID filters, returning the inserted row id, or 0 when
     * ssidFilter is empty. It first looks up an existing match, then removes overlapping rows by
     * location and by each BSSID. The old id is reused for the insert only when no entry still
     * matches afterwards. Notification and logging run after the lock is released.
     */
    public Long addPreapprovedWithBssids(Integer priority, String title, String description, String address, Boolean enabled, ArrayList tagList, String ssidFilter, String regionFilter, String cellFilter, Double latitude, Double longitude, Long startTime, Long endTime, Integer signalLevel, Long endOffset, Long minDuration, Long maxDuration, Long interval, Float minDistance, String notes, Long createdAt, Float maxDistance, String extra, Long maxBytes, Long usedTime, Long startOffset, Boolean notify) {
        // add/update a new approved
        Long resultID = 0L;
        ConnectionInfo oldApproved;
        try {
            LockManager.acquire(LockKind.DATABASE);
            // don't allow empty ssids
            if (ssidFilter.length() == 0) {
                // Returning inside the try still releases the lock in the outer finally.
                return 0L;
            }
            // read the existing approved to see if we should override its contents
            oldApproved = this.findPreapproved((tagList.size() > 0) ? ((String)tagList.get(0)) : "", ssidFilter, latitude, longitude, endTime);
            // drop any overlapping approveds by location and bssid
            this.removePreapprovedByLocation(ssidFilter, latitude, longitude, false);
            if (tagList.size() > 0) {
                for (String bssidFilter : (ArrayList<String>)tagList) {
                    // Each removal deletes the first owner of that BSSID and every filter row
                    // carrying it.
                    this.removePreapprovedByBssid(bssidFilter, ssidFilter, false);
                }
            }
            // if an approved still matches then don't reuse the old id
            if (oldApproved != null) {
                // A second lookup after the removals: if some entry still matches, the old id is
                // not supplied and the insert gets a new one.
                ConnectionInfo sameApproved = this.findPreapproved((tagList.size() > 0) ? ((String)tagList.get(0)) : "", ssidFilter, latitude, longitude, endTime);
                if (sameApproved != null) {
                    oldApproved = null;
                }
            }
            try {
                this.execSql("addPreapproved");
                ContentValues passValues = new ContentValues();
                if (oldApproved != null) {
                    // Supplying the old id keeps a replaced entry's passId the same.
                    passValues.put("id", oldApproved.passId);
                }
                passValues.put("editable", priority);
                passValues.put("name", title.trim());
                passValues.put("address", description.trim());
                passValues.put("geocode", address.trim());
                passValues.put("fixed", (enabled ? 1 : 0));
                passValues.put("ssid", ssidFilter);
                passValues.put("presharedkey", resolveName(regionFilter));
                passValues.put("captive", resolveName(cellFilter));
                // Same rounding to millionths of a degree as savePreapproveds.
                passValues.put("latitude", FormatUtil.toPrimitiveDouble(latitude * 1E6 + 0.5).longValue());
                passValues.put("longitude", FormatUtil.toPrimitiveDouble(longitude * 1E6 + 0.5).longValue());
                passValues.put("accuracy", startTime);
                passValues.put("range", endTime);
                passValues.put("visitedid", endOffset);
                passValues.put("maxseconds", minDuration);
                passValues.put("maxbytes", maxDuration);
                passValues.put("buypolicy", interval);
                passValues.put("buyprice", minDistance);
                passValues.put("buytag", notes);
                passValues.put("sellpolicy", createdAt);
                passValues.put("sellprice", maxDistance);
                passValues.put("selltag", extra);
                // Unlike savePreapproveds, maxBytes is written as given, so a 0 is stored as 0 and
                // read back as Long.MAX_VALUE.
                passValues.put("expiration", maxBytes);
                passValues.put("time", Clock.getCurrentTime() / 1000);
                passValues.put("updated", usedTime);
                passValues.put("objectid", startOffset);
                passValues.put("display", signalLevel);
                // insert returns the new row id, or -1 if the row could not be added, and that
                // value is what this method returns.
                resultID = this.getWritableDb().insert("preapproveds", null, passValues);
                if (tagList.size() > 0) {
                    for (String bssidFilter2 : (ArrayList<String>)tagList) {
                        ContentValues bssidValues = new ContentValues();
                        bssidValues.put("preapprovedid", resultID);
                        bssidValues.put("bssid", bssidFilter2);
                        this.getWritableDb().insert("preapprovedbssids", null, bssidValues);
                    }
                }
                // force the data and lookup table to reload the updated list
                this.entriesCache = null;
                this.lookupCache = null;
            } catch (Exception ex2) {
                this.logError(ex2);
            } finally {
                this.beginTransaction2();
            }
        } finally {
            // release the db
            LockManager.release(LockKind.DATABASE);
        }
        if (notify) {
            this.dbHelper.getCacheTable().notifyChanged();
        }
        // oldApproved is non-null only when an id was reused, so the log says Replaced exactly in
        // that case.
        if (oldApproved != null) {
            Logger.info("DB Replaced preapproved, id " + resultID.toString() + " " + ssidFilter);
        } else {
            Logger.info("DB Added preapproved, id " + resultID.toString() + " " + ssidFilter);
        }
        return resultID;
    }
    
    // update the visited id for an approved

    public void updateVisitedId(ConnectionInfo approved, Long updatedTime) {
        // Writes visitedid for one entry only when the new value differs from the entry's
        // endOffset, which holds that column. The caches are not cleared because the passed entry
        // itself is updated.
        try {
            if (!approved.endOffset.equals(updatedTime)) {
                ContentValues newValues = new ContentValues();
                newValues.put("visitedid", updatedTime);
                // Matches by passId, so an entry built by the database path of findPreapproved
                // updates the same row as its cached counterpart.
                this.getWritableDb().update("preapproveds", newValues, "id=?", new String[] { FormatUtil.longToString(approved.passId) });
                // keep the cached entry in step with the db
                approved.endOffset = updatedTime;
            }
        } catch (Exception ex) {
            this.logError(ex);
        }
    }
    
    // remove an approved
    
    public void removePreapproved2(Long passId, Boolean notify) {
        // remove an existing approved
        int oldCount = 0;
        // Deletes one entry and its filter rows in a transaction; the caches are cleared and the
        // log written only when the preapproveds row existed.
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("removePreapproved(id)");
                this.getWritableDb().beginTransaction();
                // oldCount is 1 when the row existed and 0 otherwise, since id is the primary key.
                oldCount = this.getWritableDb().delete("preapproveds", "id=?", new String[] { FormatUtil.longToString(passId) });
                // delete the filters for this entry as well
                this.getWritableDb().delete("preapprovedbssids", "preapprovedid=?", new String[] { FormatUtil.longToString(passId) });
                this.getWritableDb().setTransactionSuccessful();
            } catch (Exception ex2) {
                this.logError(ex2);
            } finally {
                try {
                    if (this.getWritableDb() != null && this.getWritableDb().inTransaction()) {
                        this.getWritableDb().endTransaction();
                    }
                } catch (Exception ex3) {
                }
                if (oldCount > 0) {
                    this.entriesCache = null;
                    this.lookupCache = null;
                }
                this.beginTransaction2();
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
        if (notify) {
            this.dbHelper.getCacheTable().notifyChanged();
        }
        if (oldCount > 0) {
            Logger.info("DB Removed preapproved, id " + passId.toString());
        }
    }
    /**
     * Removes entries by BSSID, or by SSID when bssid is empty, in one transaction. For a BSSID,
     * only the owner of the first matching filter row is deleted with its filters, then every
     * remaining filter row with that BSSID ignoring case is dropped from other entries. oldCount
     * counts only deleted preapproveds rows, and that count decides cache clearing and logging.
     */
    public void removePreapprovedByBssid(String bssid, String ssid, Boolean notify) {
        // remove all approveds for this bssid or ssid
        int oldCount = 0;
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("removePreapproved(bssid)");
                this.getWritableDb().beginTransaction();
                if (bssid.length() > 0) {
                    // remove all approveds for this bssid
                    // identify the candidate by the specific bssid
                    this.setCursor(this.getWritableDb().query("preapprovedbssids", new String[] { "id","preapprovedid","bssid" }, "bssid=? COLLATE NOCASE", new String[] { bssid }, null, null, null, null));
                    if (this.getCursor() != null) {
                        if (this.getCursor().moveToFirst()) {
                            // drop the underlying approved
                            oldCount = this.getWritableDb().delete("preapproveds", "id=?", new String[] { FormatUtil.longToString(this.getCursor().getLong(1)) });
                            this.getWritableDb().delete("preapprovedbssids", "preapprovedid=?", new String[] { FormatUtil.longToString(this.getCursor().getLong(1)) });
                        }
                        this.closeCursor();
                    }
                    // drop any other filters for that approved, or approved spoofing that bssid
                    this.getWritableDb().delete("preapprovedbssids", "bssid=? COLLATE NOCASE", new String[] { bssid });
                } else {
                    // if no bssid then identify the approved by the ssid
                    oldCount = this.getWritableDb().delete("preapproveds", "ssid=? COLLATE NOCASE", new String[] { ssid });
                }
                this.getWritableDb().setTransactionSuccessful();
            } catch (Exception ex2) {
                this.logError(ex2);
            } finally {
                try {
                    // leave the transaction now
                    if (this.getWritableDb() != null && this.getWritableDb().inTransaction()) {
                        this.getWritableDb().endTransaction();
                    }
                } catch (Exception ex3) {
                }
                // let the db reload on the next read
                if (oldCount > 0) {
                    this.entriesCache = null;
                    this.lookupCache = null;
                }
                this.beginTransaction2();
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
        if (notify) {
            this.dbHelper.getCacheTable().notifyChanged();
        }
        // report changes
        if (oldCount > 0) {
            // The BSSID goes through Logger.redact before it is logged; the SSID is logged as it
            // is.
            Logger.info("DB Removed preapproved by bssid, " + ssid + " (" + Logger.redact(bssid) + ")");
        }
    }
    /**
     * Deletes every entry with the given SSID, ignoring case, whose stored coordinates lie within
     * 2 scaled units of the rounded position on both axes, together with their filter rows.
     * Example: a latitude of 47.6 rounds to 47600000, so rows with latitude 47599998 through
     * 47600002 qualify.
     */
    public void removePreapprovedByLocation(String ssid, Double latitude, Double longitude, Boolean notify) {
        // remove any approved near the supplied location
        int oldCount = 0;
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("removePreapproved(ssid)");
                this.getWritableDb().beginTransaction();
                // identify the candidate by location
                this.setCursor(this.getWritableDb().query("preapproveds", new String[] { "id","ssid","latitude","longitude" }, "ssid=? COLLATE NOCASE and latitude>=" + FormatUtil.longToString(FormatUtil.toPrimitiveDouble(latitude * 1E6 + 0.5).longValue() - 2) + " and " + "latitude<=" + FormatUtil.longToString(FormatUtil.toPrimitiveDouble(latitude * 1E6 + 0.5).longValue() + 2) + " and longitude>=" + FormatUtil.longToString(FormatUtil.toPrimitiveDouble(longitude * 1E6 + 0.5).longValue() - 2) + " and " + "longitude<=" + FormatUtil.longToString(FormatUtil.toPrimitiveDouble(longitude * 1E6 + 0.5).longValue() + 2), new String[] { ssid }, null, null, null, null));
                if (this.getCursor() != null) {
                    if (this.getCursor().moveToFirst()) {
                        do {
                            // drop the underlying approved
                            oldCount += this.getWritableDb().delete("preapproveds", "id=?", new String[] { FormatUtil.longToString(this.getCursor().getLong(0)) });
                            this.getWritableDb().delete("preapprovedbssids", "preapprovedid=?", new String[] { FormatUtil.longToString(this.getCursor().getLong(0)) });
                        } while (this.getCursor().moveToNext());
                    }
                    this.closeCursor();
                }
                this.getWritableDb().setTransactionSuccessful();
            } catch (Exception ex2) {
                this.logError(ex2);
            } finally {
                try {
                    // leave the transaction now
                    if (this.getWritableDb() != null && this.getWritableDb().inTransaction()) {
                        this.getWritableDb().endTransaction();
                    }
                } catch (Exception ex3) {
                }
                // let the db reload on the next read
                if (oldCount > 0) {
                    this.entriesCache = null;
                    this.lookupCache = null;
                }
                this.beginTransaction2();
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
        if (notify) {
            this.dbHelper.getCacheTable().notifyChanged();
        }
        // report changes
        if (oldCount > 0) {
            Logger.info("DB Removed preapproved by loc, " + ssid + " (" + Logger.redact(latitude.toString() + "," + longitude.toString()) + ")");
        }
    }

    /**
     * Deletes entries by kind, using the current values of the TYPE_ fields: importFlag selects
     * kinds 1, 3 and 4, and learnedFlag selects kinds 0 and 2, combined with or. With both true
     * the condition is (editable=1 or editable=3 or editable=4) or (editable=0 or editable=2).
     * With both false no query runs and the empty transaction still commits.
     */
    public void removePreapprovedsByEditable(Boolean importFlag, Boolean learnedFlag) {
        // remove all entries based on the supplied filter
        int oldCount = 0;
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("removePreapprovedsByEditable");
                this.getWritableDb().beginTransaction();
                // identify the candidates by editable type
                String conditions = "";
                if (importFlag) {
                    conditions += (conditions.length() > 0 ? " or " : "") + "(" + "editable" + "=" + Integer.toString(Constants.TYPE_IMPORTED) + " or " + "editable" + "=" + Integer.toString(Constants.TYPE_SHARED) + " or " + "editable" + "=" + Integer.toString(Constants.TYPE_SYNCED) + ")";
                }
                if (learnedFlag) {
                    conditions += (conditions.length() > 0 ? " or " : "") + "(" + "editable" + "=" + Integer.toString(Constants.TYPE_LEARNED) + " or " + "editable" + "=" + Integer.toString(Constants.TYPE_USER) + ")";
                }
                if (conditions.length() > 0) {
                    this.setCursor(this.getWritableDb().query("preapproveds", new String[] { "id", "ssid", "latitude", "longitude" }, conditions, null, null, null, null, null));
                    if (this.getCursor() != null) {
                        if (this.getCursor().moveToFirst()) {
                            do {
                                // drop the underlying approved
                                oldCount += this.getWritableDb().delete("preapproveds", "id=?", new String[] { FormatUtil.longToString(this.getCursor().getLong(0)) });
                                this.getWritableDb().delete("preapprovedbssids", "preapprovedid=?", new String[] { FormatUtil.longToString(this.getCursor().getLong(0)) });
                            } while (this.getCursor().moveToNext());
                        }
                        this.closeCursor();
                    }
                }
                this.getWritableDb().setTransactionSuccessful();
            } catch (Exception ex2) {
                this.logError(ex2);
            } finally {
                try {
                    // leave the transaction now
                    if (this.getWritableDb() != null && this.getWritableDb().inTransaction()) {
                        this.getWritableDb().endTransaction();
                    }
                } catch (Exception ex3) {
                }
                // let the db reload on the next read
                if (oldCount > 0) {
                    this.entriesCache = null;
                    this.lookupCache = null;
                }
                this.beginTransaction2();
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
        // There is no notify argument; the cache table is notified whenever any row was deleted.
        if (oldCount > 0) {
            this.dbHelper.getCacheTable().notifyChanged();
        }
        // report changes
        if (oldCount > 0) {
            Logger.info("DB Removed " + FormatUtil.intToString(oldCount) + " preapproveds");
        }
    }
    /**
     * Deletes kinds 0 and 2 whose time column is older than cutoffDays. The day count is
     * multiplied by 86,400,000 (60000 * 60 * 24) before the subtraction, and the difference is
     * divided by 1000, matching the division by 1000 applied when time is written. For 30 days the
     * cutoff sits 2,592,000 below the current time divided by 1000.
     */
    public void removePreapprovedsByAge(Long cutoffDays) {
        // remove learned and user entries older than the number of days
        int oldCount = 0;
        Long cutoffTime = (Clock.getCurrentTime() - cutoffDays * 60000L * 60L * 24L) / 1000L;
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("removePreapprovedsByAge");
                this.getWritableDb().beginTransaction();
                // identify the candidate by age
                this.setCursor(this.getWritableDb().query("preapproveds", new String[] { "id", "ssid", "latitude", "longitude" }, "time<" + cutoffTime.toString() + " and (" + "editable" + "=" + Integer.toString(Constants.TYPE_LEARNED) + " or " + "editable" + "=" + Integer.toString(Constants.TYPE_USER) + ")", null, null, null, null, null));
                if (this.getCursor() != null) {
                    if (this.getCursor().moveToFirst()) {
                        do {
                            // drop the underlying approved
                            oldCount += this.getWritableDb().delete("preapproveds", "id=?", new String[] { FormatUtil.longToString(this.getCursor().getLong(0)) });
                            this.getWritableDb().delete("preapprovedbssids", "preapprovedid=?", new String[] { FormatUtil.longToString(this.getCursor().getLong(0)) });
                        } while (this.getCursor().moveToNext());
                    }
                    this.closeCursor();
                }
                this.getWritableDb().setTransactionSuccessful();
            } catch (Exception ex2) {
                this.logError(ex2);
            } finally {
                try {
                    // leave the transaction now
                    if (this.getWritableDb() != null && this.getWritableDb().inTransaction()) {
                        this.getWritableDb().endTransaction();
                    }
                } catch (Exception ex3) {
                }
                // let the db reload on the next read
                if (oldCount > 0) {
                    this.entriesCache = null;
                    this.lookupCache = null;
                }
                this.beginTransaction2();
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
        if (oldCount > 0) {
            this.dbHelper.getCacheTable().notifyChanged();
        }
        // report changes
        Logger.info("DB Removed " + FormatUtil.intToString(oldCount) + " preapproveds by age older than " + FormatUtil.formatDateTime(1000L * cutoffTime));
    }
    /**
     * Deletes rows whose expiration is positive and below Clock.getCurrentTime(), compared without
     * the division by 1000 used for time. Rows saved by savePreapproveds with a maxBytes of 0
     * carry Long.MAX_VALUE and are never selected.
     */
    public void removePreapprovedsByExpiration() {
        // remove all entries that have expired
        int oldCount = 0;
        Long cutoffTime = Clock.getCurrentTime();
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("removePreapprovedsByExpiration");
                this.getWritableDb().beginTransaction();
                // identify the candidate by expiration
                this.setCursor(this.getWritableDb().query("preapproveds", new String[] { "id", "ssid", "latitude", "longitude" }, "expiration<" + cutoffTime.toString() + " and expiration>0", null, null, null, null, null));
                if (this.getCursor() != null) {
                    if (this.getCursor().moveToFirst()) {
                        do {
                            // drop the underlying approved
                            oldCount += this.getWritableDb().delete("preapproveds", "id=?", new String[] { FormatUtil.longToString(this.getCursor().getLong(0)) });
                            this.getWritableDb().delete("preapprovedbssids", "preapprovedid=?", new String[] { FormatUtil.longToString(this.getCursor().getLong(0)) });
                        } while (this.getCursor().moveToNext());
                    }
                    this.closeCursor();
                }
                this.getWritableDb().setTransactionSuccessful();
            } catch (Exception ex2) {
                this.logError(ex2);
            } finally {
                try {
                    // leave the transaction now
                    if (this.getWritableDb() != null && this.getWritableDb().inTransaction()) {
                        this.getWritableDb().endTransaction();
                    }
                } catch (Exception ex3) {
                }
                // let the db reload on the next read
                if (oldCount > 0) {
                    this.entriesCache = null;
                    this.lookupCache = null;
                }
                this.beginTransaction2();
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
        if (oldCount > 0) {
            this.dbHelper.getCacheTable().notifyChanged();
        }
        // report changes
        Logger.info("DB Removed " + FormatUtil.intToString(oldCount) + " preapproveds by expiration");
    }

    /**
     * Builds a text report with one line per entry that passes the filters: with matchSecond, only
     * entries with a positive endOffset are included, and only titles containing matchFirst, where
     * an empty matchFirst matches every title. Lines are separated by CRLF and indented. Because
     * nameList starts as a single space, even the first entry is preceded by a line break. A null
     * map gives the string null.
     */
    public String describePreapproveds(LinkedHashMap candidates, Boolean verbose, Boolean matchSecond, String matchFirst) {
        // describe the preapproveds in more detail
        String nameList = " ";
        if (candidates != null) {
            if (candidates.size() > 0) {
                for (ConnectionInfo candidate : (Collection<ConnectionInfo>)candidates.values()) {
                    if (!matchSecond || (long)candidate.endOffset > 0) {
                        Boolean useEntry = candidate.title.contains(matchFirst);
                        // An exception while formatting one entry is swallowed. Since nameList is
                        // reassigned only after the whole line is built, that entry is simply left
                        // out.
                        try {
                            if (useEntry) {
                                String filterList = "";
                                for (String filterValue : (ArrayList<String>)candidate.tagList) {
                                    // BSSID filters are joined with commas, and the whole list is
                                    // redacted as one string.
                                    filterList += ((filterList.length() > 0) ? "," : "") + filterValue;
                                }
                                // The verbose form lists SSID, filters, id, title, description,
                                // and location with startTime and endOffset. The other form adds
                                // the redacted regionFilter and cellFilter, the durations,
                                // maxDistance, extra, usedBytes and usedTime.
                                if (verbose) {
                                    // Carriage returns and newlines in the description become
                                    // spaces, so each entry stays on one line of the report.
                                    nameList = nameList + ((nameList.length() > 0) ? "\r\n" : "") + "    PREAPPROVED: \""+ candidate.ssidFilter + "\" " + Logger.redact(filterList) + " " + ((candidate.passId)) + ";" + candidate.title + ";" + Logger.redact(candidate.description.replace("\r", " ").replace("\n", " ")) + ";" + Logger.redact(candidate.latitude.toString() + "," + candidate.longitude.toString() + "," + candidate.startTime.toString() + "m") + ";" + (candidate.endOffset);
                                } else {
                                    nameList = nameList + ((nameList.length() > 0) ? "\r\n" : "") + "    PREAPPROVED: \""+ candidate.ssidFilter + "\" " + Logger.redact(filterList) + " " + ((candidate.passId)) + ";" + candidate.title + ";" + Logger.redact(candidate.description.replace("\r", " ").replace("\n", " ")) + ";" + Logger.redact(candidate.regionFilter) + ";" + Logger.redact(candidate.cellFilter) + ";" + Logger.redact(candidate.latitude.toString() + "," + candidate.longitude.toString() + "," + candidate.startTime.toString() + "m") + ";" + (candidate.endOffset) + ";" + (candidate.minDuration.toString()) + ";" + (candidate.maxDuration.toString()) + ";" + (candidate.maxDistance.toString()) + ";" + (candidate.extra) + ";" + (candidate.usedBytes.toString()) + ";" + (candidate.usedTime.toString());
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        } else {
            nameList = "null";
        }
        // return the report
        return nameList;
    }
}
