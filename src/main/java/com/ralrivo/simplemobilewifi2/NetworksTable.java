package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

// Network sessions, data usage and the networks seen in the recorded scans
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
        return "sessions,usages,networks";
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
        db.execSQL("DROP TABLE IF EXISTS networks");
        db.execSQL("CREATE TABLE networks(id INTEGER PRIMARY KEY, bssid TEXT, ssid TEXT, security TEXT, channel INTEGER, rssi INTEGER, seen INTEGER, first INTEGER, last INTEGER, latitude REAL, longitude REAL, accuracy INTEGER)");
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
                this.getReadableDb().delete("usages", "state<>0 AND time*1000<CAST(? AS INTEGER)", new String[] { minTime });
            } catch (Exception ex) {
                logError(ex);
            } finally {
                this.beginTransaction2();
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
    }

    // The networks seen, each with when it was first and last seen, how often, and its last signal and place
    public ArrayList getNetworks() {
        ArrayList networks = new ArrayList();
        try {
            LockManager.acquire(LockKind.DATABASE);
            Boolean failed = false;
            try {
                trace("getNetworks");
                this.setCursor(this.getWritableDb().rawQuery("SELECT bssid,ssid,security,channel,rssi,seen,first,last,latitude,longitude,accuracy FROM networks ORDER BY last DESC", null));
                if (this.getCursor() != null) {
                    if (this.getCursor().moveToFirst()) {
                        do {
                            NetworkRecord network = new NetworkRecord(this);
                            network.bssid = cachedResolve(this.getCursor().getString(0));
                            network.ssid = cachedResolve(this.getCursor().getString(1));
                            network.security = this.getCursor().getString(2);
                            network.channel = this.getCursor().getInt(3);
                            network.rssi = this.getCursor().getInt(4);
                            network.seenCount = this.getCursor().getLong(5);
                            network.firstSeen = this.getCursor().getLong(6);
                            network.lastSeen = this.getCursor().getLong(7);
                            network.latitude = this.getCursor().getDouble(8);
                            network.longitude = this.getCursor().getDouble(9);
                            network.accuracy = this.getCursor().getLong(10);
                            networks.add(network);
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
        return networks;
    }

    // Counts each network of the recorded scan rows as seen now (ScanRecorder)
    public void recordNetworks(ArrayList<ScanRow> rows) {
        HashMap<String, NetworkRecord> known = new HashMap<String, NetworkRecord>();
        for (NetworkRecord network : (ArrayList<NetworkRecord>) getNetworks()) known.put(network.bssid.toLowerCase(), network);
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("recordNetworks");
                for (ScanRow row : rows) {
                    NetworkRecord network = known.get(row.bssid.toLowerCase());
                    if (network == null) {
                        network = new NetworkRecord(this);
                        network.bssid = row.bssid;
                        network.firstSeen = Clock.getCurrentTime();
                        known.put(row.bssid.toLowerCase(), network);
                    }
                    network.ssid = row.ssid;
                    network.security = row.security;
                    network.channel = row.channel;
                    network.rssi = row.rssi;
                    network.seenCount++;
                    network.lastSeen = Clock.getCurrentTime();
                    if (row.latitude != 0 || row.longitude != 0) {
                        network.latitude = row.latitude;
                        network.longitude = row.longitude;
                        network.accuracy = row.accuracy;
                    }
                    ContentValues values = new ContentValues();
                    values.put("ssid", resolveName(network.ssid));
                    values.put("security", network.security);
                    values.put("channel", network.channel);
                    values.put("rssi", network.rssi);
                    values.put("seen", network.seenCount);
                    values.put("first", network.firstSeen);
                    values.put("last", network.lastSeen);
                    values.put("latitude", network.latitude);
                    values.put("longitude", network.longitude);
                    values.put("accuracy", network.accuracy);
                    if (this.getReadableDb().update("networks", values, "bssid=?", new String[] { resolveName(network.bssid) }) == 0) {
                        values.put("bssid", resolveName(network.bssid));
                        this.getReadableDb().insert("networks", null, values);
                    }
                }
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

    // Adds the wifi and mobile bytes counted since the last record to the current usage of each span (DataUsageRecordingThread)
    public void record(Boolean wifi, Boolean mobile) {
        this.app.getCellMonitor().update();
        CounterSnapshot counters = this.app.getCellMonitor().snapshotCounters();
        if (wifi) recordUsage("WIFI", counters.wifiTx + counters.wifiRx);
        if (mobile) recordUsage("MOBILE", counters.mobileTx + counters.mobileRx);
    }

    // startbytes..endbytes are the counters over the row's span; the day of a span 4 row is time (seconds) / 86400, as getDataUsage reads it
    private void recordUsage(String name, Long bytes) {
        java.util.Calendar calendar = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                this.execSql("recordUsage");
                for (Integer span = 0; span < 5; span++) {
                    calendar.setTimeInMillis(Clock.getCurrentTime() / 86400000L * 86400000L);
                    if (span == 1) calendar.set(java.util.Calendar.DAY_OF_YEAR, 1);
                    else if (span == 2) calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
                    else if (span == 3) calendar.set(java.util.Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                    Long time = span == 0 ? 0L : calendar.getTimeInMillis() / 1000L;
                    ContentValues values = new ContentValues();
                    values.put("startbytes", bytes);
                    values.put("endbytes", bytes);
                    Boolean current = false;
                    String id = null;
                    this.setCursor(this.getReadableDb().rawQuery("SELECT id,time,startbytes,endbytes FROM usages WHERE state=0 AND span=? AND name=?", new String[] { span.toString(), name }));
                    if (this.getCursor().moveToFirst()) {
                        id = this.getCursor().getString(0);
                        current = this.getCursor().getLong(1) == time;
                        Long end = this.getCursor().getLong(3);
                        Long start = current ? this.getCursor().getLong(2) : end;
                        // the counters start again from zero when the device restarts
                        values.put("startbytes", bytes < end ? start - end : start);
                        if (!current) this.getReadableDb().execSQL("UPDATE usages SET state=1 WHERE id=" + id);
                    }
                    this.closeCursor();
                    if (current) {
                        this.getReadableDb().update("usages", values, "id=?", new String[] { id });
                    } else {
                        values.put("state", 0);
                        values.put("span", span);
                        values.put("time", time);
                        values.put("name", name);
                        values.put("mbytes", 0);
                        this.getReadableDb().insert("usages", null, values);
                    }
                }
            } catch (Exception ex) {
                logError(ex);
            } finally {
                this.beginTransaction2();
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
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
