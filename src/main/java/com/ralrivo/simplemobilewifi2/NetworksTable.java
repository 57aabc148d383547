package com.ralrivo.simplemobilewifi2;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

// Network sessions and data usage
public class NetworksTable extends BaseTable {

    public NetworksTable(AppManager owner, TableContext ctx) {
        super(owner, ctx);
    }

    @Override
    public String getDbName() {
        return "Networks";
    }

    @Override
    public String getTableNames() {
        return "sessions,usages";
    }

    @Override
    public Boolean isColumnDumped(String table, String column) {
        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS sessions");
        db.execSQL("CREATE TABLE sessions(id INTEGER PRIMARY KEY, label TEXT, start INTEGER, end INTEGER, duration INTEGER)");
        db.execSQL("DROP TABLE IF EXISTS usages");
        db.execSQL("CREATE TABLE usages(id INTEGER PRIMARY KEY, state INTEGER, span INTEGER, time INTEGER, name TEXT, mbytes INTEGER, startbytes INTEGER, endbytes INTEGER)");
        Logger.log("DB Created networks");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion) {
    }

    public ArrayList getEntries() {
        ArrayList sessions = new ArrayList();
        try {
            LockManager.acquire(LockKind.DATABASE);
            Boolean failed = false;
            try {
                trace("getSessions");
                this.setCursor(this.getWritableDb().rawQuery("SELECT label,start,end,duration FROM sessions ORDER BY start ASC", null));
                if (this.getCursor() != null) {
                    if (this.getCursor().moveToFirst()) {
                        do {
                            Session session = new Session(this);
                            session.label = this.getCursor().getString(0);
                            session.startTime = this.getCursor().getLong(1);
                            session.endTime = this.getCursor().getLong(2);
                            session.duration = this.getCursor().getLong(3);
                            sessions.add(session);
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
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
        return sessions;
    }

    // Drops the sessions and usage that ended more than the given number of days ago (RemoveDataUsageAge)
    public void update(Long days) {
        String minTime = FormatUtil.longToString(Clock.getCurrentTime() - days * 86400000L);
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("updateSessions");
                this.getReadableDb().delete("sessions", "end<?", new String[] { minTime });
                this.getReadableDb().delete("usages", "state<>0 AND time*1000<?", new String[] { minTime });
            } catch (Exception ex) {
                logError(ex);
            } finally {
                this.beginTransaction2();
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
    }

    public ArrayList getUsageList() {
        ArrayList usages = new ArrayList();
        try {
            LockManager.acquire(LockKind.DATABASE);
            Boolean failed = false;
            try {
                trace("getUsageList");
                this.setCursor(this.getWritableDb().rawQuery("SELECT state,span,time,name,mbytes,startbytes,endbytes FROM usages ORDER BY state,span,time", null));
                if (this.getCursor() != null) {
                    NetworkUsage usage = null;
                    if (this.getCursor().moveToFirst()) {
                        do {
                            if (usage == null || usage.state != this.getCursor().getInt(0) || usage.span != this.getCursor().getInt(1) || usage.time != this.getCursor().getLong(2)) {
                                usage = new NetworkUsage(this);
                                usage.state = this.getCursor().getInt(0);
                                usage.span = this.getCursor().getInt(1);
                                usage.time = this.getCursor().getLong(2);
                                usages.add(usage);
                            }
                            UsageSample sample = new UsageSample(usage);
                            sample.name = this.getCursor().getString(3);
                            sample.mbytes = this.getCursor().getLong(4);
                            sample.startBytes = this.getCursor().getLong(5);
                            sample.endBytes = this.getCursor().getLong(6);
                            usage.bytes.add(sample);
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
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
        return usages;
    }

    public void clear() {
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("clearNetworks");
                this.onCreate(this.getReadableDb());
            } catch (Exception ex) {
                logError(ex);
            } finally {
                this.beginTransaction2();
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
    }
}
