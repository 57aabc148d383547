/*
 * Stores diagnostic messages in one SQLite table and keeps an in-memory list of all rows between
 * writes. Every public read and write takes the DATABASE lock from LockManager. getDiagnostics
 * fills the cache from the database on first use and hands out copies. Each write clears the cache
 * so the next read queries again. Writes log their result after releasing the lock, and
 * addDiagnostic reads the whole table again to report its size.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DiagnosticsTable extends BaseTable {
    /**
     * Null means the rows must be read again; otherwise it holds every row in time order and is
     * only handed to callers as a copy.
     */
    private ArrayList cache = null;
    
    public DiagnosticsTable(AppManager owner, TableContext ctx) {
        super(owner, ctx);
    }
    
    @Override
    public String getDbName() {
        return "Diagnostics";
        
    }
    @Override
    public String getTableNames() {
        return "diagnostics";
        
    }
    @Override
    public Boolean isColumnDumped(String table, String column) {
        // No column of this table is reported as dumped, whatever table or column is passed.
        Boolean retval = false;
        
        return retval;
        
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping first lets onCreate act as a full reset to an empty table, which
        // removeDiagnostics relies on; the cache is cleared to match.
        db.execSQL("DROP TABLE IF EXISTS diagnostics");
        db.execSQL("CREATE TABLE diagnostics(" +
                "id INTEGER PRIMARY KEY" +
                ", category INTEGER" +
                ", subject TEXT" +
                ", message TEXT" +
                ", time INTEGER" +
                ")");
        Logger.log("DB Created diagnostics");
        this.cache = null;
        
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion) {
        
    }
    
    public DiagnosticEntry newEntry() {
        DiagnosticEntry retval = new DiagnosticEntry(this);
        
        return retval;
        
    }
    
    public ArrayList getDiagnostics() {
        try {
            // If acquire reports failure, the caller gets an empty list and no query runs; the
            // outer finally still calls release.
            if ((!LockManager.acquire(LockKind.DATABASE))) {
                return new ArrayList();
                
            }
            ArrayList retval = this.cache;
            if ((retval != null)) {
                // A shallow copy: callers may add or remove items without touching the cache, but
                // the entry objects themselves are shared.
                return (ArrayList) retval.clone();
                
            }
            Boolean isError = false;
            try {
                retval = new ArrayList();
                // The cache points at the new list before the query, so rows are added to it
                // directly; if the query throws partway, the rows read so far stay cached unless
                // something clears the field afterwards.
                this.cache = retval;
                
                trace("getDiagnostics");
                this.setCursor(this.getWritableDb().rawQuery("SELECT id,category,subject,message,time FROM diagnostics ORDER BY time ASC", null));
                if ((this.getCursor() != null)) {
                    if (this.getCursor().moveToFirst()) {
                        do {
                            DiagnosticEntry item = newEntry();
                            item.id = this.getCursor().getLong(0);
                            item.category = this.getCursor().getInt(1);
                            item.subject = this.getCursor().getString(2);
                            item.message = this.getCursor().getString(3);
                            item.time = this.getCursor().getLong(4);
                            retval.add(item);
                            
                        } while (this.getCursor().moveToNext());
                        
                    }
                    this.closeCursor();
                    
                }
                } catch (Exception ex) {
                logError(ex);
                // Any exception marks an error, and once the cursor work has ended the helper
                // recreates the table.
                isError = true;
                
                } finally {
                this.endTransaction2();
                
            }
            if (isError) {
                this.dbHelper.recreateTable(this.getDbName());
                
            }
            // If the cache field was cleared during this call, as onCreate does, the rows just
            // read are dropped and an empty list is returned instead.
            if ((this.cache == null)) {
                return new ArrayList();
                
            }
            return (ArrayList) retval.clone();
            
            } finally {
            LockManager.release(LockKind.DATABASE);
        }
    }
    
    public void addDiagnostic(Integer category, String subject, String message) {
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("addDiagnostic");
                ContentValues map = new ContentValues();
                map.put("category", category);
                map.put("subject", subject);
                map.put("message", message);
                // The clock value is divided by 1000 with truncation, e.g. 1234567 is stored as
                // 1234.
                map.put("time", (Clock.getCurrentTime() / 1000L));
                this.getReadableDb().insert("diagnostics", null, map);
                this.cache = null;
                
            } catch (Exception ex) {
                logError(ex);
                
            } finally {
                this.beginTransaction2();
                
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
        // This runs after the lock is released; getDiagnostics takes the lock again and, with the
        // cache cleared, re-reads every row just to report the count.
        Logger.log((("DB Added diagnostic, count " + FormatUtil.intToString(this.getDiagnostics().size())) + ""));
        
    }
    
    public void removeDiagnostics() {
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("removeDiagnostics");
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
    
    public void removeDiagnostic(Long id) {
        int rc = 0;
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("removeDiagnostic");
                // delete returns the number of rows removed; rc stays 0 when no row has that id or
                // the call throws, and only a positive count is logged.
                rc = this.getReadableDb().delete("diagnostics", "id=?", new String[] {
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
            Logger.log((("DB Removed diagnostic, id " + id) + ""));
            
        }
    }
}
