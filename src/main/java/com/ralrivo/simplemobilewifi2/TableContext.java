/*
 * Opens one SQLite connection for all the app's tables and shares it between callers, keeping it
 * in static fields so every instance sees the same state. It builds the table objects in a fixed
 * order and drives their creation, upgrade and recreation. Callers bracket their work with
 * beginOwner and endOwner (or beginSession and endSession), which track a named owner, one shared
 * cursor and the open connection. Errors passed to handleException close the connection and may
 * lead to a recreate or a process kill. Stored values pass through encryptString, decryptString,
 * encodeLong and decodeLong, and migrateRows and encryptColumns rewrite existing rows during
 * upgrades.
 */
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
    /**
     * Names the code holding the connection between beginOwner and endOwner; an empty string means
     * no owner. It is static, so every TableContext in the process shares it.
     */
    private static String currentOwner = "";
    /**
     * Holds the owner before the last change; it is logged when a "database is locked" error is
     * handled.
     */
    private static String previousOwner = "";
    /**
     * Holds the time beginOwner opened the shared connection, or 0 once it is closed; beginOwner
     * compares it with maxOpenDuration.
     */
    private static Long openedTicks = 0L;
    private static Long maxOpenDuration = 300000L;
    /**
     * Always the same object as writableDatabase, or null along with it: every close path clears
     * both together.
     */
    private static SQLiteDatabase readableDatabase = null;
    private static SQLiteDatabase writableDatabase = null;
    /**
     * A single shared cursor slot. setCursor overwrites it without closing the old one, so a
     * caller must close its cursor before another is set; beginOwner, endOwner, closeDatabase and
     * handleException close whatever is left.
     */
    private static Cursor cursor = null;
    
    AppManager app = null;
    /**
     * Bound to the main looper, so the posted retry runs on the main thread after onCreate or
     * onUpgrade has returned.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Collects Throwables caught in onCreate and onUpgrade; it is package-visible because
     * PendingErrorRetry reads and replaces it.
     */
    ArrayList pendingErrors = new ArrayList();
    /**
     * Stays false until the stored key decrypts once; a failed decrypt leaves it false, so the
     * next caller tries again.
     */
    private Boolean keyLoaded = false;
    private String key = "";
    /**
     * These parameters drive encodeLong and decodeLong; changing any of them makes stored longs
     * decode to different values.
     */
    private Long encodeOffset = 180000000L;
    private Long encodeFactor = 56L;
    private Long encodeMask = 73527916482L;
    /**
     * Holds the last reset time, also stored under ResetDatabaseTicks; handleException kills the
     * process only after resetCooldown has passed since this time.
     */
    private Long resetTicks = 0L;
    private Long resetCooldown = 600000L;
    /**
     * Sets the minimum ticks between automatic recreates in recreateDatabase; passing isReset
     * bypasses it.
     */
    private Long recreateInterval = 86400000L;
    
    /**
     * Keyed by each table's getDbName; insertion order fixes the order of onCreate, onUpgrade and
     * dumpAll calls on the tables.
     */
    private LinkedHashMap tables = null;
    private AnalyticsStore analyticsStore = null;
    private AssetStore assetStore = null;
    private BlacklistTable blacklistTable = null;
    private CaptiveInputTable captiveInputTable = null;
    private CellTable cellTable = null;
    private ConfidenceTable confidenceTable = null;
    private ConnectedTable connectedTable = null;
    private DiagnosticsTable diagnosticsTable = null;
    private FeedbacksTable feedbacksTable = null;
    private FrequentsTable frequentsTable = null;
    private MessageTable messageTable = null;
    private ConfiguredTable configuredTable = null;
    private NetworksTable networksTable = null;
    private PassTable passTable = null;
    private PostedTable postedTable = null;
    private ScanTable scanTable = null;
    private ScoutTable scoutTable = null;
    private Constants pingTable = null;
    private SignatureTable signatureTable = null;
    private SpeedTable speedTable = null;
    private TraderTable traderTable = null;
    private VisitedsTable cacheTable = null;
    
    /**
     * A single runnable is reused for every retry post.
     */
    private Runnable retryRunnable = new PendingErrorRetry(this);

    public TableContext(AppManager aContext) {
        // SQLiteOpenHelper compares version 107 with the stored schema version on first open and
        // calls onCreate or onUpgrade to match.
        super(AppManager.getAppContext(), "BxDatabase", null, 107);
        this.app = aContext;
        
        // Stamps construction time as the reset time, so handleException can kill the process only
        // after at least resetCooldown has passed since start.
        this.resetTicks = Clock.getCurrentTime();
        this.app.getPreferences().putLong("ResetDatabaseTicks",this.resetTicks);
        this.app.getPreferences().commit();

        initTables();

        // Pruning failures are ignored, so construction still completes.
        try {
            this.configuredTable.prune();
            this.cacheTable.prune();
        } catch(Exception ex) { }
    }

    public void initTables() {
        try {
            LockManager.acquire(LockKind.DATABASE);
            // The null guard makes later calls from onCreate and onUpgrade do nothing and keeps
            // the same table objects.
            if (this.tables == null) {
                Logger.log("DB Initialize database");
                // The put order below becomes the iteration order for creating, upgrading,
                // recreating and dumping tables.
                this.tables = new LinkedHashMap();

                this.analyticsStore = new AnalyticsStore(this.app, this);
                this.tables.put(this.analyticsStore.getDbName(), this.analyticsStore);

                this.assetStore = new AssetStore(this.app, this);
                this.tables.put(this.assetStore.getDbName(), this.assetStore);

                this.blacklistTable = new BlacklistTable(this.app, this);
                this.tables.put(this.blacklistTable.getDbName(), this.blacklistTable);

                this.captiveInputTable = new CaptiveInputTable(this.app, this);
                this.tables.put(this.captiveInputTable.getDbName(), this.captiveInputTable);

                this.cellTable = new CellTable(this.app, this);
                this.tables.put(this.cellTable.getDbName(), this.cellTable);

                this.confidenceTable = new ConfidenceTable(this.app, this);
                this.tables.put(this.confidenceTable.getDbName(), this.confidenceTable);

                this.connectedTable = new ConnectedTable(this.app, this);
                this.tables.put(this.connectedTable.getDbName(), this.connectedTable);

                this.diagnosticsTable = new DiagnosticsTable(this.app, this);
                this.tables.put(this.diagnosticsTable.getDbName(), this.diagnosticsTable);

                this.feedbacksTable = new FeedbacksTable(this.app, this);
                this.tables.put(this.feedbacksTable.getDbName(), this.feedbacksTable);

                this.frequentsTable = new FrequentsTable(this.app, this);
                this.tables.put(this.frequentsTable.getDbName(), this.frequentsTable);

                this.messageTable = new MessageTable(this.app, this);
                this.tables.put(this.messageTable.getDbName(), this.messageTable);

                this.configuredTable = new ConfiguredTable(this.app, this);
                this.tables.put(this.configuredTable.getDbName(), this.configuredTable);

                this.networksTable = new NetworksTable(this.app, this);
                this.tables.put(this.networksTable.getDbName(), this.networksTable);

                this.passTable = new PassTable(this.app, this);
                this.tables.put(this.passTable.getDbName(), this.passTable);

                this.postedTable = new PostedTable(this.app, this);
                this.tables.put(this.postedTable.getDbName(), this.postedTable);

                this.scanTable = new ScanTable(this.app, this);
                this.tables.put(this.scanTable.getDbName(), this.scanTable);

                this.scoutTable = new ScoutTable(this.app, this);
                this.tables.put(this.scoutTable.getDbName(), this.scoutTable);

                this.pingTable = new Constants(this.app, this);
                this.tables.put(this.pingTable.getDbName(), this.pingTable);

                this.signatureTable = new SignatureTable(this.app, this);
                this.tables.put(this.signatureTable.getDbName(), this.signatureTable);

                this.speedTable = new SpeedTable(this.app, this);
                this.tables.put(this.speedTable.getDbName(), this.speedTable);

                this.traderTable = new TraderTable(this.app, this);
                this.tables.put(this.traderTable.getDbName(), this.traderTable);

                this.cacheTable = new VisitedsTable(this.app, this);
                this.tables.put(this.cacheTable.getDbName(), this.cacheTable);
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
    }

    public void recreateTable(String dbName) {
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                Logger.log("DB Database recreate: " + dbName);

                // beginOwner opens the shared connection that writableDatabase holds for the
                // onCreate call below.
                beginOwner("recreate");

                for (BaseTable baseTable : (Collection<BaseTable>) this.tables.values()) {
                    // Matching ignores case; a name that matches no table leaves the database
                    // unchanged.
                    if (baseTable.getDbName().equalsIgnoreCase(dbName))
                        baseTable.onCreate(writableDatabase);
                }
            } catch (Exception ex) {
                // handleException also closes the shared connection; endOwner still runs
                // afterwards.
                handleException(ex);
            } finally {
                endOwner();
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
    }

    public void recreateDatabase(Boolean isReset) {
         // Proceeds only when the stored RecreateDatabaseTicks is older than recreateInterval or
         // isReset is true. Example: stored 1,000,000 and now 50,000,000 gives 1,000,000 <
         // -36,400,000, which is false, so a non-reset call does nothing.
         if (Long.valueOf(this.app.getPreferences().getLong("RecreateDatabaseTicks", 0L)) < Clock.getCurrentTime() - this.recreateInterval || isReset) {
            // The stamp is written before the attempt, so a recreate that fails still blocks the
            // next automatic one for the full interval.
            this.app.getPreferences().putLong("RecreateDatabaseTicks",Clock.getCurrentTime());
            this.app.getPreferences().commit();

            try {
                LockManager.acquire(LockKind.DATABASE);
                try {
                    Logger.log("DB Database recreate");

                    // Each table's onCreate runs on the shared connection; exceptions here are
                    // swallowed without logging.
                    beginOwner("recreate");

                    for (BaseTable baseTable : (Collection<BaseTable>) this.tables.values())
                        baseTable.onCreate(writableDatabase);
                } catch (Exception e) {
                } finally {
                    endOwner();
                }
            } finally {
                LockManager.release(LockKind.DATABASE);
            }
        }
    }

    public void closeDatabase() {
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                // Closes a cursor some caller left open and logs the owner it belonged to.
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
                // The owner is cleared even when no connection was open.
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
            LockManager.release(LockKind.DATABASE);
        }
    }

    public void loadKey() {
        try {
            // Decrypts the stored DatabaseKey, passing the current key as the default. On failure,
            // key, keyLoaded and resetTicks all keep their values.
            this.key = Crypto.decrypt(this.app.getPreferences().getString("DatabaseKey", this.key));
            this.keyLoaded = true;

            // Reads back the reset time that the constructor stored.
            this.resetTicks = this.app.getPreferences().getLong("ResetDatabaseTicks", this.resetTicks);
        } catch (Exception e) {
            //leave value alone
        }
    }

    /**
     * Loads the key lazily in the same way as loadKey, but leaves resetTicks alone; it returns the
     * current key even when loading fails.
     */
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
        // inValue must not be null, because its length is read before the try. An empty string
        // comes back unchanged, and any encryption failure is logged and yields an empty string.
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
                // Uses the keyless Crypto.encrypt when there is no key, otherwise encryptWithKey.
                // decryptString makes the same choice, so a value must be read with the key state
                // it was written under.
                if (this.key.length() == 0)
                    returnVal = Crypto.encrypt(inValue);
                else
                    returnVal = Crypto.encryptWithKey(this.getKey(), inValue);
            }
        } catch (Exception e) {
            Logger.logException(e);
            returnVal = "";
        }
        return returnVal;
    }

    public String decryptString(String outValue) {
        // outValue must not be null. Empty input comes back as is, and a failed decrypt is logged
        // together with the input and yields an empty string.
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
        // Java precedence groups this as ((inValue + encodeOffset) * encodeFactor) ^ encodeMask.
        // Example: 0 becomes 180,000,000 * 56 = 10,080,000,000 before the XOR.
        return (inValue + this.encodeOffset) * this.encodeFactor ^ this.encodeMask;
    }

    public Long decodeLong(Long outValue) {
        // Reverses encodeLong: XOR with the same mask restores the product, which is then divided
        // and shifted back, e.g. 10,080,000,000 / 56 - 180,000,000 = 0. The value is recovered
        // exactly only when that product fits in a long.
        return (outValue ^ this.encodeMask) / this.encodeFactor - this.encodeOffset;
    }

    //overrides

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Runs when SQLiteOpenHelper finds a new database and also directly from onUpgrade;
            // initTables returns at once when the tables already exist.
            this.initTables();
            for (BaseTable baseTable : (Collection<BaseTable>) this.tables.values())
                baseTable.onCreate(db);
        } catch (Throwable t) {
            // Errors are queued rather than thrown, so the helper's open does not fail; a table
            // that throws stops the creation of every table after it.
            this.pendingErrors.add(t);
        }

        int ec = this.pendingErrors.size();
        // Even a delay of 0 defers the retry to a later main-looper turn, after this open has
        // returned.
        if (ec > 0)
            this.handler.postDelayed(this.retryRunnable,0L);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            LockManager.acquire(LockKind.DATABASE);

            this.initTables();

            try {
                //versions below 86 are not migrated, they are created again
                if (oldVersion >= 86) {
                    // Advances one version at a time and gives every table the version it is
                    // leaving. Example: from 95 to 107 the tables see 95, 96, …, 106, the loop
                    // ends at 107, and no create follows.
                    while (oldVersion < newVersion) {
                        //call the correct migration
                        for (BaseTable baseTable : (Collection<BaseTable>) this.tables.values())
                            baseTable.onUpgrade(db, oldVersion);

                        // The step leaving version 96 clears the stored key and marks it as
                        // loaded, so later encryptString and decryptString calls take the keyless
                        // path.
                        if (oldVersion == 96) {
                            //reset database key
                            Logger.log("DB Reset database key");
                            this.app.getPreferences().putString("DatabaseKey","");
                            this.app.getPreferences().commit();
                            this.key = "";
                            this.keyLoaded = true;
                        }
                        oldVersion++;
                        Logger.log("DB Upgraded database to " + FormatUtil.intToString(oldVersion));
                    }
                }

                //run the creates if needed
                if (oldVersion < newVersion) {
                    // oldVersion is still below newVersion here only when it started below 86; for
                    // example, 80 skips the loop and every table is created.
                    this.onCreate(db);
                    Logger.log("DB Created database to " + FormatUtil.intToString(newVersion));
                }
            } catch (Throwable t) {
                // Any migration failure queues the error, schedules the retry and falls back to
                // running every table's onCreate on the same db.
                this.pendingErrors.add(t);

                int ec = this.pendingErrors.size();
                if (ec > 0)
                    this.handler.postDelayed(this.retryRunnable,0L);

                this.onCreate(db);
                Logger.log("DB Created database to " + FormatUtil.intToString(newVersion));
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
    }

    //support
    public void dumpAll() {
        // Asks each table to dump its contents, in map order.
        for (BaseTable baseTable : (Collection<BaseTable>) this.tables.values()) {
            baseTable.dumpDatabase();
        }
    }

    private ArrayList queryRows(SQLiteDatabase db, String tableName, String[] stringCols, String[] longCols) {
        ArrayList rows = new ArrayList();
        try {
            // For stringCols {a,b} and longCols {c} this builds "SELECT id,a,b,c FROM t"; null or
            // empty arrays add nothing. Names are concatenated rather than bound, so they must be
            // table and column names taken from code.
            String wSQL = "SELECT id" + ((stringCols != null && stringCols.length > 0) ? "," + TextUtils.join(",", stringCols) : "") + ((longCols != null && longCols.length > 0) ? "," + TextUtils.join(",", longCols) : "") + " FROM " + tableName;
            // Uses the shared cursor slot, so no other cursor may be held during this read.
            setCursor(db.rawQuery(wSQL, null));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Integer x = 0;
                        QueryRow row = new QueryRow(this);
                        //id value is x=0
                        row.rowId = cursor.getLong(x);

                        // Column indexes follow the SELECT order: id at 0, strings from 1, then
                        // longs. In the example, a=1, b=2 and c=3.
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
            // A failure is logged, and the method returns the rows already read, which may be
            // none.
            Logger.logException(ex);
        }
        return rows;
    }

    /**
     * Rewrites every row of tableName by id, running string columns through encryptString and long
     * columns through encodeLong. It reads the stored values as they are, so running it twice on
     * the same data encodes them twice.
     */
    public void migrateRows(SQLiteDatabase db, String tableName, String[] stringCols, String[] longCols) {
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                ArrayList rows = this.queryRows(db, tableName, stringCols, longCols);
                Integer c = 0;
                if (rows.size() > 0) {
                    for (QueryRow row : (ArrayList<QueryRow>) rows) {
                        ContentValues vals = new ContentValues();
                        if (stringCols != null) {
                            for (String stringCol : stringCols) {
                                String y = (String) row.stringValues.get(stringCol);
                                // A null string is left out of the update, so its stored value is
                                // kept.
                                if (y != null)
                                    vals.put(stringCol, this.encryptString(y));
                            }
                        }
                        if (longCols != null) {
                            for (String longCol : longCols)
                                vals.put(longCol, this.encodeLong((Long) row.longValues.get(longCol)));
                        }
                        db.update(tableName, vals, "id=?", new String[]{FormatUtil.longToString(row.rowId)});
                        c++;
                    }
                    // Logs only when the table had rows.
                    Logger.log("DB Database migration of " + c.toString() + " " + tableName);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
    }

    /**
     * Converts string columns written with the database key to the keyless Crypto.encrypt form,
     * row by row; when there is no key, there is nothing to convert.
     */
    public void encryptColumns(SQLiteDatabase db, String tableName, String[] stringCols) {
        try {
            LockManager.acquire(LockKind.DATABASE);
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
                            db.update(tableName, vals, "id=?", new String[]{FormatUtil.longToString(row.rowId)});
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
            LockManager.release(LockKind.DATABASE);
        }
    }

    /**
     * Logs the failure, always closes the shared cursor and connection, and then acts on the
     * message text. It returns true only when the message contains SQLiteBlobTooBigException.
     */
    public Boolean handleException(Throwable t) {
        Boolean outRes = false;
        String msg = t.toString();
        // Matches on the toString text, so the class name or message must appear as a substring;
        // the five cases below log one line without a stack trace.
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
            // Lock contention also logs the previous owner, showing who last held the connection.
            Logger.logException("in " + currentOwner + ", previous (" + previousOwner + ")",t);
        } else {
            Logger.logException("in " + currentOwner,t);
        }
        try {
            if (cursor != null)
                this.closeCursor();
            // Closing here makes the next beginOwner reopen the connection through
            // getWritableDatabase.
            if (writableDatabase != null) {
                Logger.log("DB Close database at exception in " + currentOwner);
                writableDatabase.close();
                writableDatabase = null;
                readableDatabase = null;
                openedTicks = 0L;
            }
            if (msg.contains("SQLiteCantOpenDatabaseException")) {
                // Killing the process needs all three: a cannot-open error, history tracking
                // active or the app not running, and resetCooldown passed since resetTicks.
                // Pending preferences are saved and the service stopped first.
                if (this.app.getHistoryTracker().isActive() || !this.app.isRunning()) {
                    if (resetTicks < Clock.getCurrentTime() - resetCooldown) {
                        Logger.log("DB Attempting to reset the process since: " + FormatUtil.formatDateTime(resetTicks));
                        if (this.app.getPreferences().pending)
                            this.app.getPreferences().save(false);
                        BxService.stopService(AppManager.getAppContext());
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            } else if (msg.contains("no such table")) {
                // A missing table triggers a recreate of every table, still limited by
                // recreateInterval.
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
        // Closes any cursor left by the previous owner before taking ownership.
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
        // Ownership is only recorded here, not locked; the methods in this class call beginOwner
        // while holding the DATABASE lock.
        previousOwner = currentOwner;
        currentOwner = newOwner;
        try {
            if (writableDatabase != null) {
                // Reopens a connection older than maxOpenDuration. Example: opened at 1,000,000
                // and now 1,400,000 gives 1,000,000 < 1,100,000, so the connection is closed and
                // reopened.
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
            // getWritableDatabase may run onCreate or onUpgrade on first open; the readable field
            // then points to the same connection.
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
            // Closes the connection at the end only while history tracking is active; otherwise it
            // stays open for the next owner until maxOpenDuration runs out.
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
        // The owner is cleared even when closing threw.
        previousOwner = currentOwner;
        currentOwner = "";
    }

    /**
     * Does the same as beginOwner.
     */
    public void beginSession(String newOwner) {
        this.beginOwner(newOwner);
    }

    public void endSession() {
        this.endOwner();
    }

    /**
     * Returns the open connection or null; it never opens one.
     */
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

    /**
     * Does nothing when no cursor is set.
     */
    public void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    public Boolean containsString(ArrayList itemArray, String itemText) {
        // A linear, case-sensitive scan that casts every item to String; an empty list gives
        // false.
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
    public AnalyticsStore getAnalyticsStore() { return this.analyticsStore; }
    /**
     * Each accessor returns the single instance created in initTables, which the constructor runs.
     */
    public AssetStore getAssetStore() { return this.assetStore; }
    public BlacklistTable getBlacklistTable() { return this.blacklistTable; }
    public CaptiveInputTable getCaptiveInputTable() { return this.captiveInputTable; }
    public CellTable getCellTable() { return this.cellTable; }
    public ConfidenceTable getConfidenceTable() { return this.confidenceTable; }
    public ConnectedTable getConnectedTable() { return this.connectedTable; }
    public DiagnosticsTable getDiagnosticsTable() { return this.diagnosticsTable; }
    public FeedbacksTable getFeedbacksTable() { return this.feedbacksTable; }
    public FrequentsTable getFrequentsTable() { return this.frequentsTable; }
    public MessageTable getMessageTable() { return this.messageTable; }
    public ConfiguredTable getConfiguredTable() { return this.configuredTable; }
    public NetworksTable getNetworksTable() { return this.networksTable; }
    public PassTable getPassTable() { return this.passTable; }
    public PostedTable getPostedTable() { return this.postedTable; }
    public ScanTable getScanTable() { return this.scanTable; }
    public ScoutTable getScoutTable() { return this.scoutTable; }
    public Constants getPingTable() { return this.pingTable; }
    public SignatureTable getSignatureTable() { return this.signatureTable; }
    public SpeedTable getSpeedTable() { return this.speedTable; }
    public TraderTable getTraderTable() { return this.traderTable; }
    public VisitedsTable getCacheTable() { return this.cacheTable; }
}
