package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ConfidenceTable extends BaseTable {
	private ArrayList<ConfidenceEntry> cache = null;

	public ConfidenceTable(AppManager manager, TableContext dhelper) {
		super(manager, dhelper);
	}

	@Override
	public String getDbName() {
		return "Confidences";
	}

	@Override
	public String getTableNames() {
		return "confidences";
	}

	@Override
	public Boolean isColumnDumped(String tableName, String columnName) {
		if (columnName.equals("bssid") || columnName.equals("ssid") || columnName.equals("latitude") || columnName.equals("longitude")) return true;
		return false;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS confidences");
		db.execSQL("CREATE TABLE confidences(id INTEGER PRIMARY KEY, bssid TEXT, ssid TEXT, latitude INTEGER, longitude INTEGER, verified INTEGER, time INTEGER)");
		Logger.log("DB Created confidences");
		cache = null;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int version) {
		if (version == 95) onCreate(db);
		else if (version == 96) {
			try {
				dbHelper.encryptColumns(db, "confidences", new String[] { "bssid", "ssid" });
			} catch (Exception ex) {
				Logger.error(ex);
				onCreate(db);
			}
		}
	}
	
	public ConfidenceEntry newEntry() {
		return new ConfidenceEntry(this);
	}
	
	public ArrayList<ConfidenceEntry> loadAll() {
		try {
			if (!LockManager.acquire(LockKind.DATABASE)) return new ArrayList<ConfidenceEntry>();
			ArrayList<ConfidenceEntry> entries = cache;
			if (entries != null) return (ArrayList<ConfidenceEntry>)entries.clone();
			Boolean failed = false;
			try {
				entries = new ArrayList<ConfidenceEntry>();
				cache = entries;
				trace("getConfidences");
				setCursor(getWritableDb().rawQuery("SELECT id,bssid,ssid,latitude,longitude,verified,time FROM confidences", null));
				if (getCursor() != null) {
					if (getCursor().moveToFirst()) {
						do {
							ConfidenceEntry entry = newEntry();
							entry.id = getCursor().getLong(0);
							entry.bssid = cachedResolve(getCursor().getString(1));
							entry.ssid = cachedResolve(getCursor().getString(2));
							entry.latitude = (double)revertLong(getCursor().getLong(3)) / 1000000;
							entry.longitude = (double)revertLong(getCursor().getLong(4)) / 1000000;
							entry.verified = getCursor().getLong(5);
							entry.time = getCursor().getLong(6);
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
			if (cache == null) return new ArrayList<ConfidenceEntry>();
			return (ArrayList<ConfidenceEntry>)entries.clone();
		}
		finally {
			LockManager.release(LockKind.DATABASE);
		}
	}
	
	public ConfidenceEntry findNearby(String bssid, String ssid, Double latitude, Double longitude, Long distance) {
		try {
			LockManager.acquire(LockKind.DATABASE);
			if (cache == null) loadAll();
			if (cache != null) {
				ConfidenceEntry entry = null;
				if (bssid.length() > 0) {
					for (ConfidenceEntry cacheEntry : cache) {
						if (cacheEntry.bssid.equalsIgnoreCase(bssid) && cacheEntry.ssid.equalsIgnoreCase(ssid)) {
							entry = cacheEntry;
							break;
						}
					}
				}
				if (entry == null) {
					Long testLatitude = Long.MAX_VALUE, testLongitude = Long.MAX_VALUE;
					if (distance < 2) distance = (long)2;
					for (ConfidenceEntry cacheEntry : cache) {
						if ((bssid.length() == 0 || cacheEntry.bssid.length() == 0) && cacheEntry.ssid.equalsIgnoreCase(ssid)) {
							if (testLatitude == Long.MAX_VALUE) {
								testLatitude = FormatUtil.toPrimitiveDouble(0.5 + latitude * 1000000).longValue();
								testLongitude = FormatUtil.toPrimitiveDouble(0.5 + longitude * 1000000).longValue();
							}
							Long candidateLatitude = FormatUtil.toPrimitiveDouble(0.5 + cacheEntry.latitude * 1000000).longValue();
							Long candidateLongitude = FormatUtil.toPrimitiveDouble(0.5 + cacheEntry.longitude * 1000000).longValue();
							if ((candidateLatitude >= -2 && candidateLatitude <= 2 && candidateLongitude >= -2 && candidateLongitude <= 2) ||
								(candidateLatitude >= (testLatitude - distance) && candidateLatitude <= (testLatitude + distance) &&
							     candidateLongitude >= (testLongitude - distance) && candidateLongitude <= (testLongitude + distance))) {
								return cacheEntry;
							}
						}
					}
				}
				return entry;
			}
		}
		finally {
			LockManager.release(LockKind.DATABASE);
		}
		return null;
	}

	public void recordConfidence(String bssid, String ssid, Double latitude, Double longitude, Boolean isUserDeculption) {
		try {
			LockManager.acquire(LockKind.DATABASE);
			try {
				execSql("addConfidence"); 
				Long id = (long)-1;
				Long delta = (long)(isUserDeculption ? 1 : -1);
				setCursor(getWritableDb().query("confidences", new String[] { "id", "verified" }, "bssid=? COLLATE NOCASE and ssid=? COLLATE NOCASE", new String[] { resolveName(bssid), resolveName(ssid) }, null, null, null, null));
				if (getCursor() != null) {
					if (getCursor().moveToFirst()) {
						id = getCursor().getLong(0);
						delta = delta + getCursor().getLong(1);
					}
					closeCursor();
				}
				Long verified = Math.max(Math.min(delta, (long)5), (long)-5);
				ContentValues values = new ContentValues();
				values.put("latitude", convertLong(FormatUtil.toPrimitiveDouble(0.5 + latitude * 1000000).longValue()));
				values.put("longitude", convertLong(FormatUtil.toPrimitiveDouble(0.5 + longitude * 1000000).longValue()));
				values.put("verified", verified);
				values.put("time", Clock.getCurrentTime() / 1000);
				if (id >= 0) getReadableDb().update("confidences", values, "id=?", new String[] { FormatUtil.longToString(id) });
				else {
					values.put("bssid", resolveName(bssid));
					values.put("ssid", resolveName(ssid));
					getReadableDb().insert("confidences", null, values);
				}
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
		Logger.log("DB Added confidence, count " + FormatUtil.intToString(loadAll().size()));
	}
}
