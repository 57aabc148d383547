package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CellTable extends BaseTable {
	private ArrayList<CellEntry> cache = null;

	public CellTable(AppManager manager, TableContext dhelper) {
		super(manager, dhelper);
	}

	@Override
	public String getDbName() {
		return "Cells";
	}

	@Override
	public String getTableNames() {
		return "cells";
	}

	@Override
	public Boolean isColumnDumped(String tableName, String columnName) {
		if (columnName.equals("latitude") || columnName.equals("longitude")) return true;
		return false;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS cells");
		db.execSQL("CREATE TABLE cells(id INTEGER PRIMARY KEY, cellid TEXT, network TEXT, type TEXT, connection TEXT, latitude INTEGER, longitude INTEGER, accuracy INTEGER, rssi INTEGER, time INTEGER)");
		Logger.log("DB Created cells");
		cache = null;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int version) {
		if (version == 90) {
			try {
				dbHelper.migrateRows(db, "cells", null, new String[] { "latitude", "longitude" });
			} catch (Exception ex) {
				Logger.error(ex);
				onCreate(db);
			}
		}
	}
	
	public CellEntry newEntry() {
		return new CellEntry(this);
	}
	
	public ArrayList<CellEntry> loadAll() {
		try {
			if (!LockManager.acquire(LockKind.DATABASE)) return new ArrayList<CellEntry>();
			ArrayList<CellEntry> entries = cache;
			if (entries != null) return (ArrayList<CellEntry>)entries.clone();
			Boolean failed = false;
			try {
				entries = new ArrayList<CellEntry>();
				cache = entries;
				trace("getCells");
				setCursor(getWritableDb().rawQuery("SELECT id,cellid,network,type,connection,latitude,longitude,accuracy,rssi,time FROM cells", null));
				if (getCursor() != null) {
					if (getCursor().moveToFirst()) {
						do {
							CellEntry entry = newEntry();
							entry.id = getCursor().getLong(0);
							entry.cellId = getCursor().getString(1);
							entry.network = getCursor().getString(2);
							entry.type = getCursor().getString(3);
							entry.connection = getCursor().getString(4);
							entry.latitude = (double)revertLong(getCursor().getLong(5)) / 1000000;
							entry.longitude = (double)revertLong(getCursor().getLong(6)) / 1000000;
							entry.accuracy = getCursor().getLong(7);
							entry.rssi = getCursor().getInt(8);
							entry.time = getCursor().getLong(9);
							entries.add(entry);
						}
						while (getCursor().moveToNext());
					}
					closeCursor();
				}
			}
			catch (Exception ex) {
				if (logError(ex)) failed = true;
			}
			finally {
				endTransaction2();
			}
			if (failed) dbHelper.recreateTable(getDbName());
			if (cache == null) return new ArrayList<CellEntry>();
			return (ArrayList<CellEntry>)entries.clone();
		}
		finally {
			LockManager.release(LockKind.DATABASE);
		}
	}
	
	public void addCell(String cellId, String network, String type, String connection, Double latitude, Double longitude, Long accuracy, Integer rssi, Boolean replace) {
		try {
			LockManager.acquire(LockKind.DATABASE);
			if (cellId.length() == 0) return;
			if (replace) removeByCellId(cellId);
			try {
				execSql("addCell"); 
				ContentValues values = new ContentValues();
				values.put("cellid", cellId);
				values.put("network", network);
				values.put("type", type);
				values.put("connection", connection);
				// coordinates are stored as whole micro-degrees
				values.put("latitude", convertLong(FormatUtil.toPrimitiveDouble(0.5 + latitude * 1000000).longValue()));
				values.put("longitude", convertLong(FormatUtil.toPrimitiveDouble(0.5 + longitude * 1000000).longValue()));
				values.put("accuracy", accuracy);
				values.put("rssi", rssi);
				values.put("time", Clock.getCurrentTime() / 1000);
				getReadableDb().insert("cells", null, values);
				cache = null;
			}
			catch (Exception ex) {
				logError(ex);
			}
			finally { 
				beginTransaction2();
			} 
		}
		finally {
			LockManager.release(LockKind.DATABASE);
		}
		Logger.log("DB Added cell, count " + FormatUtil.intToString(loadAll().size()));
	}
	
	public void removeAll() {
		try {
			LockManager.acquire(LockKind.DATABASE);
			try {
				execSql("removeCells"); 
				onCreate(getReadableDb());
				cache = null;
			}
			catch (Exception ex) {
				logError(ex);
			}
			finally { 
				beginTransaction2();
			}
		}
		finally {
			LockManager.release(LockKind.DATABASE);
		}
	}
	
	public void removeByIds(ArrayList<Long> ids) {
		int rows = 0;
		try {
			LockManager.acquire(LockKind.DATABASE);
			try {
				execSql("removeCells"); 
				for (Long id : ids) rows = rows + getReadableDb().delete("cells", "id=?", new String[] { FormatUtil.longToString(id) });
				cache = null;
			}
			catch (Exception ex) {
				logError(ex);
			}
			finally { 
				beginTransaction2();
			}
		}
		finally {
			LockManager.release(LockKind.DATABASE);
		}
		if (rows > 0) Logger.log("DB Removed " + Integer.toString(rows) + " cells");
	}
	
	public void removeByCellId(String cellId) {
		int rows = 0;
		try {
			LockManager.acquire(LockKind.DATABASE);
			try {
				execSql("removeCell"); 
				rows = getReadableDb().delete("cells", "cellid=? COLLATE NOCASE", new String[] { cellId });
				cache = null;
			}
			catch (Exception ex) {
				logError(ex);
			}
			finally { 
				beginTransaction2();
			}
		}
		finally {
			LockManager.release(LockKind.DATABASE);
		}
		if (rows > 0) Logger.log("DB Removed cell, " + Logger.mask(cellId));
	}
}
