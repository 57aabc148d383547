package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CaptiveInputTable extends BaseTable {
	private ArrayList<CaptiveInputEntry> cache = null;

	public CaptiveInputTable(AppManager manager, TableContext dhelper) {
		super(manager, dhelper);
	}

	@Override
	public String getDbName() {
		return "CaptiveInputs";
	}

	@Override
	public String getTableNames() {
		return "captiveinputs";
	}

	@Override
	public Boolean isColumnDumped(String tableName, String columnName) {
		if (columnName.equals("value")) return true;
		return false;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS captiveinputs");
		db.execSQL("CREATE TABLE captiveinputs(id INTEGER PRIMARY KEY, ssid TEXT, priority INTEGER, type TEXT, name TEXT, value TEXT, populated INTEGER)");
		Logger.log("DB Created captiveinputs");
		cache = null;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int version) {
	}
	
	public CaptiveInputEntry newEntry() {
		return new CaptiveInputEntry(this);
	}
	
	public ArrayList<CaptiveInputEntry> loadAll() {
		try {
			if (!LockManager.acquire(LockKind.DATABASE)) return new ArrayList<CaptiveInputEntry>();
			ArrayList<CaptiveInputEntry> entries = cache;
			if (entries != null) return (ArrayList<CaptiveInputEntry>)entries.clone();
			Boolean failed = false;
			try {
				entries = new ArrayList<CaptiveInputEntry>();
				cache = entries;
				trace("getCaptiveInputs");
				setCursor(getWritableDb().rawQuery("SELECT id,ssid,priority,type,name,value,populated FROM captiveinputs ORDER BY ssid ASC, priority ASC", null));
				if (getCursor() != null) {
					if (getCursor().moveToFirst()) {
						do {
							CaptiveInputEntry entry = newEntry();
							entry.id = getCursor().getLong(0);
							entry.ssid = getCursor().getString(1);
							entry.priority = getCursor().getInt(2);
							entry.type = getCursor().getString(3);
							entry.name = getCursor().getString(4);
							entry.value = getCursor().getString(5);
							entry.populated = getCursor().getInt(6) == 1;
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
			if (cache == null) return new ArrayList<CaptiveInputEntry>();
			return (ArrayList<CaptiveInputEntry>)entries.clone();
		}
		finally {
			LockManager.release(LockKind.DATABASE);
		}
	}
	
	public CaptiveInputEntry formatText(String ssid, String name) {
		try {
			LockManager.acquire(LockKind.DATABASE);
			try {
				loadAll();
				if (cache != null) {
					for (CaptiveInputEntry entry : cache) {
						if (entry.ssid.equalsIgnoreCase(ssid) && entry.name.equalsIgnoreCase(name)) return entry;
					}
				}
			}
			catch (Exception ex) {
				logError(ex);
			}
		}
		finally {
			LockManager.release(LockKind.DATABASE);
		}
		return null;
	}

	public void addInput(String ssid, Integer priority, String type, String name, String value, Boolean populated) {
		try {
			LockManager.acquire(LockKind.DATABASE);
			CaptiveInputEntry current = formatText(ssid, name);
			if (current != null) removeById(current.id);
			try {
				execSql("addCaptiveInput"); 
				ContentValues values = new ContentValues();
				values.put("ssid", ssid);
				values.put("priority", priority);
				values.put("type", type);
				values.put("name", name);
				values.put("value", resolveName(value));
				values.put("populated", populated ? 1 : 0);
				getReadableDb().insert("captiveinputs", null, values);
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
		Logger.log("DB Added captiveinput, count " + FormatUtil.intToString(loadAll().size()));
	}
	
	public void removeAll() {
		try {
			LockManager.acquire(LockKind.DATABASE);
			try {
				execSql("removeCaptiveInputs"); 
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
	
	public void removeById(Long id) {
		int rows = 0;
		try {
			LockManager.acquire(LockKind.DATABASE);
			try {
				execSql("removeCaptiveInput"); 
				rows = getReadableDb().delete("captiveinputs", "id=?", new String[] { FormatUtil.longToString(id) });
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
		if (rows > 0) Logger.log("DB Removed captiveinput, id " + id);
	}
	
	public String describe(ArrayList<CaptiveInputEntry> cacheHandle) {
		String entries = " ";
		if (cacheHandle != null) {
			for (CaptiveInputEntry entry : cacheHandle) {
				try { entries = entries + (entries.length() > 0 ? "\r\n" : "") + "    CAPTIVE INPUT: " + entry.ssid + ";" + entry.priority.toString() + ";" + entry.type + ";" + entry.name + ";" + Logger.mask(entry.value) + ";" + entry.populated.toString(); }
				catch (Exception ex) {}
			}
		}
		else entries = "null";
		return entries;
	}
}
