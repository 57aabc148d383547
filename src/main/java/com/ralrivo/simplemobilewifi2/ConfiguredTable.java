package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

// The networks this app configured in the system, so that it removes only its own
public class ConfiguredTable extends BaseTable {
    private ArrayList cache = null;

    public ConfiguredTable(AppManager owner, TableContext ctx) {
        super(owner, ctx);
    }

    @Override
    public String getDbName() {
        return "Configureds";
    }

    @Override
    public String getTableNames() {
        return "configureds";
    }

    @Override
    public Boolean isColumnDumped(String table, String column) {
        return column.equals("label") || column.equals("network");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS configureds");
        db.execSQL("CREATE TABLE configureds(id INTEGER PRIMARY KEY, label TEXT, network TEXT, time INTEGER)");
        Logger.log("DB Created configureds");
        this.cache = null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion) {
    }

    public ConfiguredEntry newEntry() {
        return new ConfiguredEntry(this);
    }

    public ArrayList<ConfiguredEntry> getRecords() {
        try {
            if (!LockManager.acquire(LockKind.DATABASE))
                return new ArrayList();
            if (this.cache != null)
                return (ArrayList) this.cache.clone();
            Boolean failed = false;
            try {
                this.cache = new ArrayList();
                trace("getConfigureds");
                this.setCursor(this.getWritableDb().rawQuery("SELECT id,label,network,time FROM configureds", null));
                if (this.getCursor() != null) {
                    if (this.getCursor().moveToFirst()) {
                        do {
                            ConfiguredEntry entry = newEntry();
                            entry.id = this.getCursor().getLong(0);
                            entry.label = cachedResolve(this.getCursor().getString(1));
                            entry.network = cachedResolve(this.getCursor().getString(2));
                            entry.time = this.getCursor().getLong(3);
                            this.cache.add(entry);
                        } while (this.getCursor().moveToNext());
                    }
                    this.closeCursor();
                }
            } catch (Exception ex) {
                failed = logError(ex);
            } finally {
                this.endTransaction2();
            }
            if (failed)
                this.dbHelper.recreateTable(this.getDbName());
            if (this.cache == null)
                return new ArrayList();
            return (ArrayList) this.cache.clone();
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
    }

    public Boolean isRecorded(String label, String network) {
        for (ConfiguredEntry entry : getRecords()) {
            if (label.length() == 0 || entry.label.length() == 0 || entry.label.equalsIgnoreCase(label)) {
                if (entry.network.equalsIgnoreCase(network))
                    return true;
            }
        }
        return false;
    }

    public void addRecord(String label, String network) {
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("addConfigured");
                ContentValues values = new ContentValues();
                values.put("label", resolveName(label));
                values.put("network", resolveName(network));
                values.put("time", Clock.getCurrentTime() / 1000L);
                this.getReadableDb().insert("configureds", null, values);
                this.cache = null;
            } catch (Exception ex) {
                logError(ex);
            } finally {
                this.beginTransaction2();
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
        Logger.log("DB Added configured, count " + FormatUtil.intToString(getRecords().size()));
    }

    public void removeRecord(String label, String network) {
        for (ConfiguredEntry entry : getRecords()) {
            if (label.length() == 0 || entry.label.length() == 0 || entry.label.equalsIgnoreCase(label)) {
                if (entry.network.equalsIgnoreCase(network))
                    removeById(entry.id);
            }
        }
    }

    // Drops the records older than the given number of days (RemoveConfiguredsAge)
    public void prune(Long days) {
        Long minTime = Clock.getCurrentTime() / 1000L - days * 86400L;
        for (ConfiguredEntry entry : getRecords()) {
            if (entry.time < minTime)
                removeById(entry.id);
        }
    }

    public void prune() {
        prune(5L);
    }

    public void removeById(Long id) {
        int rc = 0;
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("removeConfigured");
                rc = this.getReadableDb().delete("configureds", "id=?", new String[] { FormatUtil.longToString(id) });
                this.cache = null;
            } catch (Exception ex) {
                logError(ex);
            } finally {
                this.beginTransaction2();
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
        if (rc > 0)
            Logger.log("DB Removed configured, id " + id);
    }
}
