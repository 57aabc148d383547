/*
 * Stores passes in a SQLite table, each with time, byte, network and location limits and an
 * objectId. Every access holds the DATABASE lock. getPasses loads the table once into cachedPasses
 * and returns copies, and every write nulls the cache so the next read reloads. roaming is
 * three-state, stored as 2 for null, 1 for true and 0 for false. addPasses replaces rows by
 * objectId in one transaction, while addPass appends without checking for an existing objectId.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class PassTable extends BaseTable {
	@Override public String getDbName() { return "Passes"; }
	@Override public String getTableNames() { return "passes"; }
	@Override public Boolean isColumnDumped(String tableName, String columnName) { return false; }

	public PassTable(AppManager helperIn, TableContext dbHelperIn) {
		super(helperIn, dbHelperIn);
	}

	@Override public void onCreate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS passes");
		// time is filled with the insert time by the add methods, while updated comes from the
		// caller.
		db.execSQL("CREATE TABLE passes(id INTEGER PRIMARY KEY, start INTEGER, duration INTEGER, repeat INTEGER, limittime INTEGER, limitbytes INTEGER, limitssids TEXT, regions TEXT, mccmnc TEXT, cellids TEXT, roaming INTEGER, countries TEXT, tags TEXT, time INTEGER, updated INTEGER, objectid INTEGER)");
		Logger.info("DB Created passes");
		
		cachedPasses = null;
	}

	@Override public void onUpgrade(SQLiteDatabase db, int oldVersion) {
		// Upgrading from version 105 drops and recreates the table, losing all stored passes; any
		// other old version leaves it unchanged.
		switch(oldVersion) {
			case 105:
				onCreate(db);
				break;
		}
	}

	/**
	 * Null means the table must be read again.
	 */
	private ArrayList<Pass> cachedPasses = null;
	
	public Pass newPass() { return new Pass(this); }

	/**
	 * Returns a shallow copy of the cache, or an empty list if the lock can't be taken. No ORDER
	 * BY is used, so rows come in whatever order SQLite returns.
	 */
	public ArrayList<Pass> getPasses() {
		try {
			if(!LockManager.acquire(LockKind.DATABASE))
				return new ArrayList<Pass>();

			if(cachedPasses != null)
				return (ArrayList<Pass>)cachedPasses.clone();
	
			Boolean failed = false;
	
			try {
				cachedPasses = new ArrayList<Pass>();
				
				trace("getPasses");
				setCursor(getWritableDb().rawQuery("SELECT id,start,duration,repeat,limittime,limitbytes,limitssids,regions,mccmnc,cellids,roaming,countries,tags,time,updated,objectid FROM passes", null));
				if(getCursor() != null) {
					if(getCursor().moveToFirst()) {
						do {
							Pass i = newPass();
							i.rowId = getCursor().getLong(0);
							i.start = getCursor().getLong(1);
							i.duration = getCursor().getLong(2);
							i.repeat = getCursor().getLong(3);
							i.limitTime = getCursor().getLong(4);
							i.limitBytes = getCursor().getLong(5);
							i.limitSsids = getCursor().getString(6);
							i.regions = getCursor().getString(7);
							i.mccmnc = getCursor().getString(8);
							i.cellIds = getCursor().getString(9);
							Integer roaming = getCursor().getInt(10);
							// Decodes the three-state flag: 0 gives false, 1 gives true, and 2 or
							// anything higher gives null.
							i.roaming = roaming < 2 ? (roaming == 1) : null;
							i.countries = getCursor().getString(11);
							i.tags = getCursor().getString(12);
							i.time = getCursor().getLong(13);
							i.updated = getCursor().getLong(14);
							i.objectId = getCursor().getLong(15);
							cachedPasses.add(i);
						} while (getCursor().moveToNext());
					}
		        	closeCursor();
				}
			} catch (Exception ex1) {
				failed = logError(ex1);
			} finally {
				endTransaction2();
			}
	
			// A failed read with logError reporting true asks dbHelper to recreate the table.
			if(failed)
				dbHelper.recreateTable(getDbName());
	
			// return cached items
			if(cachedPasses == null)
				return new ArrayList<Pass>();
			return (ArrayList<Pass>)cachedPasses.clone();
		} finally {
			LockManager.release(LockKind.DATABASE);
		}
	}

	/**
	 * Every row whose objectId appears in the list is deleted first, and then every item is
	 * inserted. Because all deletes run before any insert, two items with the same objectId both
	 * end up stored. An empty list changes nothing.
	 */
	public void addPasses(ArrayList<Pass> passList) {
		try {
			LockManager.acquire(LockKind.DATABASE);
	
			try {
				execSql("addPasses");

				// wrap inserts in transaction
				getReadableDb().beginTransaction();
	
				// Deleting everything before inserting keeps a later item's delete from removing a
				// row just inserted for an earlier item.
				for(Pass item: passList)
					getReadableDb().delete("passes", "objectid=?", new String[] { FormatUtil.longToString(item.objectId) });
				for(Pass item: passList) {
					ContentValues values = new ContentValues();
					values.put("start", item.start);
					values.put("duration", item.duration);
					values.put("repeat", item.repeat);
					values.put("limittime", item.limitTime);
					values.put("limitbytes", item.limitBytes);
					values.put("limitssids", item.limitSsids);
					values.put("regions", item.regions);
					values.put("mccmnc", item.mccmnc);
					values.put("cellids", item.cellIds);
					// null maps to 2, true to 1 and false to 0, matching the decode in getPasses.
					values.put("roaming", item.roaming == null ? 2 : item.roaming ? 1 : 0);
					values.put("countries", item.countries);
					values.put("tags", item.tags);
					values.put("time", Clock.getCurrentTime() / 1000);
					values.put("updated", item.updated);
					values.put("objectid", item.objectId);
	
					getReadableDb().insert("passes", null, values);
				}
	
				// Without this call, endTransaction below rolls back every delete and insert, so a
				// failure part way leaves the table as it was.
				getReadableDb().setTransactionSuccessful();
			} catch (Exception ex1) {
				logError(ex1);
			} finally {
				try {
					// Ends the transaction only if one is open. Errors here are swallowed so the
					// cache reset and beginTransaction2 still run.
					if(getReadableDb() != null && getReadableDb().inTransaction())
						getReadableDb().endTransaction();
				} catch (Exception ex2) {
				}
	
				// Cleared even on failure, so the next read shows whatever the table now holds.
				cachedPasses = null;
				beginTransaction2();
			}
		} finally {
			LockManager.release(LockKind.DATABASE);
		}
		
		// Reads the passes twice after the lock is released, once for the count and once for the
		// description.
		Logger.info("DB Added passes, count " + FormatUtil.intToString(getPasses().size()) + ": " + describePasses(getPasses()));
	}

	/**
	 * Inserts a single row without removing rows that share its objectId, so repeated calls with
	 * the same objectId leave several rows.
	 */
	public void addPass(Long start, Long duration, Long repeat, Long limitTime, Long limitBytes,  String limitSsids, String regions, String mccmnc, String cellIds, Boolean roaming, String countries, String tags, Long updated, Long objectId) {
		try {
			LockManager.acquire(LockKind.DATABASE);
	
			try {
				execSql("addPass");

				ContentValues values = new ContentValues();
				values.put("start", start);
				values.put("duration", duration);
				values.put("repeat", repeat);
				values.put("limittime", limitTime);
				values.put("limitbytes", limitBytes);
				values.put("limitssids", limitSsids);
				values.put("regions", regions);
				values.put("mccmnc", mccmnc);
				values.put("cellids", cellIds);
				values.put("roaming", roaming == null ? 2 : roaming ? 1 : 0);
				values.put("countries", countries);
				values.put("tags", tags);
				// time is the clock value divided by 1000 and is kept apart from the caller's
				// updated value.
				values.put("time", Clock.getCurrentTime() / 1000);
				values.put("updated", updated);
				values.put("objectid", objectId);
	
				getReadableDb().insert("passes", null, values);
				cachedPasses = null;
			} catch (Exception ex) {
				logError(ex);
			} finally {
				beginTransaction2();
			}
		} finally {
			LockManager.release(LockKind.DATABASE);
		}
		
		Logger.info("DB Added pass, count " + FormatUtil.intToString(getPasses().size()));
	}

	/**
	 * Deletes by the table's row id, not by objectId; the log line appears only when a row was
	 * actually deleted.
	 */
	public void removePass(Long id) {
		Boolean removed = false;

		try {
			LockManager.acquire(LockKind.DATABASE);

			try {
				execSql("removePass");

				if(getReadableDb().delete("passes", "id=?", new String[] { FormatUtil.longToString(id) }) > 0)
					removed = true;
				cachedPasses = null;
			} catch(Exception ex) {
				logError(ex);
			} finally {
				beginTransaction2();
			}
		} finally {
			LockManager.release(LockKind.DATABASE);
		}
	
		if(removed)
			Logger.info("DB Removed pass, id " + id);
	}

	public void removePasses() {
		try {
			LockManager.acquire(LockKind.DATABASE);
	
			try {
				execSql("removePasses");

				// Drops and recreates the table, removing every pass.
				onCreate(getReadableDb());
				cachedPasses = null;
			} catch (Exception ex) {
				logError(ex);
			} finally {
				beginTransaction2();
			}
		} finally {
			LockManager.release(LockKind.DATABASE);
		}
	}
	
	/**
	 * Builds a log text with one line per pass, its fields joined by semicolons; objectId, time
	 * and updated are left out. Since result starts as a single space, its length is never zero,
	 * so every entry, the first included, is preceded by CR LF. A null list gives the text null.
	 */
	public String describePasses(ArrayList<Pass> passList) {
		String result = " ";
	
		if(passList != null)
			for(Pass item : passList) {
				try {
					result += (result.length() > 0 ? "\r\n" : "")
							+ "    PASS: " + item.start + ";" + item.duration + ";" + item.repeat + ";" + item.limitTime + ";" + item.limitBytes
							+ ";" + item.limitSsids + ";" + item.regions + ";" + item.mccmnc + ";" + item.cellIds
							+ ";" + (item.roaming == null ? "null" : item.roaming) + ";" + item.countries + ";" + item.tags;
				} catch (Exception ex) {
				}
			}
		else
			result = "null";
	
		return result;
	}
}
