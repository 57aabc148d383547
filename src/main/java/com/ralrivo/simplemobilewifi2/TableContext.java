package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

public class TableContext extends SQLiteOpenHelper {
    private static String currentOwner = "";
    private static String previousOwner = "";
    private static Long openedTicks = 0L;
    private static Long maxOpenDuration = 300000L;
    private static SQLiteDatabase readableDatabase = null;
    private static SQLiteDatabase writableDatabase = null;
    private static Cursor cursor = null;
    
    AppContext app = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    ArrayList pendingErrors = new ArrayList();
    private Boolean keyLoaded = false;
    private String key = "";
    private Long encodeOffset = 180000000L;
    private Long encodeFactor = 56L;
    private Long encodeMask = 73527916482L;
    private Long resetTicks = 0L;
    private Long resetCooldown = 600000L;
    private Long recreateInterval = 86400000L;
    
    private LinkedHashMap tables = null;
    private Table settingsTable = null;
    private Table2 accountTable = null;
    private Table3 contactTable = null;
    private Table4 messageTable = null;
    private Table5 wifiTable = null;
    private Table6 networkTable = null;
    private Table7 historyTable = null;
    private Table8 eventTable = null;
    private Table9 logTable = null;
    private Table10 statsTable = null;
    private Table11 alarmTable = null;
    private Table12 profileTable = null;
    private Table13 scanTable = null;
    private Table14 rulesTable = null;
    private Table15 sessionTable = null;
    private Table16 deviceTable = null;
    private Table17 appTable = null;
    private Constants pingTable = null;
    private Table18 speedTable = null;
    private Table19 signalTable = null;
    private Table20 channelTable = null;
    private Table21 ipTable = null;
    private Table22 dnsTable = null;
    private Table23 cacheTable = null;
    
    private Runnable retryRunnable = new PendingErrorRetry(this);

    public TableContext(AppContext aContext) {
        super(AppContext.getAppContext(), "BxDatabase", null, 107);
        this.app = aContext;
        
        this.resetTicks = Clock.getCurrentTime();
        this.app.getPreferences().putLong("ResetDatabaseTicks",this.resetTicks);
        this.app.getPreferences().commit();

        initTables();

        try {
            this.profileTable.prune();
            this.cacheTable.prune();
        } catch(Exception ex) { }
    }

    public void initTables() {
        try {
            DatabaseLock.acquire(LockType.DATABASE);
            if (this.tables == null) {
                Logger.log("DB Initialize database");
                this.tables = new LinkedHashMap();

                this.settingsTable = new Table(this.app, this);
                this.tables.put(this.settingsTable.getDbName(), this.settingsTable);

                this.accountTable = new Table2(this.app, this);
                this.tables.put(this.accountTable.getDbName(), this.accountTable);

                this.contactTable = new Table3(this.app, this);
                this.tables.put(this.contactTable.getDbName(), this.contactTable);

                this.messageTable = new Table4(this.app, this);
                this.tables.put(this.messageTable.getDbName(), this.messageTable);

                this.wifiTable = new Table5(this.app, this);
                this.tables.put(this.wifiTable.getDbName(), this.wifiTable);

                this.networkTable = new Table6(this.app, this);
                this.tables.put(this.networkTable.getDbName(), this.networkTable);

                this.historyTable = new Table7(this.app, this);
                this.tables.put(this.historyTable.getDbName(), this.historyTable);

                this.eventTable = new Table8(this.app, this);
                this.tables.put(this.eventTable.getDbName(), this.eventTable);

                this.logTable = new Table9(this.app, this);
                this.tables.put(this.logTable.getDbName(), this.logTable);

                this.statsTable = new Table10(this.app, this);
                this.tables.put(this.statsTable.getDbName(), this.statsTable);

                this.alarmTable = new Table11(this.app, this);
                this.tables.put(this.alarmTable.getDbName(), this.alarmTable);

                this.profileTable = new Table12(this.app, this);
                this.tables.put(this.profileTable.getDbName(), this.profileTable);

                this.scanTable = new Table13(this.app, this);
                this.tables.put(this.scanTable.getDbName(), this.scanTable);

                this.rulesTable = new Table14(this.app, this);
                this.tables.put(this.rulesTable.getDbName(), this.rulesTable);

                this.sessionTable = new Table15(this.app, this);
                this.tables.put(this.sessionTable.getDbName(), this.sessionTable);

                this.deviceTable = new Table16(this.app, this);
                this.tables.put(this.deviceTable.getDbName(), this.deviceTable);

                this.appTable = new Table17(this.app, this);
                this.tables.put(this.appTable.getDbName(), this.appTable);

                this.pingTable = new Constants(this.app, this);
                this.tables.put(this.pingTable.getDbName(), this.pingTable);

                this.speedTable = new Table18(this.app, this);
                this.tables.put(this.speedTable.getDbName(), this.speedTable);

                this.signalTable = new Table19(this.app, this);
                this.tables.put(this.signalTable.getDbName(), this.signalTable);

                this.channelTable = new Table20(this.app, this);
                this.tables.put(this.channelTable.getDbName(), this.channelTable);

                this.ipTable = new Table21(this.app, this);
                this.tables.put(this.ipTable.getDbName(), this.ipTable);

                this.dnsTable = new Table22(this.app, this);
                this.tables.put(this.dnsTable.getDbName(), this.dnsTable);

                this.cacheTable = new Table23(this.app, this);
                this.tables.put(this.cacheTable.getDbName(), this.cacheTable);
            }
        } finally {
            DatabaseLock.release(LockType.DATABASE);
        }
    }

    public void recreateTable(String dbName) {
        try {
            DatabaseLock.acquire(LockType.DATABASE);
            try {
                Logger.log("DB Database recreate: " + dbName);

                beginOwner("recreate");

                for (BaseTable baseTable : (Collection<BaseTable>) this.tables.values()) {
                    if (baseTable.getDbName().equalsIgnoreCase(dbName))
                        baseTable.onCreate(writableDatabase);
                }
            } catch (Exception ex) {
                handleException(ex);
            } finally {
                endOwner();
            }
        } finally {
            DatabaseLock.release(LockType.DATABASE);
        }
    }

    public void recreateDatabase(Boolean isReset) {
         if (Long.valueOf(this.app.getPreferences().getLong("RecreateDatabaseTicks", 0L)) < Clock.getCurrentTime() - this.recreateInterval || isReset) {
            this.app.getPreferences().putLong("RecreateDatabaseTicks",Clock.getCurrentTime());
            this.app.getPreferences().commit();

            try {
                DatabaseLock.acquire(LockType.DATABASE);
                try {
                    Logger.log("DB Database recreate");

                    beginOwner("recreate");

                    for (BaseTable baseTable : (Collection<BaseTable>) this.tables.values())
                        baseTable.onCreate(writableDatabase);
                } catch (Exception e) {
                } finally {
                    endOwner();
                }
            } finally {
                DatabaseLock.release(LockType.DATABASE);
            }
        }
    }

    public void closeDatabase() {
        try {
            DatabaseLock.acquire(LockType.DATABASE);
            try {
                if (cursor != null) {
                    Logger.log("DB Database cursor left open by " + currentOwner + " when disposing");
                    this.closeCursor();
                }
            } catch(Exception ex) {
                Logger.logException(ex);
            }
            try {
                if (currentOwner.length() > 0)
                    Logger.log("DB Database left open by " + currentOwner + " when disposing");
                previousOwner = currentOwner;
                currentOwner = "";
                if (writableDatabase != null) {
                    Logger.log("DB Close database by dispose");
                    writableDatabase.close();
                    writableDatabase = null;
                    readableDatabase = null;
                    openedTicks = 0L;
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } finally {
            DatabaseLock.release(LockType.DATABASE);
        }
    }

    public void loadKey() {
        try {
            this.key = Crypto.decrypt(this.app.getPreferences().getString("DatabaseKey", this.key));
            this.keyLoaded = true;

            this.resetTicks = this.app.getPreferences().getLong("ResetDatabaseTicks", this.resetTicks);
        } catch (Exception e) {
            //leave value alone
        }
    }

    public String getKey() {
        if (!this.keyLoaded) {
            try {
                this.key = Crypto.decrypt(this.app.getPreferences().getString("DatabaseKey", this.key));
                this.keyLoaded = true;
            } catch (Exception e) {
                //leave value alone
            }
        }
        return this.key;
    }

    public String encryptString(String inValue) {
        String returnVal = inValue;
        int stringLength = inValue.length();
        try {
            if (stringLength > 0) {
                if (!this.keyLoaded) {
                    try {
                        this.key = Crypto.decrypt(this.app.getPreferences().getString("DatabaseKey", this.key));
                        this.keyLoaded = true;
                    } catch (Exception e) {
                        //leave value alone
                    }
                }
                if (this.key.length() == 0)
                    returnVal = Crypto.encrypt(inValue);
                else
                    returnVal = Crypto.encryptWithKey(this.getKey(), inValue);
            }
        } catch (Exception e) {
            Logger.logException("DB String = \"" + inValue + "\"",e);
        }
        return returnVal;
    }

    public String decryptString(String outValue) {
        int stringLength = outValue.length();
        String returnVal = "";
        try {
            returnVal = outValue;
            if (stringLength > 0) {
                if (!this.keyLoaded) {
                    try {
                        this.key = Crypto.decrypt(this.app.getPreferences().getString("DatabaseKey", this.key));
                        this.keyLoaded = true;
                    } catch (Exception e) {
                        //leave value alone
                    }
                }
                if (this.key.length() == 0)
                    returnVal = Crypto.decrypt(outValue);
                else
                    returnVal = Crypto.decryptWithKey(this.getKey(), outValue);
            }
        } catch (Exception e) {
            Logger.logException("DB String = \"" + outValue + "\"",e,false);
            try {
                returnVal = "";
            } catch (Exception ex) {
            }
        }
        return returnVal;
    }

    public Long encodeLong(Long inValue) {
        return (inValue + this.encodeOffset) * this.encodeFactor ^ this.encodeMask;
    }

    public Long decodeLong(Long outValue) {
        return (outValue ^ this.encodeMask) / this.encodeFactor - this.encodeOffset;
    }

    //overrides

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            this.initTables();
            for (BaseTable baseTable : (Collection<BaseTable>) this.tables.values())
                baseTable.onCreate(db);
        } catch (Throwable t) {
            this.pendingErrors.add(t);
        }

        int ec = this.pendingErrors.size();
        if (ec > 0)
            this.handler.postDelayed(this.retryRunnable,0L);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            DatabaseLock.acquire(LockType.DATABASE);

            this.initTables();

            try {
                //versions below 86 are not migrated, they are created again
                if (oldVersion >= 86) {
                    while (oldVersion < newVersion) {
                        //call the correct migration
                        for (BaseTable baseTable : (Collection<BaseTable>) this.tables.values())
                            baseTable.onUpgrade(db, oldVersion);

                        if (oldVersion == 96) {
                            //reset database key
                            Logger.log("DB Reset database key");
                            this.app.getPreferences().putString("DatabaseKey","");
                            this.app.getPreferences().commit();
                            this.key = "";
                            this.keyLoaded = true;
                        }
                        oldVersion++;
                        Logger.log("DB Upgraded database to " + Format.intToString(oldVersion));
                    }
                }

                //run the creates if needed
                if (oldVersion < newVersion) {
                    this.onCreate(db);
                    Logger.log("DB Created database to " + Format.intToString(newVersion));
                }
            } catch (Throwable t) {
                this.pendingErrors.add(t);

                int ec = this.pendingErrors.size();
                if (ec > 0)
                    this.handler.postDelayed(this.retryRunnable,0L);

                this.onCreate(db);
                Logger.log("DB Created database to " + Format.intToString(newVersion));
            }
        } finally {
            DatabaseLock.release(LockType.DATABASE);
        }
    }

    //support
    public void dumpAll() {
        for (BaseTable baseTable : (Collection<BaseTable>) this.tables.values()) {
            baseTable.dumpDatabase();
        }
    }

    private ArrayList queryRows(SQLiteDatabase db, String tableName, String[] stringCols, String[] longCols) {
        ArrayList rows = new ArrayList();
        try {
            String wSQL = "SELECT id" + ((stringCols != null && stringCols.length > 0) ? "," + TextUtils.join(",", stringCols) : "") + ((longCols != null && longCols.length > 0) ? "," + TextUtils.join(",", longCols) : "") + " FROM " + tableName;
            setCursor(db.rawQuery(wSQL, null));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Integer x = 0;
                        QueryRow row = new QueryRow(this);
                        //id value is x=0
                        row.rowId = cursor.getLong(x);

                        x = 1;
                        if (stringCols != null ) {
                            for (String y : stringCols) {
                                row.stringValues.put(y, cursor.getString(x));
                                x++;
                            }
                        }
                        if (longCols != null) {
                            for (String y : longCols) {
                                row.longValues.put(y, cursor.getLong(x));
                                x++;
                            }
                        }
                        rows.add(row);
                    } while (cursor.moveToNext());
                }
                this.closeCursor();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return rows;
    }

    public void migrateRows(SQLiteDatabase db, String tableName, String[] stringCols, String[] longCols) {
        try {
            DatabaseLock.acquire(LockType.DATABASE);
            try {
                ArrayList rows = this.queryRows(db, tableName, stringCols, longCols);
                Integer c = 0;
                if (rows.size() > 0) {
                    for (QueryRow row : (ArrayList<QueryRow>) rows) {
                        ContentValues vals = new ContentValues();
                        if (stringCols != null) {
                            for (String stringCol : stringCols) {
                                String y = (String) row.stringValues.get(stringCol);
                                if (y != null)
                                    vals.put(stringCol, this.encryptString(y));
                            }
                        }
                        if (longCols != null) {
                            for (String longCol : longCols)
                                vals.put(longCol, this.encodeLong((Long) row.longValues.get(longCol)));
                        }
                        db.update(tableName, vals, "id=?", new String[]{Format.longToString(row.rowId)});
                        c++;
                    }
                    Logger.log("DB Database migration of " + c.toString() + " " + tableName);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } finally {
            DatabaseLock.release(LockType.DATABASE);
        }
    }

    public void encryptColumns(SQLiteDatabase db, String tableName, String[] stringCols) {
        try {
            DatabaseLock.acquire(LockType.DATABASE);
            try {
                if (!this.keyLoaded) {
                    try {
                        this.key = Crypto.decrypt(this.app.getPreferences().getString("DatabaseKey", this.key));
                        this.keyLoaded = true;
                    } catch (Exception e) {
                        //leave value alone
                    }
                }
                if (this.key.length() != 0) {
                    Logger.log("DB Upgrade encryption on " + tableName);

                    ArrayList rows = this.queryRows(db, tableName, stringCols, null);
                    Integer c = 0;
                    if (rows.size() > 0) {
                        for (QueryRow row : (ArrayList<QueryRow>) rows) {
                            ContentValues vals = new ContentValues();
                            if (stringCols != null) {
                                for (String stringCol : stringCols) {
                                    String y = (String) row.stringValues.get(stringCol);
                                    if (y != null)
                                        vals.put(stringCol, Crypto.encrypt(Crypto.decryptWithKey(this.key, y)));
                                }
                            }
                            db.update(tableName, vals, "id=?", new String[]{Format.longToString(row.rowId)});
                            c++;
                        }
                        Logger.log("DB Database migration of " + c.toString() + " " + tableName);
                    }
                } else {
                    Logger.log("DB No need to upgrade encryption on " + tableName);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } finally {
            DatabaseLock.release(LockType.DATABASE);
        }
    }

    public Boolean handleException(Throwable t) {
        Boolean outRes = false;
        String msg = t.toString();
        if (msg.contains("SQLiteCantOpenDatabaseException")) {
            Logger.log("DB EXCEPTION in " + currentOwner + ": " + msg);
        } else if (msg.contains("Failed to change locale for db")) {
            Logger.log("DB EXCEPTION in " + currentOwner + ": " + msg);
        } else if (msg.contains("SQLiteDiskIOException")) {
            Logger.log("DB EXCEPTION in " + currentOwner + ": " + msg);
        } else if (msg.contains("SQLiteFullException")) {
            Logger.log("DB EXCEPTION in " + currentOwner + ": " + msg);
        } else if (msg.contains("CursorWindowAllocationException")) {
            Logger.log("DB EXCEPTION in " + currentOwner + ": " + msg);
        } else if (msg.contains("database is locked")) {
            Logger.logException("in " + currentOwner + ", previous (" + previousOwner + ")",t);
        } else {
            Logger.logException("in " + currentOwner,t);
        }
        try {
            if (cursor != null)
                this.closeCursor();
            if (writableDatabase != null) {
                Logger.log("DB Close database at exception in " + currentOwner);
                writableDatabase.close();
                writableDatabase = null;
                readableDatabase = null;
                openedTicks = 0L;
            }
            if (msg.contains("SQLiteCantOpenDatabaseException")) {
                if (this.app.getHistoryTracker().isActive() || !this.app.getStateMonitor().isRunning()) {
                    if (resetTicks < Clock.getCurrentTime() - resetCooldown) {
                        Logger.log("DB Attempting to reset the process since: " + Format.formatDateTime(resetTicks));
                        if (!this.app.getScanCache().isSaved())
                            this.app.getScanCache().save();
                        BxService.stopService(AppContext.getAppContext());
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            } else if (msg.contains("no such table")) {
                this.recreateDatabase(false);
            } else if (msg.contains("SQLiteBlobTooBigException")) {
                outRes = true;
            }
        } catch(Exception ex) {
            //leave value alone
        }
        return outRes;
    }

    //persistence
    public void beginOwner(String newOwner) {
        try {
            if (cursor != null) {
                Logger.log("DB Database cursor left open by " + currentOwner + " when beginning " + newOwner);
                this.closeCursor();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        if (currentOwner.length() > 0)
            Logger.log("DB Database left open by " + currentOwner + " when beginning " + newOwner);
        previousOwner = currentOwner;
        currentOwner = newOwner;
        try {
            if (writableDatabase != null) {
                if (openedTicks < Clock.getCurrentTime() - maxOpenDuration) {
                    Logger.log("DB Close database at duration by " + currentOwner);
                    writableDatabase.close();
                    writableDatabase = null;
                    readableDatabase = null;
                    openedTicks = 0L;
                }
            }
        } catch(Exception ex) {
            //leave value alone
        }
        if (writableDatabase == null) {
            writableDatabase = this.getWritableDatabase();
            readableDatabase = writableDatabase;
            openedTicks = Clock.getCurrentTime();
        }
    }

    public void endOwner() {
        try {
            if (cursor != null) {
                Logger.log("DB Database cursor left open by " + currentOwner + " when ending");
                this.closeCursor();
            }
            if (this.app.getHistoryTracker().isActive()) {
                if (writableDatabase != null) {
                    writableDatabase.close();
                    writableDatabase = null;
                    readableDatabase = null;
                    openedTicks = 0L;
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        previousOwner = currentOwner;
        currentOwner = "";
    }

    public void beginSession(String newOwner) {
        this.beginOwner(newOwner);
    }

    public void endSession() {
        this.endOwner();
    }

    public SQLiteDatabase getCachedWritable() {
        return writableDatabase;
    }

    public SQLiteDatabase getCachedReadable() {
        return readableDatabase;
    }

    public void setCursor(Cursor value) {
        cursor = value;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    public Boolean containsString(ArrayList itemArray, String itemText) {
        Boolean contains = false;
        for (Object item : itemArray) {
            if (((String)item).equals(itemText)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    //tables
    public Table getSettingsTable() { return this.settingsTable; }
    public Table2 getAccountTable() { return this.accountTable; }
    public Table3 getContactTable() { return this.contactTable; }
    public Table4 getMessageTable() { return this.messageTable; }
    public Table5 getWifiTable() { return this.wifiTable; }
    public Table6 getNetworkTable() { return this.networkTable; }
    public Table7 getHistoryTable() { return this.historyTable; }
    public Table8 getEventTable() { return this.eventTable; }
    public Table9 getLogTable() { return this.logTable; }
    public Table10 getStatsTable() { return this.statsTable; }
    public Table11 getAlarmTable() { return this.alarmTable; }
    public Table12 getProfileTable() { return this.profileTable; }
    public Table13 getScanTable() { return this.scanTable; }
    public Table14 getRulesTable() { return this.rulesTable; }
    public Table15 getSessionTable() { return this.sessionTable; }
    public Table16 getDeviceTable() { return this.deviceTable; }
    public Table17 getAppTable() { return this.appTable; }
    public Constants getPingTable() { return this.pingTable; }
    public Table18 getSpeedTable() { return this.speedTable; }
    public Table19 getSignalTable() { return this.signalTable; }
    public Table20 getChannelTable() { return this.channelTable; }
    public Table21 getIpTable() { return this.ipTable; }
    public Table22 getDnsTable() { return this.dnsTable; }
    public Table23 getCacheTable() { return this.cacheTable; }
}
