package com.ralrivo.simplemobilewifi2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseTable {
    protected AppManager app = null;
    protected TableContext dbHelper = null;

    public BaseTable(AppManager appManager, TableContext tableContext) {
        this.app = appManager;
        this.dbHelper = tableContext;
    }

    public abstract String getDbName();
    public abstract String getTableNames();
    public abstract Boolean isColumnDumped(String tableName, String columnName);
    public abstract void onCreate(SQLiteDatabase db);
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion);

    //sessions
    public void trace(String owner) {
        this.dbHelper.beginOwner(owner);
    }

    public void endTransaction2() {
        this.dbHelper.endOwner();
    }

    public void execSql(String owner) {
        this.dbHelper.beginOwner(owner);
    }

    public void beginTransaction2() {
        this.dbHelper.endOwner();
    }

    public SQLiteDatabase getReadableDb() {
        return this.dbHelper.getCachedReadable();
    }

    public SQLiteDatabase getWritableDb() {
        return this.dbHelper.getCachedWritable();
    }

    public void setCursor(Cursor value) {
        this.dbHelper.setCursor(value);
    }

    public Cursor getCursor() {
        return this.dbHelper.getCursor();
    }

    public void closeCursor() {
        this.dbHelper.closeCursor();
    }

    public Boolean logError(Throwable t) {
        return this.dbHelper.handleException(t);
    }

    //values
    public String resolveName(String inValue) {
        return this.dbHelper.encryptString(inValue);
    }

    public String cachedResolve(String outValue) {
        return this.dbHelper.decryptString(outValue);
    }

    public Long convertLong(Long inValue) {
        return this.dbHelper.encodeLong(inValue);
    }

    public Long revertLong(Long outValue) {
        return this.dbHelper.decodeLong(outValue);
    }

    public void dumpDatabase() {
        try {
            LockManager.acquire(LockKind.DATABASE);
            try {
                trace("dumpDatabase");
                for (String tableName : this.getTableNames().split(",")) {
                    Logger.log("DB Dump of " + tableName);
                    this.setCursor(this.getReadableDb().rawQuery("SELECT * FROM " + tableName, null));
                    if (this.getCursor() != null) {
                        if (this.getCursor().moveToFirst()) {
                            do {
                                String line = "";
                                for (int i = 0; i < this.getCursor().getColumnCount(); i++) {
                                    String column = this.getCursor().getColumnName(i);
                                    String value = this.getCursor().getString(i);
                                    if (value != null && this.isColumnDumped(tableName, column)) {
                                        if (this.getCursor().getType(i) == Cursor.FIELD_TYPE_INTEGER)
                                            value = FormatUtil.longToString(this.revertLong(this.getCursor().getLong(i)));
                                        else
                                            value = this.cachedResolve(value);
                                    }
                                    line = line + (line.length() > 0 ? ", " : "") + column + "=" + value;
                                }
                                Logger.log("DB " + tableName + ": " + line);
                            } while (this.getCursor().moveToNext());
                        }
                        this.closeCursor();
                    }
                }
            } catch (Exception ex) {
                logError(ex);
            } finally {
                endTransaction2();
            }
        } finally {
            LockManager.release(LockKind.DATABASE);
        }
    }
}
