/*
 * Keeps a table of frequently seen networks keyed by bssid, each row holding location, signal data
 * and usage counts serialized as JSON, plus an in-memory cache of all rows. getFrequents loads
 * every row under the DATABASE lock, decodes coordinates with revertLong and counts with
 * parseStats, sorts with FrequentComparator and returns a copy. addFrequents merges a batch in one
 * transaction: rows that already exist are updated and their entries marked, then the remaining
 * entries are inserted. Every write clears the cache so the next read goes to the database.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrequentsTable extends BaseTable {
    /**
     * Null until the first read and after every write; when set it holds all rows, already sorted
     * by FrequentComparator.
     */
    private ArrayList cache = null;
    
    public FrequentsTable(AppManager owner, TableContext ctx) {
        super(owner, ctx);
    }
    
    @Override
    public String getDbName() {
        return "Frequents";
        
    }
    @Override
    public String getTableNames() {
        return "frequents";
        
    }
    @Override
    public Boolean isColumnDumped(String table, String column) {
        // True for bssid, ssid, latitude and longitude in any table; every other column is
        // reported as not dumped.
        Boolean retval = (column.equals("bssid") || (column.equals("ssid") || (column.equals("latitude") || column.equals("longitude"))));
        
        return retval;
        
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping any existing table first lets removeFrequents and failed upgrades use this as a
        // full reset to an empty table.
        db.execSQL("DROP TABLE IF EXISTS frequents");
        db.execSQL("CREATE TABLE frequents(" +
                "id INTEGER PRIMARY KEY" +
                ", bssid TEXT" +
                ", ssid TEXT" +
                ", latitude INTEGER" +
                ", longitude INTEGER" +
                ", accuracy INTEGER" +
                ", security TEXT" +
                ", rssi INTEGER" +
                ", channel INTEGER" +
                ", counts TEXT" +
                ", state INTEGER" +
                ", time INTEGER" +
                ")");
        Logger.log("DB Created frequents");
        this.cache = null;
        
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion) {
        // Only old versions 90 and 96 do work here, and any other version leaves the table as it
        // is. If either step throws, the table is rebuilt empty through onCreate, so its rows are
        // lost and the upgrade carries on.
        if ((oldVersion == 90)) {
            try {
                this.dbHelper.migrateRows(db, "frequents", new String[] {
                            "bssid",
                            "ssid",
                            
                }, new String[] {
                        "latitude",
                        "longitude",
                        
                });
            } catch (Throwable ex) {
                Logger.logThrowable(ex);
                onCreate(db);
                
            }
            
        } else {
            if ((oldVersion == 96)) {
                try {
                    this.dbHelper.encryptColumns(db, "frequents", new String[] {
                                "bssid",
                                "ssid",
                                
                    });
                } catch (Throwable ex) {
                    Logger.logThrowable(ex);
                    onCreate(db);
                    
                }
            }
        }
    }
    
    public FrequentEntry newFrequent() {
        FrequentEntry retval = new FrequentEntry(this);
        
        return retval;
        
    }
    
    public FrequentStats newStats() {
        FrequentStats retval = new FrequentStats(this);
        
        return retval;
        
    }
    
    public FrequentDay newDay() {
        FrequentDay retval = new FrequentDay(this);
        
        return retval;
        
    }
    
    public FrequentStats parseStats(String text) {
        FrequentStats retval = newStats();
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                // Null text, as from a row with a NULL counts column, yields fresh stats with
                // count 0 and no days.
                if ((text != null)) {
                    JSONObject json = new JSONObject(text);
                    retval.count = json.optLong("cnt", 0L);
                    retval.days = new ArrayList();
                    
                    JSONArray array = json.optJSONArray("days");
                    if ((array != null)) {
                        for (Integer index = 0; index < array.length(); index += 1) {
                            JSONObject blob = array.getJSONObject(index);
                            
                            FrequentDay day = newDay();
                            // Missing keys fall back to 0 through optInt and optLong, so a blob
                            // that lacks some fields still parses.
                            day.timeOfDay = blob.optInt("dto", 0);
                            day.dayOfWeek = blob.optInt("dwe", 0);
                            day.count = blob.optLong("cnt", 0L);
                            day.bucketOne = blob.optLong("bda", 0L);
                            day.bucketTwo = blob.optLong("blu", 0L);
                            day.bucketThree = blob.optLong("bdi", 0L);
                            day.bucketFour = blob.optLong("bni", 0L);
                            // newer format keeps the four buckets as one comma-separated value
                            String bucket = blob.optString("buc", "");
                            // When present, buc overrides the four separate keys, e.g. "3,0,7,1"
                            // sets bucketOne to 3, bucketTwo to 0, bucketThree to 7 and bucketFour
                            // to 1; it must hold at least four numbers.
                            if ((bucket.length() > 0)) {
                                String[] entries = bucket.split(",");
                                day.bucketOne = Long.parseLong(entries[0]);
                                day.bucketTwo = Long.parseLong(entries[1]);
                                day.bucketThree = Long.parseLong(entries[2]);
                                day.bucketFour = Long.parseLong(entries[3]);
                                
                            }
                            // Days with timeOfDay of 0 or below, including blobs with no dto key,
                            // are dropped.
                            if ((day.timeOfDay > 0)) {
                                retval.days.add(day);
                                
                            }
                        }
                    }
                }
            } catch (JSONException ex) {
                // On malformed JSON the error is logged and the stats built so far are returned,
                // so days parsed before the bad element are kept.
                Logger.logThrowable(ex);
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
        return retval;
        
    }
    
    public String toJson(FrequentStats stats) {
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                JSONObject json = new JSONObject();
                json.put("cnt", stats.count);
                JSONArray array = new JSONArray();
                for (FrequentDay day : (ArrayList<FrequentDay>) stats.days) {
                    JSONObject blob = new JSONObject();
                    blob.put("dto", day.timeOfDay);
                    blob.put("dwe", day.dayOfWeek);
                    blob.put("cnt", day.count);
                    // Only the combined buc form is written, so stats parsed from the older
                    // separate keys are saved in the newer form; e.g. buckets 3, 0, 7, 1 become
                    // "3,0,7,1".
                    blob.put("buc", (day.bucketOne.toString() + ("," + (day.bucketTwo.toString() + ("," + (day.bucketThree.toString() + ("," + day.bucketFour.toString())))))));
                    
                    array.put(blob);
                    
                }
                json.put("days", array);
                return json.toString();
                
            } catch (JSONException ex) {
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
        // Reached only when building the JSON throws; an empty string stored in counts is read
        // back by parseStats as count 0 with no days.
        return "";
        
    }
    
    public ArrayList getFrequents() {
        try {
            // If acquire reports failure, an empty list is returned without querying; the outer
            // finally still calls release.
            if ((!LockManager.acquire(LockKind.DATABASE))) {
                return new ArrayList();
                
            }
            ArrayList retval = this.cache;
            if ((retval != null)) {
                // A shallow copy: callers may reorder or change the list, but the FrequentEntry
                // objects are shared with the cache.
                return (ArrayList) retval.clone();
                
            }
            Boolean isError = false;
            try {
                retval = new ArrayList();
                this.cache = retval;
                
                trace("getFrequents");
                this.setCursor(this.getWritableDb().rawQuery("SELECT id,bssid,ssid,latitude,longitude,accuracy,security,rssi,channel,counts,state,time FROM frequents", null));
                if ((this.getCursor() != null)) {
                    if (this.getCursor().moveToFirst()) {
                        do {
                            FrequentEntry item = new FrequentEntry(this);
                            item.id = this.getCursor().getLong(0);
                            item.bssid = this.getCursor().getString(1);
                            item.ssid = this.getCursor().getString(2);
                            // Stored coordinates pass through revertLong before dividing by 1e6,
                            // so a value that reverts to 48137000 reads as 48.137.
                            item.latitude = (revertLong(this.getCursor().getLong(3)) / 1.0E6);
                            item.longitude = (revertLong(this.getCursor().getLong(4)) / 1.0E6);
                            item.accuracy = this.getCursor().getLong(5);
                            item.security = this.getCursor().getString(6);
                            item.rssi = this.getCursor().getInt(7);
                            item.channel = this.getCursor().getInt(8);
                            // parseStats acquires and releases the DATABASE lock again while this
                            // method still holds it.
                            item.stats = parseStats(this.getCursor().getString(9));
                            item.state = this.getCursor().getInt(10);
                            item.time = this.getCursor().getLong(11);
                            retval.add(item);
                            
                        } while (this.getCursor().moveToNext());
                        
                    }
                    this.closeCursor();
                    
                }
            } catch (IllegalStateException ex) {
            } catch (Throwable ex) {
                // An IllegalStateException is caught first and silently, so it neither logs nor
                // triggers a rebuild. Any other Throwable sets isError from logError, and only a
                // true result recreates the table.
                isError = logError(ex);
                
            } finally {
                this.endTransaction2();
            }
            if (isError) {
                this.dbHelper.recreateTable(this.getDbName());
                
            }
            // Sorting retval in place also sorts the cached list, since both are the same object;
            // after an error it sorts whatever rows were read.
            Collections.sort(retval, new FrequentComparator(this));
            // If the cache field was cleared during this call, as onCreate does, an empty list is
            // returned even though rows were read.
            if ((this.cache == null)) {
                return new ArrayList();
                
            }
            return (ArrayList) retval.clone();
            
            } finally {
            LockManager.release(LockKind.DATABASE);
        }
    }
    
    public void addFrequents(ArrayList bssidEntries) {
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("addFrequents");
                // Both passes run in one explicit transaction, so either every update and insert
                // is kept or, when anything throws before setTransactionSuccessful, none is.
                this.getReadableDb().beginTransaction();
                // update the rows that already exist and mark those entries as handled
                for (FrequentEntry entry : (ArrayList<FrequentEntry>) bssidEntries) {
                    // The lookup uses the resolved bssid and ignores case; only the first matching
                    // row is updated.
                    this.setCursor(this.getReadableDb().query("frequents", new String[] {
                                    "id",
                                    "counts",
                                    "state",
                                    "latitude",
                                    "longitude",
                                    "accuracy",
                                    "rssi",
                                    
                    }, "bssid=? COLLATE NOCASE", new String[] {
                            this.resolveName(entry.bssid),
                            
                    }, null, null, null, null));
                    if ((this.getCursor() != null)) {
                        if (this.getCursor().moveToFirst()) {
                            ContentValues map = new ContentValues();
                            map.put("state", entry.state);
                            map.put("counts", this.toJson(entry.stats));
                            // The location is replaced only when the stored point is 0,0, the
                            // stored accuracy is 0, or the new accuracy is positive and smaller.
                            // E.g. stored 50 with new 20 replaces it, but new 0 or 80 keeps the
                            // old point.
                            if ((this.getCursor().getLong(3) == 0L && this.getCursor().getLong(4) == 0L) || (this.getCursor().getLong(5) == 0L || (entry.accuracy > 0L && this.getCursor().getLong(5) > entry.accuracy))) {
                                // Adding 0.5 before the truncating longValue rounds positive
                                // values to the nearest integer, e.g. 48.1370004 gives 48137000.4
                                // + 0.5 = 48137000.9, so 48137000 is passed to convertLong.
                                map.put("latitude", this.convertLong(FormatUtil.toPrimitiveDouble((entry.latitude * 1.0E6 + 0.5)).longValue()));
                                map.put("longitude", this.convertLong(FormatUtil.toPrimitiveDouble((entry.longitude * 1.0E6 + 0.5)).longValue()));
                                map.put("accuracy", entry.accuracy);
                                
                            }
                            // A negative new rssi is merged by keeping the larger of the stored
                            // and new values, e.g. stored -70 with new -55 keeps -55. A new rssi
                            // of 0 or above leaves the stored value.
                            if ((entry.rssi < 0L)) {
                                map.put("rssi", Math.max(this.getCursor().getLong(6), entry.rssi));
                                
                            }
                            map.put("time", (Clock.getCurrentTime() / 1000L));
                            this.getReadableDb().update("frequents", map, "id=?", new String[] {
                                        FormatUtil.longToString(this.getCursor().getLong(0)),
                                        
                            });
                            // The row was given the entry's earlier state; -1 then marks the
                            // caller's entry as handled so the insert pass skips it. The caller's
                            // objects keep this change even if the transaction later rolls back.
                            entry.state = -1;
                            
                        }
                        this.closeCursor();
                        
                    }
                }
                // insert the entries that had no existing row
                for (FrequentEntry entry : (ArrayList<FrequentEntry>) bssidEntries) {
                    // Entries not at -1 had no existing row and are inserted, so one that arrives
                    // with state -1 is never inserted. Two new entries with the same bssid both
                    // get rows, since every lookup ran before any insert.
                    if ((entry.state != -1)) {
                        ContentValues values = new ContentValues();
                        values.put("bssid", this.resolveName(entry.bssid));
                        values.put("ssid", this.resolveName(entry.ssid));
                        values.put("latitude", this.convertLong(FormatUtil.toPrimitiveDouble((entry.latitude * 1.0E6 + 0.5)).longValue()));
                        values.put("longitude", this.convertLong(FormatUtil.toPrimitiveDouble((entry.longitude * 1.0E6 + 0.5)).longValue()));
                        values.put("accuracy", entry.accuracy);
                        values.put("security", entry.security);
                        values.put("rssi", entry.rssi);
                        values.put("channel", entry.channel);
                        values.put("state", entry.state);
                        values.put("counts", this.toJson(entry.stats));
                        values.put("time", (Clock.getCurrentTime() / 1000L));
                        this.getReadableDb().insert("frequents", null, values);
                        
                    }
                }
                this.getReadableDb().setTransactionSuccessful();
                
                } catch (Throwable ex) {
                logError(ex);
                
                } finally {
                try {
                    // Ends the transaction if one is still open, committing when it was marked
                    // successful and rolling back otherwise. Errors here are ignored, so the cache
                    // is still cleared and beginTransaction2 still runs.
                    if (((this.getReadableDb() != null) && this.getReadableDb().inTransaction())) {
                        this.getReadableDb().endTransaction();
                        
                    }
                } catch (Throwable ex) {
                }
                this.cache = null;
                
                this.beginTransaction2();
                
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
        // This runs after the lock is released; getFrequents re-reads, parses and sorts every row
        // just to report the count.
        Logger.log((("DB Added frequents, count " + FormatUtil.intToString(this.getFrequents().size())) + ""));
        
    }
    
    public void removeFrequents() {
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("removeFrequents");
                // Dropping and recreating the table deletes every row and clears the cache through
                // onCreate.
                this.onCreate(this.getReadableDb());
                this.cache = null;
                
            } catch (Throwable ex) {
                logError(ex);
                
            } finally {
                this.beginTransaction2();
                
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
    }
    
    public void removeFrequent(String bssid) {
        int rc = 0;
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("removeFrequent");
                // Deletes every row whose bssid matches the resolved value ignoring case, and rc
                // counts all of them.
                rc = this.getReadableDb().delete("frequents", "bssid=? COLLATE NOCASE", new String[] {
                            this.resolveName(bssid),
                            
                });
                this.cache = null;
                
            } catch (Throwable ex) {
                logError(ex);
                
            } finally {
                this.beginTransaction2();
                
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
        // The bssid is passed to Logger.describe only when it is shorter than 64 characters;
        // longer values get the plain message.
        if (((rc > 0) && bssid.length() < 64)) {
            Logger.log((("DB Removed frequent, " + Logger.describe(bssid)) + ""));
            
        } else {
            if ((rc > 0)) {
                Logger.log("DB Removed frequent");
                
            }
        }
    }
    
    public String describeFrequents(ArrayList bssidEntries, Boolean tabular) {
        String retval = "";
        
        // A null list yields the text null, and an empty list yields an empty string.
        if ((bssidEntries == null)) {
            retval = "null";
            
        } else {
            for (FrequentEntry entry : (ArrayList<FrequentEntry>) bssidEntries) {
                // An entry that throws while being formatted, such as one with a null field, adds
                // nothing, because retval is assigned only after the whole string is built; the
                // other entries are still described.
                try {
                    if (tabular) {
                        // The tabular form appends the quoted resolved ssid, the resolved bssid
                        // and stats.count, each entry followed by a space.
                        retval = (retval + ("\"" + (this.cachedResolve(entry.ssid) + ("\" " + (this.cachedResolve(entry.bssid) + (" " + (entry.stats.count.toString() + " "))))))).toString();
                        
                    } else {
                        // The long form starts each entry on a new line indented four spaces and
                        // joins the remaining fields with semicolons, ending with the counts JSON
                        // from toJson.
                        retval = (retval + ("\r\n    FREQUENT: \"" + (this.cachedResolve(entry.ssid) + ("\" " + (this.cachedResolve(entry.bssid) + (" " + (entry.latitude.toString() + (";" + (entry.longitude.toString() + (";" + (entry.accuracy.toString() + (";" + (entry.security + (";" + (entry.rssi.toString() + (";" + (entry.channel.toString() + (";" + (entry.state.toString() + (";" + this.toJson(entry.stats))))))))))))))))))))).toString();
                        
                    }
                    } catch (Throwable ex) {
                    
                }
            }
        }
        return retval;
        
    }
}
