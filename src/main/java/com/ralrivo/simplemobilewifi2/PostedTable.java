/*
 * Records names in a SQLite table together with the time each was added, using the same
 * lock-and-cache pattern as the other tables. addPosteds passes each name through resolveName
 * before storing it, and getPosteds passes stored names through cachedResolve when loading. Each
 * write clears cachedPosteds so the next read reloads.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class PostedTable extends BaseTable {
	@Override public String getDbName() { return "Posteds"; }
	@Override public String getTableNames() { return "posteds"; }
	/**
	 * True only for the name column, whatever the table name.
	 */
	@Override public Boolean isColumnDumped(String tableName, String columnName) { return columnName.equals("name"); }

	public PostedTable(AppManager helperIn, TableContext dbHelperIn) {
		super(helperIn, dbHelperIn);
	}

	@Override public void onCreate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS posteds");
		db.execSQL("CREATE TABLE posteds(id INTEGER PRIMARY KEY, name TEXT, time INTEGER)");

		Logger.info("DB Created posteds");
	
		cachedPosteds = null;
	}

	@Override public void onUpgrade(SQLiteDatabase db, int oldVersion) {
		switch(oldVersion) {
			// Upgrading from version 103 recreates the table, losing all stored rows.
			case 103:
				onCreate(db);
				break;
		}
	}

	private ArrayList<Posted> cachedPosteds = null;
	
	public Posted newPosted() { return new Posted(this); }

	/**
	 * Returns a shallow copy of the cache, or an empty list if the lock can't be taken.
	 */
	public ArrayList<Posted> getPosteds() {
		try {
			if(!LockManager.acquire(LockKind.DATABASE))
				return new ArrayList<Posted>();

			if(cachedPosteds != null)
				return (ArrayList<Posted>)cachedPosteds.clone();
	
			Boolean failed = false;
		
			try {
				cachedPosteds = new ArrayList<Posted>();

				trace("getPosteds");
				setCursor(getWritableDb().rawQuery("SELECT id,name,time FROM posteds", null));
				if(getCursor() != null) {
					if(getCursor().moveToFirst()) {
						do {
							Posted i = newPosted();
							i.rowId = getCursor().getLong(0);
							// Stored names go through cachedResolve before reaching callers.
							i.name = cachedResolve(getCursor().getString(1));
							i.time = getCursor().getLong(2);
							cachedPosteds.add(i);
						} while(getCursor().moveToNext());
					}
					closeCursor();
				}
			} catch (Exception ex1) {
				failed = logError(ex1);
			} finally {
				endTransaction2();
			}
	
			if(failed)
				dbHelper.recreateTable(getDbName());
	
			// return cached items
			if(cachedPosteds == null)
				return new ArrayList<Posted>();
			return (ArrayList<Posted>)cachedPosteds.clone();
		} finally {
			LockManager.release(LockKind.DATABASE);
		}
	}

	/**
	 * Empty strings are skipped. Each name is resolved, any row with that resolved name is
	 * deleted, and a new row with the current clock value divided by 1000 is inserted. Repeating a
	 * name therefore refreshes its time instead of adding a second row.
	 */
	public void addPosteds(ArrayList<String> postedList) {
		try {
			LockManager.acquire(LockKind.DATABASE);

			try {
				execSql("addPosteds");

				for(String item : postedList) {
					if(item.length() > 0) {
						item = resolveName(item);

						getReadableDb().delete("posteds", "name=?", new String[] { item });
			
						ContentValues values = new ContentValues();
						values.put("name", item);
						values.put("time", Clock.getCurrentTime() / 1000);
			
						getReadableDb().insert("posteds", null, values);
					}
				}
			
				cachedPosteds = null;
			} catch (Exception ex) {
				logError(ex);
			} finally {
				beginTransaction2();
			}
		} finally {
			LockManager.release(LockKind.DATABASE);
		}

		// Logs the count after the lock is released; getPosteds reloads because the cache was just
		// cleared.
		Logger.info("DB Added posteds, count " + FormatUtil.intToString(getPosteds().size()));
	}
}
