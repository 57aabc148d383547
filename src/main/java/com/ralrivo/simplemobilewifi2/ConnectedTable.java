package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ConnectedTable extends BaseTable {
	private ArrayList<ConnectedEntry> cache = null;

	public ConnectedTable(AppManager manager, TableContext dhelper) {
		super(manager, dhelper);
	}

	@Override
	public String getDbName() {
		return "Connecteds";
	}

	@Override
	public String getTableNames() {
		return "connecteds";
	}

	@Override
	public Boolean isColumnDumped(String tableName, String columnName) {
		if (columnName.equals("ssid")) return true;
		return false;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS connecteds");
		db.execSQL("CREATE TABLE connecteds(id INTEGER PRIMARY KEY, ssid TEXT, time INTEGER)");
		Logger.log("DB Created connecteds");
		cache = null;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int version) {
		if (version == 91) onCreate(db);
		else if (version == 96) {
			try {
				dbHelper.encryptColumns(db, "connecteds", new String[] { "ssid" });
			} catch (Exception ex) {
				Logger.error(ex);
				onCreate(db);
			}
		}
	}
	
	public ConnectedEntry newEntry() {
		return new ConnectedEntry(this);
	}
	
	public ArrayList<ConnectedEntry> loadAll() {
		try {
			if (!LockManager.acquire(LockKind.DATABASE)) return new ArrayList<ConnectedEntry>();
			ArrayList<ConnectedEntry> entries = cache;
			if (entries != null) return (ArrayList<ConnectedEntry>)entries.clone();
			Boolean failed = false;
			try {
				entries = new ArrayList<ConnectedEntry>();
				cache = entries;
				trace("getConnecteds");
				setCursor(getWritableDb().rawQuery("SELECT id,ssid,time FROM connecteds", null));
				if (getCursor() != null) {
					if (getCursor().moveToFirst()) {
						do {
							ConnectedEntry entry = newEntry();
							entry.id = getCursor().getLong(0);
							entry.ssid = cachedResolve(getCursor().getString(1));
							entry.time = getCursor().getLong(2);
							entries.add(entry);
						}
						while (getCursor().moveToNext());
					}
					closeCursor();
				}
			}
			catch (Exception ex) {
				failed = logError(ex);
			}
			finally {
				endTransaction2();
			}
			if (failed) dbHelper.recreateTable(getDbName());
			if (cache == null) return new ArrayList<ConnectedEntry>();
			return (ArrayList<ConnectedEntry>)entries.clone();
		}
		finally {
			LockManager.release(LockKind.DATABASE);
		}
	}
	
	public void addSsid(String ssid) {
		try {
			LockManager.acquire(LockKind.DATABASE);
			if (ssid.length() > 0 && !containsSsid(ssid)) {
				try {
					execSql("addConnected"); 
					ContentValues values = new ContentValues();
					values.put("ssid", resolveName(ssid));
					values.put("time", Clock.getCurrentTime() / 1000);
					getReadableDb().insert("connecteds", null, values);
					cache = null;
				}
				catch (Exception ex) {
					logError(ex);
				}
				finally { 
					beginTransaction2();
				} 
			}
		}
		finally {
			LockManager.release(LockKind.DATABASE);
		}
		Logger.log("DB Added connected, count " + FormatUtil.intToString(loadAll().size()));
	}
	
	public Boolean containsSsid(String ssid) {
		return isRecentlySeen(ssid, (long)0);
	}

	public Boolean isRecentlySeen(String ssid, Long maxAge) {
		try {
			for (ConnectedEntry entry : loadAll()) {
				if (entry.ssid.equalsIgnoreCase(ssid)) {
					if (maxAge == 0) return true;
					if ((Clock.getCurrentTime() - (entry.time * 1000)) < maxAge) return true;
				}
			}
		}
		catch (Exception ex) {
			logError(ex);
		}
		return false;
	}
	
	public void removeSsid(String ssid) {
		try {
			for (ConnectedEntry entry : loadAll()) {
				if (entry.ssid.equalsIgnoreCase(ssid)) removeById(entry.id);
			}
		}
		catch (Exception ex) {
			logError(ex);
		}
	}
	
	public void removeAll() {
		try {
			LockManager.acquire(LockKind.DATABASE);
			try {
				execSql("removeConnecteds"); 
				onCreate(getReadableDb());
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
	
	public void removeById(Long id) {
		int rows = 0;
		try {
			LockManager.acquire(LockKind.DATABASE);
			try {
				execSql("removeConnected"); 
				rows = getReadableDb().delete("connecteds", "id=?", new String[] { FormatUtil.longToString(id) });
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
		if (rows > 0) Logger.log("DB Removed connected, id " + id);
	}
	
	public String describe(ArrayList<ConnectedEntry> cacheHandle) {
		String entries = " ";
		if (cacheHandle != null) {
			for (ConnectedEntry entry : cacheHandle) {
				try { entries = entries + (entries.length() > 0 ? "\r\n" : "") + "    CONNECTED: " + entry.ssid + ";" + entry.time.toString(); }
				catch (Exception ex) {}
			}
		}
		else entries = "null";
		return entries;
	}
}
