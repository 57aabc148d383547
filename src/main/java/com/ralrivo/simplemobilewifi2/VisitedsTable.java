/*
 * Keeps an Android SQLite store of visited Wi-Fi access points (visiteds), the connection sessions
 * recorded for each (visitedtimes) and captured request and response records (visitedcaptives),
 * plus an in-memory map of all visits that is loaded on demand. Scan results come in through
 * addVisited2. It finds or inserts the visit by bssid and ssid, updates its location and links it
 * to a preapproved entry from the ping table. recordVisitedTransaction then either extends the
 * newest open session or closes it with a disassociation code and inserts a new one. Methods that
 * touch the database hold the DATABASE lock from LockManager around their queries. Writes either
 * clear visitedCache so the next getVisiteds reloads it, or patch the shared cached record in
 * place.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Extends BaseTable, from which the cursor, database, logging and value-conversion helpers called
 * here are inherited (setCursor, getReadableDb, cachedResolve, convertLong and others); this class
 * adds the schema and logic of its three tables.
 */
public class VisitedsTable extends BaseTable {

    /**
     * Maps visited recordId to SiteRecord in the order produced by getVisiteds, or is null when it
     * must be rebuilt. getVisiteds hands out shallow clones, so callers get their own map but
     * share the SiteRecord objects. That is why in-place edits, such as the location update in
     * addVisited2, also show up in the cache.
     */
    private LinkedHashMap visitedCache = null;
    /**
     * Bound to the main thread's looper; notifyChanged uses it to run relinkRunnable after a
     * half-second delay.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Millisecond time of the last scheduled relink. notifyChanged reloads it from the
     * RelinkPreapprovedsTicks preference on each call, so the in-memory value only acts as the
     * default when that preference is absent.
     */
    private Long lastRelinkTicks = 0L;
    /**
     * 24 hours in milliseconds (86,400,000): the least time between two scheduled relinks.
     */
    private Long relinkIntervalMillis = 24L * 60L * 60L * 1000L;
    /**
     * Server time seen at the first recordVisitedTransaction call or at the last detected clock
     * change; 0 means not yet set.
     */
    private Long lastClockCheck = 0L;
    /**
     * Two hours (7,200,000 ms). A session whose end is older than this is not continued on time
     * alone, and closing it then records disassociation code 20.
     */
    private Long visitTimeGapMillis = 2L * 60L * 60L * 1000L;
    /**
     * Traffic threshold for continuing a session: if the byte counter grew by less than this since
     * the session's stored end value, the session still counts as recent after the time gap.
     */
    private Long minimumTrafficBytes = 100000L;
    private Long minimumTrafficUnits = 100L;
    /**
     * Built with this table; notifyChanged posts it once the relink interval has passed.
     */
    private Runnable relinkRunnable = new TaskRunnable(this);
    /**
     * Longest response text kept by addVisitedCaptive; longer text is cut to this many characters
     * and gets "..." appended.
     */
    private Integer maxCaptiveResponseLength = 1500000;

    /**
     * Passes both contexts to BaseTable; visitedCache stays null until the first getVisiteds call.
     */
    public VisitedsTable(AppManager appContext, TableContext tableContext) {
        super(appContext, tableContext);
    }

    @Override
    public String getDbName() {
        // Also the name handed to dbHelper.recreateTable when loading visits reports an error.
        return "Visiteds";
    }

    @Override
    public String getTableNames() {
        // Comma-separated with no spaces: the three tables that onCreate builds.
        return "visiteds,visitedtimes,visitedcaptives";
    }

    @Override
    public Boolean isColumnDumped(String tableSpec, String columnName) {
        // Only these eight visiteds columns and the bssid and ssid of visitedtimes answer true;
        // every visitedcaptives column answers false. They are the same column sets that the
        // upgrade steps pass to migrateRows and encryptColumns.
        if (tableSpec.equals("visiteds") && (columnName.equals("name") || columnName.equals("address") || columnName.equals("geocode") ||
                columnName.equals("bssid") || columnName.equals("ssid") || columnName.equals("latitude") ||
                columnName.equals("longitude") || columnName.equals("preapprovedid"))) {
            return true;
        }
        if (tableSpec.equals("visitedtimes") && (columnName.equals("bssid") || columnName.equals("ssid"))) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Drops all three tables and the index first, so onCreate also serves as a full reset.
        // onUpgrade calls it when a migration step throws, which discards every stored visit,
        // session and captured record.
        db.execSQL("DROP TABLE IF EXISTS visiteds");
        db.execSQL("DROP TABLE IF EXISTS visitedtimes");
        db.execSQL("DROP TABLE IF EXISTS visitedcaptives");
        db.execSQL("DROP INDEX IF EXISTS visitedsbybssidssid");
        // latitude and longitude are INTEGER columns because positions are written scaled by a
        // million; see addVisited2 for the scaling.
        db.execSQL("CREATE TABLE visiteds(id INTEGER PRIMARY KEY, name TEXT, address TEXT, geocode TEXT, bssid TEXT, ssid TEXT, latitude INTEGER, longitude INTEGER, accuracy INTEGER, duration INTEGER, bytes INTEGER, preapprovedid INTEGER)");
        // One row per connection session. visitedid ties it to visiteds.id, start and end are
        // millisecond clock times, and each from/to pair holds byte-counter readings at the
        // session's start and latest update, so to minus from is the session's traffic.
        db.execSQL("CREATE TABLE visitedtimes(id INTEGER PRIMARY KEY, visitedid INTEGER, bssid TEXT, ssid TEXT, start INTEGER, end INTEGER, bytesfrom INTEGER, bytesto INTEGER, txbytesfrom INTEGER, txbytesto INTEGER, rxbytesfrom INTEGER, rxbytesto INTEGER, hidden INTEGER, state INTEGER, ipaddress TEXT, disassociate INTEGER, type INTEGER, captive INTEGER, captiveresult INTEGER, vpn INTEGER, radiomanagement INTEGER, roaming INTEGER, phase INTEGER, connect INTEGER, security TEXT, access INTEGER, screen INTEGER, screenend INTEGER, title TEXT, rssi INTEGER, bestrssi INTEGER, channel INTEGER, speed INTEGER, throughput INTEGER, uploadthroughput INTEGER, throughputs TEXT, uploadthroughputs TEXT, wifirssi INTEGER, wifiencoding INTEGER, wifiscan TEXT, activitystate TEXT, cellrssi INTEGER, cellencoding TEXT, buypolicy INTEGER, buyprice REAL, buytag TEXT, sellpolicy INTEGER, sellprice REAL, selltag TEXT, diagnostics INTEGER, engreport TEXT, actreport TEXT, cellid TEXT)");
        // time is stored in seconds here (addVisitedCaptive divides the clock by 1000), unlike the
        // millisecond times in visitedtimes.
        db.execSQL("CREATE TABLE visitedcaptives(id INTEGER PRIMARY KEY, visitedid INTEGER, name TEXT, requesturl TEXT, responseurl TEXT, response TEXT, posts TEXT, headers TEXT, time INTEGER)");
        // The NOCASE collation on both columns matches the "bssid=? COLLATE NOCASE and ssid=?
        // COLLATE NOCASE" lookups and updates used below.
        db.execSQL("CREATE INDEX visitedsbybssidssid ON visiteds(bssid COLLATE NOCASE,ssid COLLATE NOCASE)");
        Logger.debug("DB Created visiteds");
        // Dropping the cache keeps it from serving records of tables that were just recreated.
        visitedCache = null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion) {
        // Each branch handles exactly one old version number; any other oldVersion, including
        // numbers between the listed ones, changes nothing here. The ALTER branches have no try,
        // so a failing ALTER propagates to the caller, while the migrate and encrypt branches fall
        // back to onCreate.
        if (oldVersion == 87) {
            db.execSQL("ALTER TABLE visitedtimes ADD wifirssi INTEGER");
            db.execSQL("ALTER TABLE visitedtimes ADD wifiencoding INTEGER");
            db.execSQL("ALTER TABLE visitedtimes ADD cellrssi INTEGER");
            db.execSQL("ALTER TABLE visitedtimes ADD cellencoding TEXT");
            Logger.debug("DB Altered visiteds");
        } else if (oldVersion == 89) {
            try
            {
                // Text columns and numeric columns are passed as separate sets. If the call
                // throws, the catch rebuilds empty tables through onCreate, so the tables end up
                // empty rather than in whatever state the failed step left.
                dbHelper.migrateRows(db, "visiteds", new String[]{ "name", "address", "geocode", "bssid", "ssid"}, new String[]{ "latitude", "longitude", "preapprovedid" });
            }
            catch (Exception e)
            {
                Logger.error(e);
                onCreate(db);
            }
        } else if (oldVersion == 90) {
            try
            {
                // null is passed as the numeric set because only the two text columns of
                // visitedtimes take part in this step.
                dbHelper.migrateRows(db, "visitedtimes", new String[]{ "bssid", "ssid"}, null);
            }
            catch (Exception e)
            {
                Logger.error(e);
                onCreate(db);
            }
        } else if (oldVersion == 93) {
            db.execSQL("ALTER TABLE visitedtimes ADD disassociate INTEGER");
            db.execSQL("ALTER TABLE visitedtimes ADD screenend INTEGER");
            db.execSQL("ALTER TABLE visitedtimes ADD type INTEGER");
            db.execSQL("ALTER TABLE visitedtimes ADD captive INTEGER");
            db.execSQL("ALTER TABLE visitedtimes ADD captiveresult INTEGER");
            db.execSQL("ALTER TABLE visitedtimes ADD vpn INTEGER");
            db.execSQL("ALTER TABLE visitedtimes ADD roaming INTEGER");
            db.execSQL("ALTER TABLE visitedtimes ADD phase INTEGER");
            db.execSQL("ALTER TABLE visitedtimes ADD engreport TEXT");
            db.execSQL("ALTER TABLE visitedtimes ADD actreport TEXT");
            db.execSQL("ALTER TABLE visitedtimes ADD security TEXT");
            db.execSQL("ALTER TABLE visitedtimes ADD bestrssi INTEGER");
            Logger.debug("DB Altered visiteds");
        } else if (oldVersion == 96) {
            try
            {
                // Both tables are handled in one try. A failure in the second call therefore still
                // resets all three tables through onCreate, including visiteds, whose columns the
                // first call already processed.
                dbHelper.encryptColumns(db, "visiteds", new String[]{ "name", "address", "geocode", "bssid", "ssid"});
                dbHelper.encryptColumns(db, "visitedtimes", new String[]{"bssid", "ssid"});
            }
            catch (Exception e)
            {
                Logger.error(e);
                onCreate(db);
            }
        } else if (oldVersion == 100) {
            db.execSQL("ALTER TABLE visitedtimes ADD uploadthroughput INTEGER");
            db.execSQL("ALTER TABLE visitedtimes ADD throughputs TEXT");
            db.execSQL("ALTER TABLE visitedtimes ADD uploadthroughputs TEXT");
            db.execSQL("ALTER TABLE visitedtimes ADD wifiscan TEXT");
            db.execSQL("ALTER TABLE visitedtimes ADD activitystate TEXT");
            Logger.debug("DB Altered visiteds");
        } else if (oldVersion == 104) {
            db.execSQL("ALTER TABLE visitedtimes ADD radiomanagement INTEGER");
            Logger.debug("DB Altered visiteds");
        }
    }

    /**
     * Each factory passes this table to the new record's constructor; the read methods below then
     * fill the fields from cursor columns.
     */
    public IssueRecord createVisitedInput() {
        IssueRecord visitedInput = new IssueRecord(this);
        return visitedInput;
    }

    public SiteRecord createVisited() {
        SiteRecord visited = new SiteRecord(this);
        return visited;
    }

    public TransactionRecord createVisitedTime() {
        TransactionRecord visitedTime = new TransactionRecord(this);
        return visitedTime;
    }

    public ItemRecord createVisitedCaptive() {
        ItemRecord visitedCaptive = new ItemRecord(this);
        return visitedCaptive;
    }

    /**
     * Returns all visits keyed by recordId, each with its sessions in photos, newest first, as a
     * shallow copy of visitedCache. The cache is rebuilt from the database when it is null or
     * empty, so an empty table costs a full query on every call. If the lock cannot be taken, an
     * empty map comes back, and callers cannot tell that apart from having no visits.
     */
    public LinkedHashMap getVisiteds() {
        ArrayList result = new ArrayList();
        try
        {
            if (LockManager.acquire(LockKind.DATABASE) == false)
            {
                return new LinkedHashMap();
            }
            if (visitedCache != null && visitedCache.size() > 0)
            {
                return ((LinkedHashMap)visitedCache.clone());
            }
            Boolean hasError = false;
            try {
                trace("getVisiteds");

                // The SQL order is only the starting order; the sort with FirstRecordComparator
                // below decides the final order.
                String sqlCommand = "SELECT id,name,address,geocode,bssid,ssid,latitude,longitude,accuracy,duration,bytes,preapprovedid FROM visiteds ORDER BY duration DESC";
                setCursor(getWritableDb().rawQuery(sqlCommand, null));
                if (getCursor() != null) {
                    if (getCursor().moveToFirst()) {
                        do {
                            SiteRecord visited = createVisited();
                            visited.recordId = getCursor().getLong(0);
                            // address gets the geocode column (index 3); the name and address
                            // columns (1 and 2) are selected but not read.
                            visited.address = getCursor().getString(3);
                            // city holds the bssid and region holds the ssid after cachedResolve;
                            // title repeats the ssid.
                            visited.city = cachedResolve(getCursor().getString(4));
                            visited.region = cachedResolve(getCursor().getString(5));
                            visited.title = visited.region;
                            // The value from revertLong is divided by 1E06, turning a stored
                            // 51507400 into 51.5074 degrees.
                            visited.latitude = revertLong(getCursor().getLong(6)).longValue() / 1E06;
                            visited.longitude = revertLong(getCursor().getLong(7)).longValue() / 1E06;
                            // In SiteRecord the accuracy, duration and bytes columns live in
                            // createdAt, updatedAt and dueAt, and closedAt holds the linked
                            // preapproved id.
                            visited.createdAt = getCursor().getLong(8);
                            visited.updatedAt = getCursor().getLong(9);
                            visited.dueAt = getCursor().getLong(10);
                            visited.closedAt = revertLong(getCursor().getLong(11));

                            // When both resolved keys are empty, the raw column values are used
                            // instead, provided the bssid has the 17-character form with a colon
                            // at index 2, such as "aa:bb:cc:dd:ee:ff". Otherwise the row is logged
                            // and kept with empty keys, and prune later removes such rows.
                            if (visited.city.length() == 0 && visited.region.length() == 0)
                            {
                                String city = getCursor().getString(4);
                                String region = getCursor().getString(5);
                                if (city.length() == 17 && city.indexOf(":") == 2)
                                {
                                    visited.city = city;
                                    visited.region = region;
                                }
                                else
                                {
                                    Logger.error(new Exception("Invalid visited: id " + visited.recordId.toString() + ", bssid " + city + ", ssid " + region));
                                }
                            }

                            result.add(visited);
                        }
                        while (getCursor().moveToNext());
                    }
                    closeCursor();
                }

                // Sessions are loaded in a second pass after closeCursor. getVisitedTimes replaces
                // the single shared cursor through setCursor, so calling it inside the row loop
                // would make the outer moveToNext run on the wrong cursor.
                for (SiteRecord visited : (ArrayList<SiteRecord>)result) {
                    visited.photos = getVisitedTimes(visited.recordId);
                }
            } catch (Exception e) {
                // hasError takes logError's answer. When it is true, the whole Visiteds database
                // is recreated through dbHelper, and the rows read before the error are still
                // cached and returned.
                hasError = logError(e);
            } finally {
                endTransaction2();
            }

            if (hasError)
                dbHelper.recreateTable(getDbName());

            try {
                // Sort failures are swallowed so a comparator error never blocks loading; the list
                // is then cached in whatever order it holds.
                Collections.sort(result, new FirstRecordComparator(this));
            }
            catch (Exception e) {
            }

            // LinkedHashMap keeps the sorted order for callers that iterate values().
            visitedCache = new LinkedHashMap();
            for (SiteRecord visited : (ArrayList<SiteRecord>)result) {
                visitedCache.put(visited.recordId, visited);
            }
            return (LinkedHashMap)visitedCache.clone();
        }
        finally
        {
            LockManager.release(LockKind.DATABASE);
        }
    }

    /**
     * Passes an empty ssid, which in formatText matches any ssid in the cache. The database
     * fallback needs a non-empty ssid, so it never runs for this call.
     */
    public SiteRecord getVisitedByBssid(String bssid) {
        SiteRecord found = formatText(bssid, "");
        return found;
    }

    /**
     * Finds a visit by bssid and, when ssid is non-empty, by ssid too, both compared ignoring
     * case. The cached map is scanned first, and the match with the highest recordId wins when
     * several share the keys. Only if nothing matches there and both keys are usable does it query
     * visiteds directly and load that row's sessions. Returns null when nothing is found or the
     * query fails.
     */
    public SiteRecord formatText(String bssid, String ssid) {
        SiteRecord found = null;
        try
        {
            LockManager.acquire(LockKind.DATABASE);
            LinkedHashMap visitedEntries = getVisiteds();
            for (SiteRecord visited : (Collection<SiteRecord>)visitedEntries.values()) {
                // Example: bssid "AA:BB:CC:DD:EE:FF" with ssid "" matches every visit with that
                // bssid ignoring case; if ids 4 and 9 match, id 9 is returned.
                if (visited.city.equalsIgnoreCase(bssid) && (ssid.length() == 0 || visited.region.equalsIgnoreCase(ssid))) {
                    if (found == null || found.recordId < visited.recordId)
                        found = visited;
                }
            }

            // Empty keys and the all-zero bssid never reach the query; addVisited2 applies the
            // same checks before inserting.
            if (found == null && bssid.length() > 0 && !bssid.equals("00:00:00:00:00:00") && ssid.length() > 0) {
                try {
                    trace("getVisited");

                    String sqlCommand = "SELECT id,name,address,geocode,bssid,ssid,latitude,longitude,accuracy,duration,bytes,preapprovedid FROM visiteds WHERE bssid=? COLLATE NOCASE and ssid=? COLLATE NOCASE";
                    // Both arguments go through resolveName, the same transform addVisited2
                    // applies when writing these columns, so the NOCASE comparison runs on values
                    // in their stored form.
                    setCursor(getWritableDb().rawQuery(sqlCommand, new String[]{ resolveName(bssid), resolveName(ssid)}));
                    if (getCursor() != null) {
                        if (getCursor().moveToFirst()) {
                            found = createVisited();
                            found.recordId = getCursor().getLong(0);
                            found.address = getCursor().getString(3);
                            found.city = cachedResolve(getCursor().getString(4));
                            found.region = cachedResolve(getCursor().getString(5));
                            found.title = found.region;
                            found.latitude = revertLong(getCursor().getLong(6)).longValue() / 1E06;
                            found.longitude = revertLong(getCursor().getLong(7)).longValue() / 1E06;
                            found.createdAt = getCursor().getLong(8);
                            found.updatedAt = getCursor().getLong(9);
                            found.dueAt = getCursor().getLong(10);
                            found.closedAt = revertLong(getCursor().getLong(11));
                            Logger.debug("DB Get visited " + found.region + " (" + found.city + ") id " + found.recordId.toString());
                        }
                        closeCursor();
                    }
                    // Only the first matching row is read. Its sessions are loaded after
                    // closeCursor, for the same shared-cursor reason as in getVisiteds.
                    if (found != null)
                        found.photos = getVisitedTimes(found.recordId);
                } catch (Exception e) {
                    logError(e);
                } finally {
                    endTransaction2();
                }
            }
        }
        finally
        {
            LockManager.release(LockKind.DATABASE);
        }
        return found;
    }

    /**
     * Looks the id up in a fresh copy of the cache; returns null for an unknown id or when
     * getVisiteds could not take the lock.
     */
    public SiteRecord getVisitedById(Long visitedId) {
        try
        {
            LockManager.acquire(LockKind.DATABASE);
            SiteRecord visited = (SiteRecord)getVisiteds().get(visitedId);
            return visited;
        }
        finally
        {
            LockManager.release(LockKind.DATABASE);
        }
    }

    /**
     * Records one scan result. It finds or creates the visit for its bssid (name) and ssid
     * (title), stores a better location and the place address, links a preapproved entry, and then
     * logs traffic through recordVisitedTransaction. Results with an empty or all-zero bssid, or
     * an empty ssid, are dropped before any database work. Exceptions are logged rather than
     * thrown, and the debug line is written either way.
     */
    public void addVisited2(IssueRecord scanResult) {
        if (scanResult.name.length() == 0 || scanResult.name.equals("00:00:00:00:00:00") || scanResult.title.length() == 0)
        {
            return;
        }

        SiteRecord visited = null;
        TransactionRecord lastRecord = null;
        Long visitedId = 0L;
        try
        {
            // This first lookup and the place search run before this method takes the DATABASE
            // lock itself.
            visited = formatText(scanResult.name, scanResult.title);
            // the hotspot's address: of the place around whose name matches its name (places looked up again for a new hotspot)
            if (visited == null) this.app.getPlaceIdentification().refreshPlaces();
            PlaceItem place = this.app.getPlaceIdentification().findPlace(scanResult.title);
            // An unknown place gives an empty geocode, which the steps below treat as no address
            // to store.
            String geocode = place == null ? "" : place.address;
            try
            {
                LockManager.acquire(LockKind.DATABASE);

                if (visited == null)
                {
                    // Looked up again under the lock, so a visit inserted between the first lookup
                    // and taking the lock is reused rather than inserted a second time.
                    visited = formatText(scanResult.name, scanResult.title);
                }

                if (visited == null) {
                    try {
                        execSql("addVisited(new)");
                        ContentValues values = new ContentValues();
                        values.put("geocode", resolveName(geocode));
                        values.put("bssid", resolveName(scanResult.name));
                        values.put("ssid", resolveName(scanResult.title));
                        // Coordinates are scaled to micro-degrees with 0.5 added before
                        // conversion, so latitude 51.5074 becomes 51507400.5; the updates below
                        // use the same scaling.
                        values.put("latitude", convertLong(FormatUtil.toPrimitiveDouble((scanResult.latitude * 1000000d) + 0.5d)));
                        values.put("longitude", convertLong(FormatUtil.toPrimitiveDouble((scanResult.longitude * 1000000d) + 0.5d)));
                        // The scan result's sizeBytes is written to the accuracy column;
                        // linkPreapproved does nothing when this value is above 100.
                        values.put("accuracy", scanResult.sizeBytes);
                        values.put("duration", 0L);
                        values.put("bytes", 0L);
                        values.put("preapprovedid", convertLong(0L));
                        // SQLiteDatabase.insert returns the new row id, or -1 when the insert
                        // fails. If the call throws instead, visitedId stays 0, and the session
                        // recorded later uses whichever value is left.
                        visitedId = getReadableDb().insert("visiteds", null, values);
                        visitedCache = null;
                    } catch (Exception e) {
                        logError(e);
                    } finally {
                        beginTransaction2();
                    }
                    // Linked with preapprovedId 0 because a new visit has no stored link. Since
                    // the cache was just cleared, getVisiteds reloads it here, so the new row can
                    // be found by its id.
                    linkPreapproved(this.dbHelper.getPingTable().getPreapproveds(), getVisiteds(), visitedId, 0L, scanResult.name, scanResult.title, scanResult.latitude, scanResult.longitude, scanResult.sizeBytes, "");
                } else {
                    visitedId = visited.recordId;

                    // The place address is stored here only when the visit has none, so an
                    // existing geocode is not overwritten on this path.
                    if (visited.address.length() == 0 && geocode.length() > 0) {
                        try
                        {
                            execSql("addVisited(geocode)");
                            ContentValues values = new ContentValues();
                            visited.address = resolveName(geocode);
                            values.put("geocode", visited.address);
                            getReadableDb().update("visiteds", values, "bssid=? COLLATE NOCASE and ssid=? COLLATE NOCASE", new String[]{resolveName(scanResult.name), resolveName(scanResult.title)});
                        } catch (Exception e) {
                            logError(e);
                        } finally {
                            beginTransaction2();
                        }
                    }

                    // With sizeBytes 0, the stored position, accuracy and link are left as they
                    // are.
                    if (scanResult.sizeBytes > 0L) {
                        Long delta = GeoUtil.distanceMeters(visited.latitude, visited.longitude, scanResult.latitude, scanResult.longitude);
                        // The stored position is kept when all of these hold: the new accuracy
                        // value is larger than a non-zero stored one, the new point lies within
                        // that new accuracy of the stored point, and the stored point is not 0,0.
                        // Example: stored accuracy 20 and new accuracy 50 at 30 m away keeps the
                        // old point, while any new accuracy of 20 or less replaces it.
                        if (scanResult.sizeBytes > visited.createdAt && visited.createdAt != 0L && delta <= scanResult.sizeBytes && (visited.latitude != 0d || visited.longitude != 0d)) {
                        } else {
                            try
                            {
                                execSql("addVisited(lat,lng)");
                                ContentValues values = new ContentValues();
                                visited.address = "";
                                if (geocode.length() > 0) {
                                    visited.address = resolveName(geocode);
                                    values.put("geocode", visited.address);
                                }
                                values.put("latitude", convertLong(FormatUtil.toPrimitiveDouble((scanResult.latitude * 1E6d) + 0.5d)));
                                values.put("longitude", convertLong(FormatUtil.toPrimitiveDouble((scanResult.longitude * 1E6d) + 0.5d)));
                                values.put("accuracy", scanResult.sizeBytes);
                                getReadableDb().update("visiteds", values, "bssid=? COLLATE NOCASE and ssid=? COLLATE NOCASE", new String[] { resolveName(scanResult.name), resolveName(scanResult.title)});
                                // When the visit came from the cache, this is the cached object,
                                // so the cache reflects the new position without a reload.
                                visited.latitude = scanResult.latitude;
                                visited.longitude = scanResult.longitude;
                                visited.createdAt = scanResult.sizeBytes;
                            } catch (Exception e) {
                                logError(e);
                            } finally {
                                beginTransaction2();
                            }
                            // Relinks with the visit's stored preapproved id after the position
                            // changed, since matching by distance in linkPreapproved depends on
                            // the coordinates passed here.
                            linkPreapproved(this.dbHelper.getPingTable().getPreapproveds(), getVisiteds(), visited.recordId, visited.closedAt, scanResult.name, scanResult.title, scanResult.latitude, scanResult.longitude, scanResult.sizeBytes, "");
                        }
                    }
                }
            }
            finally
            {
                LockManager.release(LockKind.DATABASE);
            }

            // Runs after the lock is released; recordVisitedTransaction takes it again itself.
            // Looking the visit up afterwards gives the sessions as that call left them, which the
            // log line reports.
            recordVisitedTransaction(visitedId, scanResult);
            visited = formatText(scanResult.name, scanResult.title);
            lastRecord = getLastTransaction(visited);
        }
        catch (Exception e)
        {
            logError(e);
        }

        Long duration = lastRecord == null ? 0L : (lastRecord.endTime - lastRecord.startTime) / 1000L;
        if (duration > 3600L) {
            Long hours = duration / 3600L;
            duration -= hours * 3600L;
        }
        if (duration > 60L) {
            Long minutes = duration / 60L;
            duration -= minutes * 60L;
        }
        // bssid and location are passed through Logger.mask. The traffic shown is the newest
        // session's bytesTo minus bytesFrom.
        Logger.debug("DB Added visited " + scanResult.title + " (" + Logger.mask(scanResult.name) + ") id " + visitedId.toString() +
                (lastRecord != null ?
                ", trans " + lastRecord.recordId.toString() +
                ", dur " + FormatUtil.formatTimeSpan(lastRecord.endTime - lastRecord.startTime) +
                ", " + FormatUtil.longToString(lastRecord.bytesTo - lastRecord.bytesFrom) + " bytes (" + Long.toString(scanResult.updatedAt + scanResult.dueAt) + "), " +
                    FormatUtil.formatBitrate(scanResult.startedAt / 8L) + (lastRecord.diagnostics != 0 ? ", diag " + lastRecord.diagnostics.toString() : "") : "") +
                (visited != null ? ", loc " + Logger.mask(visited.latitude.toString() + "," + visited.longitude.toString() + "," + visited.createdAt.toString() + "m") : ""));
    }

    /**
     * Deletes the visit and every session and captured record with its id in one SQLite
     * transaction, so either all three deletes apply or, if one throws, none do. The cache is
     * cleared even when the deletes fail.
     */
    public void removeVisited(Long visitedId) {
        try
        {
            LockManager.acquire(LockKind.DATABASE);
            try {
                execSql("removeVisited");
                getReadableDb().beginTransaction();
                getReadableDb().delete("visiteds", "id=?", new String[]{FormatUtil.longToString(visitedId)});
                getReadableDb().delete("visitedtimes", "visitedid=?", new String[]{FormatUtil.longToString(visitedId)});
                getReadableDb().delete("visitedcaptives", "visitedid=?", new String[]{FormatUtil.longToString(visitedId)});
                getReadableDb().setTransactionSuccessful();
            } catch (Exception e) {
                logError(e);
            } finally {
                try {
                    // endTransaction runs only when a transaction is open. If
                    // setTransactionSuccessful was not reached, it rolls the deletes back.
                    if (getReadableDb() != null && getReadableDb().inTransaction()) {
                        getReadableDb().endTransaction();
                    }
                } catch (Exception e2) {
                }
                visitedCache = null;
                beginTransaction2();
            }
        }
        finally
        {
            LockManager.release(LockKind.DATABASE);
        }
        Logger.debug("DB Removed visited, id " + visitedId.toString());
    }

    public void removeVisitedsOlderThan(Long days) {
        // minEndTime is now minus the given days in milliseconds, and minStartTime lies a further
        // 90 days (30 × 3) earlier. For days = 3, sessions with state 2 that ended over 3 days ago
        // are deleted, and any session that ended over 93 days ago is deleted. Surviving sessions
        // that started before the 3-day cutoff get their start moved up to it, so later duration
        // sums count only time inside the window.
        Long minEndTime = Clock.getCurrentTime() - (days * 60L * 1000L * 60L * 24L);
        Long minStartTime = minEndTime - (30L * 60L * 1000L * 60L * 24L * 3L);
        int recordCount = 0;
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                execSql("removeVisitedsByAge");
                getReadableDb().beginTransaction();
                recordCount = getReadableDb().delete("visitedtimes", "end<" + minEndTime.toString() + " and state=" + Integer.toString(2), null);
                recordCount += getReadableDb().delete("visitedtimes", "end<" + minStartTime.toString() , null);
                ContentValues values = new ContentValues();
                values.put("start", minEndTime);
                getReadableDb().update("visitedtimes", values, "start<" + minEndTime.toString(), null);
                getReadableDb().setTransactionSuccessful();
            } catch (Exception e) {
                logError(e);
            } finally {
                try {
                    if (getReadableDb() != null && getReadableDb().inTransaction()) {
                        getReadableDb().endTransaction();
                    }
                } catch (Exception e2) {
                }
                // The cache is dropped here only when rows were deleted; the start update alone
                // leaves it, but the per-visit recomputation below clears it anyway.
                if (recordCount > 0)
                    visitedCache = null;
                beginTransaction2();
            }
        }
        finally {
            LockManager.release(LockKind.DATABASE);
        }

        int changeCount = 0;
        // Runs after the lock is released. Visits left with no sessions are removed, and the rest
        // get their duration and bytes recomputed. The loop iterates a copy, so removeVisited
        // clearing the cache does not disturb it.
        LinkedHashMap visitedEntries = getVisiteds();
        if (visitedEntries.size() > 0) {
            for (SiteRecord visited : (Collection<SiteRecord>)visitedEntries.values()) {
                if (visited.photos.size() == 0) {
                    changeCount++;
                    removeVisited(visited.recordId);
                } else {
                    updateVisitedDurationAndBytes(visited.recordId);
                }
            }
        }
        Logger.debug("DB Removed " + FormatUtil.intToString(changeCount) + " visiteds by age older than " + FormatUtil.formatDateTime(minEndTime));
    }

    /**
     * Removes visits whose bssid and ssid are both empty, and reports groups of visits sharing the
     * same bssid and ssid text, ignoring case. Duplicates are not merged here; finding any
     * triggers removeVisitedsOlderThan(3), which also removes visits left with no sessions. All
     * exceptions are swallowed.
     */
    public void prune() {
        String duplicates = "";
        ArrayList removeIds = new ArrayList();
        try {
            try {
                LockManager.acquire(LockKind.DATABASE);
                LinkedHashMap visitedEntries = getVisiteds();
                ArrayList processedVisiteds = new ArrayList();
                for (SiteRecord visited : (Collection<SiteRecord>)visitedEntries.values()) {
                    // The key is bssid and ssid joined without a separator; a key of length 0
                    // means both are empty, and such visits are collected for removal.
                    String key = visited.city + visited.region;
                    if (key.length() > 0) {
                        // processedVisiteds keeps each key from being reported more than once; the
                        // all-zero bssid is never checked for duplicates.
                        if (!processedVisiteds.contains(key) && !visited.city.equals("00:00:00:00:00:00")) {
                            processedVisiteds.add(key);
                            Integer dupeCount = 0;
                            String dupeNames = "";
                            for (SiteRecord otherVisited : (Collection<SiteRecord>)visitedEntries.values()) {
                                if ((otherVisited.city + otherVisited.region).equalsIgnoreCase(key)) {
                                    dupeNames = dupeNames + (dupeNames.length() > 0 ? ", " : "") + "\"" + visited.region + "\" " + visited.city;
                                    dupeCount++;
                                }
                            }
                            // A group is reported only when two or more visits share the key, e.g.
                            // "count of 2".
                            if (dupeCount > 1)
                                duplicates = duplicates + (duplicates.length() > 0 ? "; " : "") + dupeNames + " count of " + dupeCount.toString();
                        }
                    }
                    else
                    {
                        removeIds.add(visited.recordId);
                    }
                }
            }
            finally
            {
                LockManager.release(LockKind.DATABASE);
            }

            // Removals happen after the lock is released, each taking the lock again inside
            // removeVisited.
            for (Long visitedId : (ArrayList<Long>)removeIds) {
                removeVisited(visitedId);
            }

            if (duplicates.length() > 0) {
                Logger.error(new Exception("Duplicate visiteds: " + duplicates));
                removeVisitedsOlderThan(3L);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Schedules at most one relink per relinkIntervalMillis. The last time comes from the
     * RelinkPreapprovedsTicks preference; if it is older than 24 hours, the current time is saved
     * and committed first, and relinkRunnable is posted 500 ms later on the main thread. Otherwise
     * the method only logs. Because the time is saved before posting, a relink that fails still
     * waits a full day for the next attempt.
     */
    public void notifyChanged() {
        lastRelinkTicks = AppManager.getCurrent().getPreferences().getLong("RelinkPreapprovedsTicks", lastRelinkTicks);
        if (lastRelinkTicks < Clock.getCurrentTime() - relinkIntervalMillis) {
            lastRelinkTicks = Clock.getCurrentTime();
            AppManager.getCurrent().getPreferences().putLong("RelinkPreapprovedsTicks", lastRelinkTicks);
            AppManager.getCurrent().getPreferences().commit();
            handler.postDelayed(relinkRunnable, 500L);
        } else {
            Logger.debug("DB Delay linking preapproveds to visiteds");
        }
    }

    public void relinkPreapprovedsNow() {
        // Passing false means nothing happens when there are no visits.
        linkPreapproveds(false);
    }

    /**
     * Rechecks the link of every visit against one snapshot of the preapproved entries. It then
     * resets the visit id of each preapproved entry whose endOffset names a visit no longer
     * present. With includeExisting true, that reset pass runs even with no visits, and then
     * resets every entry whose endOffset is above 0.
     */
    public void linkPreapproveds(Boolean includeExisting) {
        Long startTicks = Clock.getCurrentTime();
        LinkedHashMap visitedEntries = getVisiteds();
        if (visitedEntries.size() > 0 || includeExisting) {
            LinkedHashMap preapprovedEntries = this.dbHelper.getPingTable().getPreapproveds();
            for (SiteRecord visited : (Collection<SiteRecord>)visitedEntries.values()) {
                // For each visit, createdAt is passed as the accuracy and closedAt as the stored
                // preapproved id.
                linkPreapproved(preapprovedEntries, visitedEntries, visited.recordId, visited.closedAt, visited.city, visited.region, visited.latitude, visited.longitude, visited.createdAt, cachedResolve(visited.address));
            }

            try {
                LockManager.acquire(LockKind.DATABASE);
                try {
                    execSql("linkPreapprovedsToVisiteds");
                    for (ConnectionInfo preapprovedInfo : (Collection<ConnectionInfo>)preapprovedEntries.values()) {
                        // An endOffset above 0 that names no current visit is reset to 0 through
                        // updateVisitedId.
                        if (preapprovedInfo.endOffset > 0L && visitedEntries.get(preapprovedInfo.endOffset) == null) {
                            Logger.debug("DB Unlink visited from preapproved: " + preapprovedInfo.endOffset.toString() + " from " + preapprovedInfo.startOffset.toString() + " " + preapprovedInfo.title + " " + preapprovedInfo.ssidFilter);
                            this.dbHelper.getPingTable().updateVisitedId(preapprovedInfo, 0L);
                        }
                    }
                } catch (Exception e) {
                    logError(e);
                } finally {
                    beginTransaction2();
                }
            }
            finally
            {
                LockManager.release(LockKind.DATABASE);
            }
        }
    }

    /**
     * Chooses the preapproved entry for one visit and records the link on both sides: the visit's
     * preapprovedid column, and the entry's visit id through updateVisitedId. Either map may be
     * passed as null and is then loaded. A visit whose accuracy value exceeds 100 is neither
     * linked nor unlinked; for example, 150 returns at once.
     */
    private void linkPreapproved(LinkedHashMap preapprovedEntries, LinkedHashMap visitedEntries, Long visitedId, Long preapprovedId, String bssid, String ssid, Double latitude, Double longitude, Long accuracy, String address) {
        if (accuracy > 100L) return;
        try
        {
            LockManager.acquire(LockKind.DATABASE);
            if (preapprovedEntries == null)
                preapprovedEntries = this.dbHelper.getPingTable().getPreapproveds();
            if (visitedEntries == null)
                visitedEntries = getVisiteds();
            // matchType is only used in the log: 1 means the existing link was kept, 2 an entry
            // already pointing at this visit, 3 the bssid found in an entry's tagList, and 4 a
            // match on ssid and distance.
            Integer matchType = 1;
            ConnectionInfo preapprovedInfo = (ConnectionInfo)preapprovedEntries.get(preapprovedId);
            SiteRecord visited = (SiteRecord)visitedEntries.get(visitedId);
            // A stored link only counts if the entry still points back to this visit through
            // endOffset; otherwise a fresh search runs.
            if (preapprovedInfo != null && !preapprovedInfo.endOffset.equals(visited.recordId))
                preapprovedInfo = null;
            if (visited != null && preapprovedInfo == null && bssid.length() > 0) {
                // A BSSID match is remembered, but a later link or SSID/location match still takes precedence
                ConnectionInfo bssidMatch = null;
                // Scan order decides ties. The first entry that points at this visit, or that
                // matches on ssid and distance, ends the search. A tagList hit is only remembered,
                // with later hits replacing earlier ones, and is used only when no search-ending
                // match follows.
                for (ConnectionInfo connectionInfo : (Collection<ConnectionInfo>)preapprovedEntries.values()) {
                    if (connectionInfo.endOffset.equals(visited.recordId))
                    {
                        preapprovedInfo = connectionInfo;
                        matchType = 2;
                        break;
                    }
                    for (String keyName : (ArrayList<String>)connectionInfo.tagList) {
                        if (keyName.equalsIgnoreCase(bssid)) {
                            bssidMatch = connectionInfo;
                            matchType = 3;
                            break;
                        }
                    }
                    // Only entries with an empty tagList can match by ssid. The visit must be
                    // closer than the entry's maxDistance, or 100 m when that is 0, unless the
                    // entry has no coordinates (0,0), which matches any position. Example: with
                    // maxDistance 0, a visit 80 m away matches and one 120 m away does not.
                    if (connectionInfo.tagList.size() == 0 && connectionInfo.ssidFilter.equalsIgnoreCase(ssid) && (GeoUtil.distanceMeters(connectionInfo.latitude, connectionInfo.longitude, latitude, longitude) < (connectionInfo.maxDistance > 0L ? connectionInfo.maxDistance : 100L) || (connectionInfo.latitude == 0d && connectionInfo.longitude == 0d))) {
                        preapprovedInfo = connectionInfo;
                        matchType = 4;
                        break;
                    }
                }
                if (preapprovedInfo == null)
                    preapprovedInfo = bssidMatch;
            }
            // When nothing was found, or the visit is missing, an existing link number above 0 is
            // cleared by writing convertLong(0) into preapprovedid.
            if (preapprovedInfo == null || visited == null) {
                if (preapprovedId > 0L) {
                    Logger.debug("DB Unlink preapproved from visited: " + preapprovedId.toString() + " from " + visitedId.toString() + " " + ssid);
                    try {
                        execSql("linkPreapprovedsToVisiteds(unlink)");
                        ContentValues values = new ContentValues();
                        values.put("preapprovedid", convertLong(0L));
                        getReadableDb().update("visiteds", values, "id=?", new String[]{FormatUtil.longToString(visitedId)});
                        visitedCache = null;
                    } catch (Exception e) {
                        logError(e);
                    } finally {
                        beginTransaction2();
                    }
                }
            } else if (visited.closedAt.equals(preapprovedInfo.passId) && preapprovedInfo.endOffset.equals(visited.recordId)) {
            } else {
                Logger.debug("DB Link preapproved to visited (" + matchType.toString() + "): " + preapprovedInfo.startOffset.toString() + " " + preapprovedInfo.title + " " + preapprovedInfo.ssidFilter + " to " + visited.recordId.toString() + " " + ssid);
                try
                {
                    execSql("linkPreapprovedsToVisiteds(link)");
                    this.dbHelper.getPingTable().updateVisitedId(preapprovedInfo, visited.recordId);
                    // The visit row is written only when its preapproved id changes; the entry
                    // side was already updated through updateVisitedId.
                    if (!visited.closedAt.equals(preapprovedInfo.passId)) {
                        ContentValues values = new ContentValues();
                        // The entry's coordinates, address and startTime (stored as accuracy) are
                        // copied only when the caller passed a 0,0 position and the entry has a
                        // position, so a visit with its own location keeps it.
                        if ((preapprovedInfo.latitude != 0d || preapprovedInfo.longitude != 0d)  && latitude == 0d && longitude == 0d){
                            if (preapprovedInfo.address.length() > 0) {
                                visited.address = resolveName(preapprovedInfo.address);
                                values.put("geocode", visited.address);
                            }
                            visited.latitude = preapprovedInfo.latitude;
                            visited.longitude = preapprovedInfo.longitude;
                            visited.createdAt = preapprovedInfo.startTime;
                            values.put("latitude", convertLong(FormatUtil.toPrimitiveDouble((preapprovedInfo.latitude * 1E6d) + 0.5d)));
                            values.put("longitude", convertLong(FormatUtil.toPrimitiveDouble((preapprovedInfo.longitude * 1E6d) + 0.5d)));
                            values.put("accuracy", preapprovedInfo.startTime);
                        }
                        visited.closedAt = preapprovedInfo.passId;
                        values.put("preapprovedid", convertLong(preapprovedInfo.passId));
                        getReadableDb().update("visiteds", values, "id=?", new String[]{FormatUtil.longToString(visited.recordId)});
                    }
                } catch (Exception e) {
                    logError(e);
                } finally {
                    beginTransaction2();
                }
            }
        }
        finally
        {
            LockManager.release(LockKind.DATABASE);
        }
    }

    /**
     * Returns the captured records of one visit, sorted by name. Columns map to ItemRecord as
     * requesturl→code, responseurl→note, response→type, posts→url, headers→label and time→count.
     * An IllegalStateException yields an empty list without logging; other errors are logged and
     * return whatever rows were read before them.
     */
    public ArrayList getVisitedCaptives(Long visitedId) {
        ArrayList captives = new ArrayList();
        try
        {
            LockManager.acquire(LockKind.DATABASE);
            try {
                trace("getVisitedCaptives");
                String sqlCommand = "SELECT id,visitedid,name,requesturl,responseurl,response,posts,headers,time FROM visitedcaptives WHERE visitedid=? ORDER BY name ASC";
                setCursor(getWritableDb().rawQuery(sqlCommand, new String[]{FormatUtil.longToString(visitedId)}));
                if (getCursor() != null) {
                    if (getCursor().moveToFirst()) {
                        do {
                            ItemRecord captive = createVisitedCaptive();
                            captive.recordId = getCursor().getLong(0);
                            captive.parentId = getCursor().getLong(1);
                            captive.name = getCursor().getString(2);
                            captive.code = getCursor().getString(3);
                            captive.note = getCursor().getString(4);
                            captive.type = getCursor().getString(5);
                            captive.url = getCursor().getString(6);
                            captive.label = getCursor().getString(7);
                            captive.count = getCursor().getLong(8);
                            captives.add(captive);
                        }
                        while (getCursor().moveToNext());
                    }
                    closeCursor();
                }
            } catch (IllegalStateException exception) {
                captives = new ArrayList();
            } catch (Exception e) {
                logError(e);
            } finally {
                endTransaction2();
            }
        }
        finally
        {
            LockManager.release(LockKind.DATABASE);
        }
        return captives;
    }

    /**
     * Replaces the record with the same name, ignoring case, for this visit: formatLong deletes it
     * first under its own lock, then the new row is inserted. Parameters are stored as
     * code→requesturl, note→responseurl, label→response, url→posts and type→headers.
     */
    public void addVisitedCaptive(Long visitedId, String name, String code, String url, String note, String type, String label) {
        formatLong(visitedId, name);
        try
        {
            LockManager.acquire(LockKind.DATABASE);
            try
            {
                execSql("addVisitedCaptive");
                ContentValues values = new ContentValues();
                values.put("visitedid", visitedId);
                values.put("name", name);
                values.put("requesturl", code);
                values.put("responseurl", note);
                // Example: a 2,000,000-character label is stored as its first 1,500,000 characters
                // plus "...".
                values.put("response", label.length() > maxCaptiveResponseLength ? label.substring(0, maxCaptiveResponseLength) + "..." : label);
                values.put("posts", url);
                values.put("headers", type);
                // Stored in seconds: the millisecond clock divided by 1000.
                values.put("time", Clock.getCurrentTime() / 1000L);
                getReadableDb().insert("visitedcaptives", null, values);
            }
            catch (Exception e)
            {
                logError(e);
            }
            finally
            {
                beginTransaction2();
            }
        }
        finally
        {
            LockManager.release(LockKind.DATABASE);
        }
        Logger.debug("DB Added captive " + name + ", id " + visitedId.toString());
    }

    /**
     * Deletes this visit's captured records whose name matches ignoring case. The deleted count
     * only decides whether the cache is cleared and a line is logged.
     */
    public void formatLong(Long visitedId, String name) {
        int recordCount = 0;
        try
        {
            LockManager.acquire(LockKind.DATABASE);
            try {
                execSql("removeVisitedCaptive");
                recordCount = getReadableDb().delete("visitedcaptives", "visitedid=? and name=? COLLATE NOCASE", new String[]{FormatUtil.longToString(visitedId), name});
                if (recordCount > 0)
                    visitedCache = null;
            } catch (Exception e) {
                logError(e);
            } finally {
                beginTransaction2();
            }
        }
        finally
        {
            LockManager.release(LockKind.DATABASE);
        }
        if (recordCount > 0) {
            Logger.debug("DB Removed captive " + name + ", id " + visitedId.toString());
        }
    }

    /**
     * Reads every session of one visit, newest id first, so element 0 is the latest session, which
     * getLastTransaction returns. It takes no lock and has no try: callers run it under the
     * DATABASE lock and handle any cursor error themselves.
     */
    private ArrayList getVisitedTimes(Long visitedId) {
        ArrayList photos = new ArrayList();
        String sqlCommand = "SELECT id,visitedid,start,end,bytesfrom,bytesto,txbytesfrom,txbytesto,rxbytesfrom,rxbytesto,hidden,state,ipaddress,buypolicy,buyprice,buytag,sellpolicy,sellprice,selltag,diagnostics,engreport,actreport,disassociate,type,captive,captiveresult,vpn,roaming,phase,connect,security,access,screen,screenend,title,rssi,bestrssi,channel,speed,throughput,uploadthroughput,wifirssi,wifiencoding,cellrssi,cellencoding,cellid,throughputs,uploadthroughputs,wifiscan,activitystate,radiomanagement FROM visitedtimes WHERE visitedid=? ORDER BY id DESC";
        setCursor(getWritableDb().rawQuery(sqlCommand, new String[]{FormatUtil.longToString(visitedId)}));
        if (getCursor() != null) {
            if (getCursor().moveToFirst()) {
                do {
                    TransactionRecord photo = createVisitedTime();
                    photo.recordId = getCursor().getLong(0);
                    photo.visitedId = getCursor().getLong(1);
                    photo.startTime = getCursor().getLong(2);
                    photo.endTime = getCursor().getLong(3);
                    photo.bytesFrom = getCursor().getLong(4);
                    photo.bytesTo = getCursor().getLong(5);
                    photo.txBytesFrom = getCursor().getLong(6);
                    photo.txBytesTo = getCursor().getLong(7);
                    photo.rxBytesFrom = getCursor().getLong(8);
                    photo.rxBytesTo = getCursor().getLong(9);
                    // hidden is stored as 0 or 1 and read back as a Boolean; only exactly 1 reads
                    // as true.
                    photo.hidden = getCursor().getInt(10) == 1;
                    photo.state = getCursor().getInt(11);
                    photo.ipAddress = getCursor().getString(12);
                    photo.buyPolicy = getCursor().getLong(13);
                    photo.buyPrice = getCursor().getFloat(14);
                    photo.buyTag = getCursor().getString(15);
                    photo.sellPolicy = getCursor().getLong(16);
                    photo.sellPrice = getCursor().getFloat(17);
                    photo.sellTag = getCursor().getString(18);
                    photo.diagnostics = getCursor().getLong(19);
                    photo.engReport = getCursor().getString(20);
                    photo.actReport = getCursor().getString(21);
                    photo.disassociate = getCursor().getLong(22);
                    photo.type = getCursor().getInt(23);
                    photo.captive = getCursor().getInt(24);
                    photo.captiveResult = getCursor().getInt(25);
                    photo.vpn = getCursor().getInt(26);
                    photo.roaming = getCursor().getInt(27);
                    photo.phase = getCursor().getInt(28);
                    photo.connect = getCursor().getInt(29);
                    photo.security = getCursor().getString(30);
                    photo.access = getCursor().getInt(31);
                    photo.screen = getCursor().getInt(32);
                    photo.screenEnd = getCursor().getInt(33);
                    photo.title = getCursor().getString(34);
                    photo.rssi = getCursor().getInt(35);
                    photo.bestRssi = getCursor().getInt(36);
                    photo.channel = getCursor().getInt(37);
                    photo.speed = getCursor().getInt(38);
                    photo.throughput = getCursor().getLong(39);
                    photo.uploadThroughput = getCursor().getLong(40);
                    photo.wifiRssi = getCursor().getInt(41);
                    photo.wifiEncoding = getCursor().getInt(42);
                    photo.cellRssi = getCursor().getInt(43);
                    photo.cellEncoding = getCursor().getString(44);
                    photo.cellId = getCursor().getString(45);
                    photo.throughputs = getCursor().getString(46);
                    photo.uploadThroughputs = getCursor().getString(47);
                    photo.wifiScan = getCursor().getString(48);
                    photo.activityState = getCursor().getString(49);
                    photo.radioManagement = getCursor().getInt(50);
                    photos.add(photo);
                }
                while (getCursor().moveToNext());
            }
            closeCursor();
        }
        return photos;
    }

    /**
     * Recomputes a visit's totals from its sessions: duration is the sum of end minus start, and
     * bytes the sum of bytesto minus bytesfrom. Example: sessions from 1,000 to 4,000 ms and from
     * 5,000 to 6,000 ms, with counters 100→600 and 600→900, give duration 4,000 and bytes 800. A
     * visit with no sessions gets 0 for both.
     */
    private void updateVisitedDurationAndBytes(Long visitedId) {
        Long duration = 0L;
        Long totalBytes = 0L;
        try
        {
            LockManager.acquire(LockKind.DATABASE);
            try {
                execSql("updateVisitedDurationAndBytes");
                setCursor(getReadableDb().rawQuery("SELECT id,start,end,bytesfrom,bytesto FROM visitedtimes WHERE visitedid=? ORDER BY id DESC", new String[]{FormatUtil.longToString(visitedId)}));
                if (getCursor() != null) {
                    if (getCursor().moveToFirst()) {
                        do {
                            duration += getCursor().getLong(2) - getCursor().getLong(1);
                            totalBytes += getCursor().getLong(4) - getCursor().getLong(3);
                        }
                        while (getCursor().moveToNext());
                    }
                    closeCursor();
                }
                ContentValues values = new ContentValues();
                values.put("duration", duration);
                values.put("bytes", totalBytes);
                getReadableDb().update("visiteds", values, "id=?", new String[]{FormatUtil.longToString(visitedId)});
                visitedCache = null;
            } catch (Exception e) {
                logError(e);
            } finally {
                beginTransaction2();
            }
        }
        finally
        {
            LockManager.release(LockKind.DATABASE);
        }
    }

    public void setTransactionState(Long transactionId, Integer state) {
        // Only the state column changes: the empty ids skip the preapproved lookup and the null
        // lastRecord skips diagnostics.
        updateTransactionState(transactionId, state, "","", 0d,0d, null);
    }

    /**
     * Sets a session's state. When lastRecord carries non-zero diagnostics, it also recomputes the
     * diagnostics score from lastRecord's fields and stores lastRecord.diagnostics as
     * disassociate. The preapproved lookup runs before the lock, and only when an interface or
     * source id is given; it only affects the severity-1 part of the score.
     */
    public void updateTransactionState(Long transactionId, Integer state, String interfaceId, String sourceId, Double latitude, Double longitude, TransactionRecord lastRecord) {
        Long diagnostics = 0L;
        ConnectionInfo preapprovedInfo = null;
        if (interfaceId.length() > 0 || sourceId.length() > 0) {
            preapprovedInfo = this.dbHelper.getPingTable().findPreapproved(interfaceId, sourceId, latitude, longitude, 0L);
        }
        try
        {
            LockManager.acquire(LockKind.DATABASE);
            try {
                execSql("updateVisitedTransactionState");
                ContentValues values = new ContentValues();
                values.put("state", state);
                // getDiagnostics copies lastRecord.diagnostics into expiresAt, and
                // computeDiagnosticScore adds that at the end, so the old value is carried into
                // the new score.
                if (lastRecord != null && lastRecord.diagnostics != 0L) {
                    diagnostics = getDiagnostics(lastRecord, preapprovedInfo);
                    values.put("diagnostics", diagnostics);
                    values.put("disassociate", lastRecord.diagnostics);
                }
                getReadableDb().update("visitedtimes", values, "id=?", new String[]{FormatUtil.longToString(transactionId)});
                visitedCache = null;
            } catch (Exception e) {
                logError(e);
            } finally {
                beginTransaction2();
            }
        }
        finally
        {
            LockManager.release(LockKind.DATABASE);
        }
        Logger.debug("DB Update transaction state to " + state + (diagnostics > 0L ? ", diagnostics to " + diagnostics.toString() : "") + ", id " + transactionId.toString());
    }

    /**
     * Sets hidden to 1 on one session; recordVisitedTransaction sets it back to 0 whenever it
     * continues or closes that session.
     */
    public void markTransactionHidden(Long transactionId) {
        try
        {
            LockManager.acquire(LockKind.DATABASE);
            try {
                execSql("markVisitedTransactionAsHidden");
                ContentValues values = new ContentValues();
                values.put("hidden", 1);
                getReadableDb().update("visitedtimes", values, "id=?", new String[]{FormatUtil.longToString(transactionId)});
                visitedCache = null;
            } catch (Exception e) {
                logError(e);
            } finally {
                beginTransaction2();
            }
        }
        finally
        {
            LockManager.release(LockKind.DATABASE);
        }
        Logger.debug("DB Marked hidden, id " + transactionId.toString());
    }

    /**
     * Maps severity to a session type. Severity 1 gives 1 when there is no preapproved entry or
     * its type is imported, shared or synced, and 2 otherwise. Severity 2 gives 3, severity 3
     * gives 4, and anything else gives 0.
     */
    private Integer getVisitedType(IssueRecord input, ConnectionInfo preapprovedInfo) {
        Integer visitedType = 0;
        if (input.severity == 1) {
            visitedType = ((preapprovedInfo == null || preapprovedInfo.priority.intValue() == Constants.TYPE_IMPORTED || preapprovedInfo.priority.intValue() == Constants.TYPE_SHARED || preapprovedInfo.priority.intValue() == Constants.TYPE_SYNCED) ? 1 : 2);
        } else if (input.severity == 2) {
            visitedType = 3;
        } else if (input.severity == 3) {
            visitedType = 4;
        }
        return visitedType;
    }

    /**
     * assigneeId other than 0 or 3 gives 2; otherwise a priority other than 0 or 1 gives 1;
     * otherwise 0. Example: assigneeId 0 with priority 2 gives 1.
     */
    private Integer getCaptiveType(IssueRecord input) {
        Integer captiveType = 0;
        if (input.assigneeId != 0 && input.assigneeId != 3) {
            captiveType = 2;
        } else if (input.priority != 0 && input.priority != 1) {
            captiveType = 1;
        }
        return captiveType;
    }

    /**
     * Non-zero only when assigneeId is not 0 or 3. Then priority 3 gives 1, and priority 4 gives 2
     * when assigneeId is 1 or 4 and 3 otherwise; other priorities give 0.
     */
    private Integer getCaptiveResult(IssueRecord input) {
        Integer captiveResult = 0;
        if (input.assigneeId != 0 && input.assigneeId != 3) {
            if (input.priority == 3) {
                captiveResult = 1;
            } else if (input.priority == 4 && (input.assigneeId == 1 || input.assigneeId == 4)) {
                captiveResult = 2;
            } else if (input.priority == 4) {
                captiveResult = 3;
            }
        }

        return captiveResult;
    }

    /**
     * 0 when the screen is off, 1 when it is on and unlocked, 2 when it is on and locked, read
     * from the device state at the moment of writing.
     */
    private Integer getScreenEnd() {
        Integer screenEnd = 0;
        if (AppManager.getCurrent().getDeviceState().isScreenOn()) {
            if (AppManager.getCurrent().getDeviceState().isLocked()) {
                screenEnd = 2;
            } else {
                screenEnd = 1;
            }
        }
        return screenEnd;
    }

    /**
     * Fills only the fields the new input left at 0 or empty with the previous session's values,
     * so fresh readings always win. Example: input.priority 0 with a previous phase of 3 becomes
     * 3, but input.priority 2 stays 2. status must not be null here, since its length is read.
     */
    private void mergeInputDefaults(IssueRecord input, Integer priority, Integer severity, String status, Integer assigneeId, Integer reporterId, Integer retryCount, Integer commentCount, Integer reopenCount) {
        if (input.priority == 0)
        {
            input.priority = priority;
        }
        if (input.severity == 0)
        {
            input.severity = severity;
        }
        if (input.status.length() == 0)
        {
            input.status = status;
        }
        if (input.assigneeId == 0)
        {
            input.assigneeId = assigneeId;
        }
        if (input.reporterId == 0)
        {
            input.reporterId = reporterId;
        }
        if (input.retryCount == 0)
        {
            input.retryCount = retryCount;
        }
        if (input.commentCount == 0)
        {
            input.commentCount = commentCount;
        }
        if (input.reopenCount == 0)
        {
            input.reopenCount = reopenCount;
        }
    }

    /**
     * Maps session fields back to input fields, the reverse of the column writes in
     * recordVisitedTransaction: phase→priority, connect→severity, security→status,
     * access→assigneeId, screen→reporterId, vpn→retryCount, roaming→commentCount,
     * radioManagement→reopenCount, and diagnostics→expiresAt.
     */
    private void copyTransactionFields(IssueRecord input, TransactionRecord lastRecord) {
        input.priority = lastRecord.phase;
        input.severity = lastRecord.connect;
        input.status = lastRecord.security;
        input.assigneeId = lastRecord.access;
        input.reporterId = lastRecord.screen;
        input.retryCount = lastRecord.vpn;
        input.commentCount = lastRecord.roaming;
        input.expiresAt = lastRecord.diagnostics;
        input.reopenCount = lastRecord.radioManagement;
    }

    /**
     * Returns an empty string for any input, so engreport is always written as empty text.
     */
    private String getEngineeringReport(IssueRecord input, ConnectionInfo preapprovedInfo) {
        String report = "";
        return report;
    }

    /**
     * Returns an empty string for any input, so actreport is always written as empty text.
     */
    private String getActivityReport(IssueRecord input, ConnectionInfo preapprovedInfo) {
        String report = "";
        return report;
    }

    /**
     * Scores a stored session using the current screen state, because computeDiagnosticScore reads
     * the device state rather than the session's screen fields.
     */
    private Long getDiagnostics(TransactionRecord lastRecord, ConnectionInfo preapprovedInfo) {
        IssueRecord input = createVisitedInput();
        copyTransactionFields(input, lastRecord);
        return computeDiagnosticScore(input, preapprovedInfo);
    }

    /**
     * Adds weighted parts, each group kept in its own decimal digits. Hundreds hold the screen
     * state (100–300) plus reporterId (300 or 600). Thousands hold severity (1,000–3,000) plus
     * assigneeId (3,000 or 6,000). Ten thousands hold status (40,000–80,000, or nothing for other
     * values), and hundred thousands hold priority (100,000–500,000). expiresAt is added last, so
     * for an expiresAt below 100 the score modulo 100 gives it back. Example: screen on and
     * unlocked (200), severity 2 (3,000), WPA (70,000), priority 2 (300,000) and expiresAt 8 give
     * 373,208.
     */
    private Long computeDiagnosticScore(IssueRecord input, ConnectionInfo preapprovedInfo) {
        Long qaScore = 0L;
        if (AppManager.getCurrent().getDeviceState().isScreenOn()) {
            if (AppManager.getCurrent().getDeviceState().isLocked()) {
                qaScore += 300L;
            } else {
                qaScore += 200L;
            }
        } else {
            qaScore += 100L;
        }
        if (input.reporterId == 1) {
            qaScore += 300L;
        }
        if (input.reporterId == 2) {
            qaScore += 600L;
        }
        if (input.severity == 1) {
            if (preapprovedInfo == null || preapprovedInfo.priority.intValue() == Constants.TYPE_IMPORTED || preapprovedInfo.priority.intValue() == Constants.TYPE_SHARED || preapprovedInfo.priority.intValue() == Constants.TYPE_SYNCED) {
                qaScore += 2000L;
            } else {
                qaScore += 3000L;
            }
        } else if (input.severity == 2 || input.severity == 3) {
            qaScore += 3000L;
        } else {
            qaScore += 1000L;
        }
        if (input.assigneeId == 1 || input.assigneeId == 4) {
            qaScore += 3000L;
        }
        if (input.assigneeId == 2 || input.assigneeId == 5) {
            qaScore += 6000L;
        }
        if (input.status == null || input.status.length() == 0 || input.status.equalsIgnoreCase("Open")) {
            qaScore += 40000L;
        } else if (input.status.equalsIgnoreCase("WEP")) {
            qaScore += 60000L;
        } else if (input.status.equalsIgnoreCase("WPA")) {
            qaScore += 70000L;
        } else if (input.status.equalsIgnoreCase("EAP")) {
            qaScore += 80000L;
        }
        if (input.priority == 0) {
            qaScore += 100000L;
        } else if (input.priority == 1) {
            qaScore += 200000L;
        } else if (input.priority == 2) {
            qaScore += 300000L;
        } else if (input.priority == 3) {
            qaScore += 400000L;
        } else if (input.priority == 4) {
            qaScore += 500000L;
        }

        qaScore += input.expiresAt;
        return qaScore;
    }

    /**
     * Adds one traffic reading to the visit's newest session (highest id). The session is updated
     * in place if it is open (state 0), unaffected by a clock change, recent in time or traffic,
     * and either its counter has not gone backwards with an unflagged input or it has carried no
     * traffic yet. Otherwise an open session is closed with a disassociation code, and a new
     * session row is inserted, as it also is when the newest session is closed or missing.
     * Counters are stored as absolute values.
     */
    private void recordVisitedTransaction(Long visitedId, IssueRecord input) {
        ConnectionInfo preapprovedInfo = null;
        if (input.name.length() > 0 || input.title.length() > 0) {
            preapprovedInfo = this.dbHelper.getPingTable().findPreapproved(input.name, input.title, input.latitude, input.longitude, 0L);
        }
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                // clockHack is set when server time has moved more than 50,000 from the value
                // saved at the first call or the last detection, or when the newest session ends
                // after the current time. Either way an open session is closed with code 22
                // instead of continued.
                Boolean clockHack = false;
                if (lastClockCheck == 0L)
                {
                    lastClockCheck = Clock.getServerTime();
                }
                else
                {
                    if (Math.abs(lastClockCheck - Clock.getServerTime()) > 50000L)
                    {
                        Logger.debug("DB Time has been changed");
                        clockHack = true;
                        lastClockCheck = Clock.getServerTime();
                    }
                }
                execSql("updateVisitedTransaction");

                // Only the first, newest row is read. This cursor must stay open until every
                // column used for merging and bestrssi has been read, which is why it is closed
                // just before the update.
                setCursor(getReadableDb().rawQuery("SELECT id,start,end,bytesfrom,bytesto,state,phase,connect,security,access,screen,vpn,roaming,rssi,wifirssi,diagnostics,radiomanagement FROM visitedtimes WHERE visitedid=? ORDER BY id DESC", new String[]{FormatUtil.longToString(visitedId)}));
                if (getCursor() != null) {
                    Boolean insert = true;

                    Long currentTime = Clock.getCurrentTime();
                    if (getCursor().moveToFirst()) {
                        Long recordId = getCursor().getLong(0);
                        Long startTime = getCursor().getLong(1);
                        Long endTime = getCursor().getLong(2);
                        Long startBytes = getCursor().getLong(3);
                        Long endBytes = getCursor().getLong(4);

                        if (currentTime < endTime)
                            clockHack = true;

                        // The last record may be continued if it is recent in time or in traffic
                        Boolean recentDate = (currentTime - endTime < visitTimeGapMillis) ||
                                (Math.abs(input.createdAt) >= endBytes &&
                                        (Math.abs(input.createdAt) - endBytes) < minimumTrafficBytes);

                        // Only an open session (state 0) is continued or closed here. recentDate
                        // is true when the session ended under two hours ago, or when the counter
                        // grew by less than 100,000 past its bytesto. Example: a session that
                        // ended 3 hours ago with bytesto 5,000,000 and a reading of 5,050,000
                        // still counts as recent.
                        if (Integer.valueOf(getCursor().getInt(5)) == 0) {
                            // The low two digits of the stored score are the previous
                            // disassociation code (see computeDiagnosticScore), e.g. 373,218 % 100
                            // = 18. For codes 0, 17, 18 and 22, the input inherits the previous
                            // session's settings wherever it has none of its own.
                            Long lastDiagnostics = getCursor().getLong(15) % 100L;
                            if (lastDiagnostics == 0L ||
                                    lastDiagnostics == 18L ||
                                    lastDiagnostics == 22L ||
                                    lastDiagnostics == 17L) {
                                mergeInputDefaults(input, getCursor().getInt(6), getCursor().getInt(7), getCursor().getString(8), getCursor().getInt(9), getCursor().getInt(10), getCursor().getInt(11), getCursor().getInt(12), getCursor().getInt(16));
                            }

                            // Continue in place when the clock is trusted and the session is
                            // recent, and either the reading is not below the session's start and
                            // end counters and is not flagged, or the session has no traffic yet
                            // (bytesfrom equals bytesto).
                            if (!clockHack && recentDate &&
                                    ((Math.abs(input.createdAt) >= startBytes &&
                                            Math.abs(input.createdAt) >= endBytes &&
                                            !input.flagged)
                                            || getCursor().getLong(3) == getCursor().getLong(4))) {
                                insert = false;
                                ContentValues values = new ContentValues();
                                values.put("hidden", 0);
                                if (Math.abs(input.createdAt) >= startBytes && Math.abs(input.createdAt) >= endBytes && !input.flagged) {
                                    // Counter moved forward: end moves to now and bytesto to the
                                    // reading, while bytesfrom is filled only if the session
                                    // started at 0; the tx and rx counters follow the total.
                                    if (input.createdAt >= 0L) {
                                        values.put("end", currentTime);

                                        if (startBytes == 0L) {
                                            values.put("bytesfrom", input.createdAt);
                                            values.put("txbytesfrom", input.updatedAt);
                                            values.put("rxbytesfrom", input.dueAt);
                                        }
                                        if (input.createdAt >= startBytes) {
                                            values.put("bytesto", input.createdAt);
                                            values.put("txbytesto", input.updatedAt);
                                            values.put("rxbytesto", input.dueAt);
                                        }
                                    } else {
                                        // A negative reading is stored as its absolute value and
                                        // closes the session (state 1) in the same write.
                                        // expiresAt is raised to at least 1 so the diagnostics
                                        // block below runs.
                                        values.put("end", currentTime);

                                        if (startBytes == 0L) {
                                            values.put("bytesfrom", Math.abs(input.createdAt));
                                            values.put("txbytesfrom", Math.abs(input.updatedAt));
                                            values.put("rxbytesfrom", Math.abs(input.dueAt));
                                        }
                                        if (-input.createdAt >= startBytes) {
                                            values.put("bytesto", Math.abs(input.createdAt));
                                            values.put("txbytesto", Math.abs(input.updatedAt));
                                            values.put("rxbytesto", Math.abs(input.dueAt));
                                        }
                                        values.put("state", 1);
                                        if (input.expiresAt <= 0L) {
                                            input.expiresAt = 1L;
                                        }
                                    }
                                } else {
                                    // The counter went back, or the input is flagged, while the
                                    // session had no traffic. Both ends of all three counters
                                    // restart at the reading: a reading of 2,000 sets bytesfrom
                                    // and bytesto to 2,000, so the session's traffic stays 0.
                                    values.put("end", currentTime);
                                    values.put("bytesfrom", Math.abs(input.createdAt));
                                    values.put("bytesto", Math.abs(input.createdAt));
                                    values.put("txbytesfrom", Math.abs(input.updatedAt));
                                    values.put("txbytesto", Math.abs(input.updatedAt));
                                    values.put("rxbytesfrom", Math.abs(input.dueAt));
                                    values.put("rxbytesto", Math.abs(input.dueAt));
                                }

                                // Buy and sell details are written only when their tag text is
                                // present, so a reading without them keeps the stored values.
                                if (input.summary != null && input.summary.length() > 0) {
                                    values.put("buypolicy", input.lastSeenAt);
                                    values.put("buyprice", input.score);
                                    values.put("buytag", input.summary);
                                }
                                if (input.tags != null && input.tags.length() > 0) {
                                    values.put("sellpolicy", input.parentIssueId);
                                    values.put("sellprice", input.weight);
                                    values.put("selltag", input.tags);
                                }
                                // Diagnostics, the reports and disassociate are written only for a
                                // positive expiresAt, including the 1 forced for a negative
                                // reading.
                                if (input.expiresAt > 0L) {
                                    values.put("engreport", getEngineeringReport(input, preapprovedInfo));
                                    values.put("actreport", getActivityReport(input, preapprovedInfo));
                                    values.put("diagnostics", computeDiagnosticScore(input, preapprovedInfo));
                                    values.put("disassociate", input.expiresAt);
                                }
                                // type, captive, captiveresult and screenend are rewritten on
                                // every continuation. The fields after them change only when the
                                // input has a non-zero or non-empty value.
                                values.put("type", getVisitedType(input, preapprovedInfo));
                                values.put("captive", getCaptiveType(input));
                                values.put("captiveresult", getCaptiveResult(input));
                                if (input.retryCount != 0) {
                                    values.put("vpn", input.retryCount);
                                }
                                if (input.reopenCount != 0) {
                                    values.put("radiomanagement", input.reopenCount);
                                }
                                if (input.commentCount != 0) {
                                    values.put("roaming", input.commentCount);
                                }
                                if (input.priority != 0) {
                                    values.put("phase", input.priority);
                                }
                                if (input.severity != 0) {
                                    values.put("connect", input.severity);
                                }
                                if (input.status != null && input.status.length() > 0) {
                                    values.put("security", input.status);
                                }
                                if (input.assigneeId != 0) {
                                    values.put("access", input.assigneeId);
                                }
                                if (input.reporterId != 0) {
                                    values.put("screen", input.reporterId);
                                }
                                values.put("screenend", getScreenEnd());
                                if (input.resolution != null && input.resolution.length() > 0) {
                                    values.put("title", input.resolution);
                                }
                                if (input.startHour != 0) {
                                    values.put("rssi", input.startHour);
                                }
                                // bestrssi changes only when both the new rssi (startHour) and the
                                // stored rssi are non-zero. It takes the largest of those two, the
                                // new wifi rssi when non-zero, and the stored wifirssi when
                                // non-zero. Example: new -60, stored -70, new wifi -55 and stored
                                // wifi -65 give -55.
                                if (input.startHour != 0 && getCursor().getInt(13) != 0) {
                                    Integer bestRssi = Math.max(input.startHour, getCursor().getInt(13));
                                    if (input.attachmentCount != 0) {
                                        bestRssi = Math.max(bestRssi, input.attachmentCount);
                                    }
                                    values.put("bestrssi", getCursor().getInt(14) != 0 ? Math.max(bestRssi, getCursor().getInt(14)) : bestRssi);
                                }
                                if (input.endHour > 0) {
                                    values.put("channel", input.endHour);
                                }
                                if (input.rating > 0) {
                                    values.put("speed", input.rating);
                                }
                                if (input.startedAt != 0L) {
                                    values.put("throughput", input.startedAt);
                                }
                                if (input.closedAt != 0L) {
                                    values.put("uploadthroughput", input.closedAt);
                                }
                                if (input.reference.length() > 0) {
                                    values.put("throughputs", input.reference);
                                }
                                if (input.contactEmail.length() > 0) {
                                    values.put("uploadthroughputs", input.contactEmail);
                                }
                                if (input.attachmentCount != 0) {
                                    values.put("wifirssi", input.attachmentCount);
                                }
                                if (input.watcherCount != 0) {
                                    values.put("wifiencoding", input.watcherCount);
                                }
                                if (input.department.length() > 0) {
                                    values.put("wifiscan", input.department);
                                }
                                if (input.location.length() > 0) {
                                    values.put("activitystate", input.location);
                                }
                                if (input.levelCode != 0L) {
                                    values.put("cellrssi", input.levelCode);
                                }
                                if (input.source != null && input.source.length() > 0) {
                                    values.put("cellencoding", input.source);
                                }
                                if (input.notes != null && input.notes.length() > 0L) {
                                    values.put("cellid", input.notes);
                                }
                                // Closed before the update because the totals query below replaces
                                // the shared cursor; every getCursor read above must come before
                                // this point.
                                if (getCursor() != null)
                                    closeCursor();

                                getReadableDb().update("visitedtimes", values, "id=?", new String[]{FormatUtil.longToString(recordId)});

                                // The same totals as updateVisitedDurationAndBytes, computed here
                                // while this method already holds the lock.
                                Long duration = 0L;
                                Long totalBytes = 0L;
                                setCursor(getReadableDb().rawQuery("SELECT id,start,end,bytesfrom,bytesto FROM visitedtimes WHERE visitedid=? ORDER BY id DESC", new String[]{FormatUtil.longToString(visitedId)}));
                                if (getCursor() != null) {
                                    if (getCursor().moveToFirst()) {
                                        do {
                                            duration += getCursor().getLong(2) - getCursor().getLong(1);
                                            totalBytes += getCursor().getLong(4) - getCursor().getLong(3);
                                        }
                                        while (getCursor().moveToNext());
                                    }
                                    closeCursor();
                                }
                                ContentValues updatedValues = new ContentValues();
                                updatedValues.put("duration", duration);
                                updatedValues.put("bytes", totalBytes);
                                getReadableDb().update("visiteds", updatedValues, "id=?", new String[]{FormatUtil.longToString(visitedId)});
                                // Instead of dropping the cache, the cached visit gets the new
                                // totals and a fresh session list. The cache is dropped only if
                                // the visit is missing from it or reloading its sessions throws
                                // IllegalStateException.
                                if (visitedCache != null)
                                {
                                    SiteRecord visited = (SiteRecord)visitedCache.get(visitedId);
                                    if (visited != null)
                                    {
                                        try {
                                            visited.updatedAt = duration;
                                            visited.dueAt = totalBytes;
                                            visited.photos = getVisitedTimes(visited.recordId);
                                        }
                                        catch (IllegalStateException ex)
                                        {
                                            visitedCache = null;
                                        }
                                    }
                                    else
                                    {
                                        visitedCache = null;
                                    }
                                }
                            } else if (!clockHack && recentDate && getCursor().getLong(3) == getCursor().getLong(4) && input.createdAt != 0L) {
                                insert = false;
                                ContentValues values = new ContentValues();
                                values.put("bytesfrom", Math.abs(input.createdAt));
                                values.put("bytesto", Math.abs(input.createdAt));
                                values.put("txbytesfrom", Math.abs(input.updatedAt));
                                values.put("txbytesto", Math.abs(input.updatedAt));
                                values.put("rxbytesfrom", Math.abs(input.dueAt));
                                values.put("rxbytesto", Math.abs(input.dueAt));
                                if (input.notes != null && input.notes.length() > 0L) {
                                    values.put("cellid", input.notes);
                                }
                                getReadableDb().update("visitedtimes", values, "id=?", new String[]{FormatUtil.longToString(recordId)});
                            } else {
                                // Close the last record with a disassociation reason; a new record is inserted below
                                Long savedHazard = input.expiresAt;
                                ContentValues values = new ContentValues();
                                values.put("hidden", 0);
                                values.put("state", 1);
                                // Closing code: 22 after a clock change, 20 when the session ended
                                // two hours or more ago, 8 for a zero reading or a counter that
                                // still moved forward unflagged, and otherwise 18 (counter went
                                // back or input flagged). expiresAt holds the code only while
                                // scoring and is restored afterwards, so the session inserted
                                // below starts with the caller's own value.
                                input.expiresAt = 8L;
                                if (clockHack) {
                                    input.expiresAt = 22L;
                                } else if (currentTime - endTime >= visitTimeGapMillis) {
                                    input.expiresAt = 20L;
                                } else if (input.createdAt == 0L) {
                                    input.expiresAt = 8L;
                                } else if (Math.abs(input.createdAt) >= startBytes &&
                                        Math.abs(input.createdAt) >= endBytes &&
                                        !input.flagged) {
                                    input.expiresAt = 8L;
                                } else {
                                    input.expiresAt = 18L;
                                }
                                values.put("disassociate", input.expiresAt);
                                values.put("engreport", getEngineeringReport(input, preapprovedInfo));
                                values.put("actreport", getActivityReport(input, preapprovedInfo));
                                values.put("diagnostics", computeDiagnosticScore(input, preapprovedInfo));
                                values.put("disassociate", input.expiresAt);
                                getReadableDb().update("visitedtimes", values, "id=?", new String[]{FormatUtil.longToString(recordId)});
                                input.expiresAt = savedHazard;
                            }
                        }
                    }
                    // Closes the first cursor on the paths that did not already close it.
                    if (getCursor() != null)
                        closeCursor();

                    // Reached when there was no session, the newest one was not open, or it was
                    // just closed. The new row starts with start and end at now and identical
                    // from/to counters, so its duration and traffic begin at 0. captive,
                    // captiveresult and vpn start at 0 whatever the input holds.
                    if (insert) {
                        AppManager.getCurrent().getStatusMonitor().setScreen(-1);
                        ContentValues values = new ContentValues();
                        values.put("visitedid", visitedId);
                        values.put("bssid", resolveName(input.name));
                        values.put("ssid", resolveName(input.title));
                        values.put("start", currentTime);
                        values.put("end", currentTime);
                        values.put("bytesfrom", Math.abs(input.createdAt));
                        values.put("bytesto", Math.abs(input.createdAt));
                        values.put("txbytesfrom", Math.abs(input.updatedAt));
                        values.put("txbytesto", Math.abs(input.updatedAt));
                        values.put("rxbytesfrom", Math.abs(input.dueAt));
                        values.put("rxbytesto", Math.abs(input.dueAt));
                        values.put("hidden", 0);
                        values.put("state", 0);
                        values.put("ipaddress", input.category);
                        values.put("buypolicy", input.lastSeenAt);
                        values.put("buyprice", input.score);
                        values.put("buytag", input.summary);
                        values.put("sellpolicy", input.parentIssueId);
                        values.put("sellprice", input.weight);
                        values.put("selltag", input.tags);
                        values.put("engreport", input.expiresAt > 0L ? getEngineeringReport(input, preapprovedInfo) : "");
                        values.put("actreport", input.expiresAt > 0L ? getActivityReport(input, preapprovedInfo) : "");
                        values.put("diagnostics", input.expiresAt > 0L ? computeDiagnosticScore(input, preapprovedInfo) : 0L);
                        values.put("disassociate", input.expiresAt > 0L ? input.expiresAt : 0L);
                        values.put("type", getVisitedType(input, preapprovedInfo));
                        values.put("captive", 0);
                        values.put("captiveresult", 0);
                        values.put("vpn", 0);
                        values.put("radiomanagement", input.reopenCount);
                        values.put("roaming", input.commentCount);
                        values.put("phase", input.priority);
                        values.put("connect", input.severity);
                        values.put("security", input.status);
                        values.put("access", input.assigneeId);
                        values.put("screen", input.reporterId);
                        values.put("screenend", getScreenEnd());
                        values.put("title", input.resolution);
                        values.put("rssi", input.startHour);
                        values.put("bestrssi", input.startHour);
                        values.put("channel", input.endHour);
                        values.put("speed", input.rating);
                        values.put("throughput", input.startedAt);
                        values.put("uploadthroughput", input.closedAt);
                        values.put("throughputs", input.reference);
                        values.put("uploadthroughputs", input.contactEmail);
                        values.put("wifirssi", input.attachmentCount);
                        values.put("wifiencoding", input.watcherCount);
                        values.put("wifiscan", input.department);
                        values.put("activitystate", input.location);
                        values.put("cellrssi", input.levelCode);
                        values.put("cellencoding", input.source);
                        values.put("cellid", input.notes);
                        getReadableDb().insert("visitedtimes", null, values);
                        // The cache is cleared because the new session changes the visit's photos
                        // list.
                        visitedCache = null;
                    }
                }
            } catch (Exception e) {
                logError(e);
            } finally {
                beginTransaction2();
            }
        }
        finally
        {
            LockManager.release(LockKind.DATABASE);
        }
    }

    /**
     * Saves what the transaction of the visited bssid/ssid measured into its row (record): the
     * quality, and the signal as the average of its samples; a finishing one ends at ticksNow, done
     */
    public void saveRecord(Boolean finishing, Long ticksNow, String bssid, String ssid, SiteRecord visited, TransactionRecord record) {
        try
        {
            LockManager.acquire(LockKind.DATABASE);
            try {
                execSql("saveVisitedTransaction");
                ContentValues values = new ContentValues();
                values.put("title", record.title);
                // Integer average, e.g. a total of -195 over 3 samples gives -65. With no samples,
                // rssi keeps its stored value and no division by zero happens.
                if (record.sampleCount > 0L) values.put("rssi", record.sampleTotal / record.sampleCount);
                values.put("throughput", record.throughput);
                values.put("uploadthroughput", record.uploadThroughput);
                values.put("throughputs", record.throughputs);
                values.put("uploadthroughputs", record.uploadThroughputs);
                values.put("activitystate", record.activityState);
                values.put("wifiscan", record.wifiScan);
                values.put("wifirssi", record.wifiRssi);
                values.put("wifiencoding", record.wifiEncoding);
                values.put("cellrssi", record.cellRssi);
                values.put("cellencoding", record.cellEncoding);
                // Only a finishing save sets end and closes the session (state 1); otherwise this
                // call leaves end unchanged.
                if (finishing) {
                    values.put("end", ticksNow);
                    values.put("state", 1);
                }
                getReadableDb().update("visitedtimes", values, "id=?", new String[]{FormatUtil.longToString(record.recordId)});
                visitedCache = null;
            } catch (Exception e) {
                logError(e);
            } finally {
                beginTransaction2();
            }
        }
        finally
        {
            LockManager.release(LockKind.DATABASE);
        }
        Logger.debug("DB Saved transaction" + (finishing ? " (finished)" : "") + ", id " + record.recordId.toString());
    }

    public TransactionRecord getLastTransaction(String interfaceId, String sourceId) {
        // Resolves the visit by bssid and ssid through formatText and returns its newest session,
        // or null when either is missing.
        SiteRecord visitedRecord = formatText(interfaceId, sourceId);
        return getLastTransaction(visitedRecord);
    }

    public TransactionRecord getLastTransaction(SiteRecord visitedRecord) {
        // getVisitedTimes orders photos newest id first, so element 0 is the latest session; a
        // visit with no sessions gives null.
        TransactionRecord lastRecord = (visitedRecord != null && visitedRecord.photos.size() > 0) ? (TransactionRecord)visitedRecord.photos.get(0) : null;
        return lastRecord;
    }
}
