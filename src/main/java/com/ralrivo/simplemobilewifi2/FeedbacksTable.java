/*
 * Stores feedback messages in one SQLite table, each with network names, a location, contact
 * fields, a category and a time. It also keeps an in-memory list of all rows between writes. Every
 * read and write holds the DATABASE lock. getFeedbacks loads the cache on first use and returns
 * copies, and each write clears the cache so the next read queries again. Coordinates are rounded
 * to integers when stored and divided back to decimals when read.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class FeedbacksTable extends BaseTable {
    /**
     * Null means the rows must be read again; otherwise it holds every row and is only handed out
     * as a copy.
     */
    private ArrayList cache = null;
    
    public FeedbacksTable(AppManager owner, TableContext ctx) {
        super(owner, ctx);
    }
    
    @Override
    public String getDbName() {
        return "Feedbacks";
        
    }
    @Override
    public String getTableNames() {
        return "feedbacks";
        
    }
    @Override
    public Boolean isColumnDumped(String table, String column) {
        // No column is reported as dumped, whatever table or column is passed.
        Boolean retval = false;
        
        return retval;
        
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping first lets onCreate serve as a full reset to an empty table, which
        // removeFeedbacks relies on; the cache is cleared to match.
        db.execSQL("DROP TABLE IF EXISTS feedbacks");
        db.execSQL("CREATE TABLE feedbacks(" +
                "id INTEGER PRIMARY KEY" +
                ", bssid TEXT" +
                ", ssid TEXT" +
                ", latitude INTEGER" +
                ", longitude INTEGER" +
                ", objectid INTEGER" +
                ", name TEXT" +
                ", email TEXT" +
                ", category INTEGER" +
                ", subject TEXT" +
                ", message TEXT" +
                ", time INTEGER" +
                ")");
        Logger.log("DB Created feedbacks");
        this.cache = null;
        
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion) {
        
    }
    
    public FeedbackEntry newEntry() {
        FeedbackEntry retval = new FeedbackEntry(this);
        
        return retval;
        
    }
    
    public ArrayList getFeedbacks() {
        try {
            // If acquire reports failure, an empty list is returned without querying; the outer
            // finally still calls release.
            if ((!LockManager.acquire(LockKind.DATABASE))) {
                return new ArrayList();
                
            }
            ArrayList retval = this.cache;
            if ((retval != null)) {
                // A shallow copy: callers may change the list freely, but the FeedbackEntry
                // objects are shared with the cache.
                return (ArrayList) retval.clone();
                
            }
            Boolean isError = false;
            try {
                retval = new ArrayList();
                // Rows are added straight into the cached list, so a failure partway leaves the
                // rows read so far cached unless the field is cleared later.
                this.cache = retval;
                
                trace("getFeedbacks");
                // The query has no ORDER BY, so the list follows whatever order SQLite returns the
                // rows in.
                this.setCursor(this.getWritableDb().rawQuery("SELECT id,bssid,ssid,latitude,longitude,objectid,name,email,category,subject,message,time FROM feedbacks", null));
                if ((this.getCursor() != null)) {
                    if (this.getCursor().moveToFirst()) {
                        do {
                            FeedbackEntry item = newEntry();
                            item.id = this.getCursor().getLong(0);
                            item.bssid = this.getCursor().getString(1);
                            item.ssid = this.getCursor().getString(2);
                            // coordinates are stored as integer micro-degrees
                            item.latitude = (this.getCursor().getLong(3) / 1.0E6);
                            // E.g. a stored longitude of 11575000 reads back as 11.575.
                            item.longitude = (this.getCursor().getLong(4) / 1.0E6);
                            item.objectId = this.getCursor().getLong(5);
                            item.name = this.getCursor().getString(6);
                            item.email = this.getCursor().getString(7);
                            item.category = this.getCursor().getInt(8);
                            item.subject = this.getCursor().getString(9);
                            item.message = this.getCursor().getString(10);
                            item.time = this.getCursor().getLong(11);
                            retval.add(item);
                            
                        } while (this.getCursor().moveToNext());
                        
                    }
                    this.closeCursor();
                    
                }
            } catch (Exception ex) {
                // isError takes logError's return value, so the table is recreated only when
                // logError reports true.
                isError = logError(ex);
                
            } finally {
                this.endTransaction2();
            }
            if (isError) {
                this.dbHelper.recreateTable(this.getDbName());
                
            }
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
    
    public void addFeedback(String bssid, String ssid, Double latitude, Double longitude, Long objectId, String name, String email, Integer category, String subject, String message) {
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("addFeedback");
                ContentValues map = new ContentValues();
                map.put("bssid", bssid);
                map.put("ssid", ssid);
                // Adding 0.5 before the truncating longValue rounds positive values to the nearest
                // integer, e.g. 52.5200006 gives 52520000.6 + 0.5 = 52520001.1, stored as
                // 52520001.
                map.put("latitude", FormatUtil.toPrimitiveDouble((latitude * 1.0E6 + 0.5)).longValue());
                map.put("longitude", FormatUtil.toPrimitiveDouble((longitude * 1.0E6 + 0.5)).longValue());
                map.put("objectid", objectId);
                map.put("name", name);
                map.put("email", email);
                map.put("category", category);
                map.put("subject", subject);
                map.put("message", message);
                // The clock value is divided by 1000 with truncation, e.g. 1234567 is stored as
                // 1234.
                map.put("time", (Clock.getCurrentTime() / 1000L));
                this.getReadableDb().insert("feedbacks", null, map);
                this.cache = null;
                
            } catch (Exception ex) {
                logError(ex);
                
            } finally {
                this.beginTransaction2();
                
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
        // This runs after the lock is released; getFeedbacks takes the lock again and, with the
        // cache cleared, re-reads every row just to report the count.
        Logger.log((("DB Added feedback, count " + FormatUtil.intToString(this.getFeedbacks().size())) + ""));
        
    }
    
    public void removeFeedbacks() {
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("removeFeedbacks");
                // Dropping and recreating the table deletes every row, so ids assigned afterwards
                // start over.
                this.onCreate(this.getReadableDb());
                this.cache = null;
                
            } catch (Exception ex) {
                logError(ex);
                
            } finally {
                this.beginTransaction2();
                
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
    }
    
    public void removeFeedback(Long id) {
        int rc = 0;
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("removeFeedback");
                // rc stays 0 when no row has that id or the call throws, and the removal is logged
                // only for a positive count.
                rc = this.getReadableDb().delete("feedbacks", "id=?", new String[] {
                            FormatUtil.longToString(id),
                            
                });
                this.cache = null;
                
            } catch (Exception ex) {
                logError(ex);
                
            } finally {
                this.beginTransaction2();
                
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
        if ((rc > 0)) {
            Logger.log((("DB Removed feedback, id " + id) + ""));
            
        }
    }
}
