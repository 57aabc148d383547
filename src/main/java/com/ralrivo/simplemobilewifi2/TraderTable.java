/*
 * Keeps the traders table in SQLite together with an in-memory list of Trader rows that mirrors
 * it. getTraders fills that cache from one full query and hands out shallow copies; getTrader
 * searches the cache by tag and queries the table only when no cache could be built. Each write
 * method (addTraders, addTrader, removeTrader, clearTraders, removeTradersOlderThan) runs under
 * the DATABASE lock and sets the cache to null, so the next read reloads it. handleJson turns a
 * server reply into Trader objects and passes them to addTraders, which replaces rows by tag.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TraderTable extends BaseTable implements JsonCallback {
	/**
	 * Rows from the last full read; null means stale. Writers reset it to null, and getTraders
	 * rebuilds it.
	 */
	private ArrayList cache = null;
	public TraderTable(AppManager manager, TableContext helper){
		super(manager, helper); }
	@Override
	public String getDbName(){ return "Traders"; }
	@Override
	public String getTableNames(){ return "traders"; }
	@Override
	public Boolean isColumnDumped(String tableName, String columnName){
		// Names the two columns whose values go through resolveName on write; the version-96
		// upgrade runs encryptColumns on the same two.
		return columnName.equals("presharedkey") || columnName.equals("captive"); }
	/**
	 * Drops and recreates the table, so every row is lost; clearTraders and a failed version-96
	 * upgrade rely on this. latitude and longitude are INTEGER columns holding the value times one
	 * million. Nulling the cache stops readers from serving rows of the dropped table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS traders");
		db.execSQL("CREATE TABLE traders(id INTEGER PRIMARY KEY, name TEXT, tag TEXT, iconUrl TEXT, iconrgb INTEGER, termsUrl TEXT, notification TEXT, captive TEXT, bssid TEXT, ssid TEXT, presharedkey TEXT, security TEXT, latitude INTEGER, longitude INTEGER, range INTEGER, rssi INTEGER, disrssi INTEGER, disencoding INTEGER, dislatency INTEGER, disloss INTEGER, disthroughput INTEGER, disuploadthroughput INTEGER, disnointernet INTEGER, blastrikefailed INTEGER, blastrikenotapproved INTEGER, blastrikeshort INTEGER, blanointernet INTEGER, blaslowinternet INTEGER, blapoorconnection INTEGER, blainterventionlong INTEGER, blainterventionshort INTEGER, blacaptivebssid INTEGER, blacaptivessid INTEGER, blainvalidssl INTEGER, complex INTEGER, time INTEGER, updated INTEGER, objectid INTEGER)");
		Logger.debug("DB Created traders");
		this.cache = null;
	}
	/**
	 * Each branch matches one exact old version and adds only the columns of that step; any other
	 * oldVersion leaves the table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion) {
		if (oldVersion == 86){
			db.execSQL("ALTER TABLE traders ADD disrssi INTEGER");
			db.execSQL("ALTER TABLE traders ADD disencoding INTEGER");
			db.execSQL("ALTER TABLE traders ADD disthroughput INTEGER");
			db.execSQL("ALTER TABLE traders ADD disnointernet INTEGER");
			Logger.debug("DB Altered traders"); }
		else if (oldVersion == 96){
			// If encrypting the two columns fails, onCreate drops and rebuilds the table empty,
			// discarding its rows.
			try{ this.dbHelper.encryptColumns(db, "traders", new String[]{"presharedkey", "captive"}); }
			catch (Exception e){ Logger.error(e); this.onCreate(db); } }
		else if (oldVersion == 98){
			db.execSQL("ALTER TABLE traders ADD objectid INTEGER");
			Logger.debug("DB Altered traders"); }
		else if (oldVersion == 99){
			db.execSQL("ALTER TABLE traders ADD dislatency INTEGER");
			db.execSQL("ALTER TABLE traders ADD disloss INTEGER");
			Logger.debug("DB Altered traders"); }
		else if (oldVersion == 100){
			db.execSQL("ALTER TABLE traders ADD disuploadthroughput INTEGER");
			Logger.debug("DB Altered traders"); }
		else if (oldVersion == 106){
			db.execSQL("ALTER TABLE traders ADD blastrikefailed INTEGER");
			db.execSQL("ALTER TABLE traders ADD blastrikenotapproved INTEGER");
			db.execSQL("ALTER TABLE traders ADD blastrikeshort INTEGER");
			db.execSQL("ALTER TABLE traders ADD blanointernet INTEGER");
			db.execSQL("ALTER TABLE traders ADD blaslowinternet INTEGER");
			db.execSQL("ALTER TABLE traders ADD blapoorconnection INTEGER");
			db.execSQL("ALTER TABLE traders ADD blainterventionlong INTEGER");
			db.execSQL("ALTER TABLE traders ADD blainterventionshort INTEGER");
			db.execSQL("ALTER TABLE traders ADD blacaptivebssid INTEGER");
			db.execSQL("ALTER TABLE traders ADD blacaptivessid INTEGER");
			db.execSQL("ALTER TABLE traders ADD blainvalidssl INTEGER");
			Logger.debug("DB Altered traders"); } }
	/**
	 * Each factory binds the new object to this table as its owner.
	 */
	public Trader newTrader(){ return(new Trader(this)); }
	public RssiStats newRssiStats(){ return(new RssiStats(this)); }
	public DisStats newDisStats(){ return(new DisStats(this)); }
	public BlaStats newBlaStats(){ return(new BlaStats(this)); }
	/**
	 * Returns a shallow copy of the cached list, loading it from the database on first use; the
	 * Trader objects are shared with the cache, so changing one changes what later calls see. If
	 * the lock cannot be taken, an empty list comes back and the cache is left as it was.
	 */
	public ArrayList getTraders(){
		try{ if(!LockManager.acquire(LockKind.DATABASE)) return(new ArrayList());
			ArrayList result = this.cache;
			if (result != null) return((ArrayList)result.clone());
			Boolean error = false;
			// The cache is assigned before the rows are read, so the list is filled in place.
			try{ result = this.cache = new ArrayList();
				this.trace("getTraders");
				// The column order here fixes the cursor indexes used below; complex sits at index
				// 8 although the CREATE statement puts it later, so adding a column means updating
				// both this list and the indexes.
				this.setCursor(this.getWritableDb().rawQuery("SELECT id,name,tag,iconUrl,iconrgb,termsUrl,notification,captive,complex,bssid,ssid,presharedkey,security,latitude,longitude,range,rssi,disrssi,disencoding,dislatency,disloss,disthroughput,disuploadthroughput,disnointernet,blastrikefailed,blastrikenotapproved,blastrikeshort,blanointernet,blaslowinternet,blapoorconnection,blainterventionlong,blainterventionshort,blacaptivebssid,blacaptivessid,blainvalidssl,time,updated,objectid FROM traders", null));
				// do/while(false) lets a null cursor break out before any row is read.
				do{ if (this.getCursor() == null) break;
					if (this.getCursor().moveToFirst()) do{ Trader item = this.newTrader();
						item.rowId = this.getCursor().getLong(0);
						item.name = this.getCursor().getString(1);
						item.tag = this.getCursor().getString(2);
						item.iconUrl = this.getCursor().getString(3);
						item.iconRgb = this.getCursor().getInt(4);
						item.termsUrl = this.getCursor().getString(5);
						item.notification = this.getCursor().getString(6);
						item.captive = this.getCursor().getString(7);
						item.complex = this.getCursor().getInt(8);
						item.bssid = this.getCursor().getString(9);
						item.ssid = this.getCursor().getString(10);
						item.presharedKey = this.getCursor().getString(11);
						item.security = this.getCursor().getString(12);
						// Coordinates are stored as whole millionths, so 51500000 reads back as
						// 51.5.
						item.latitude = this.getCursor().getLong(13) / 1E06;
						item.longitude = this.getCursor().getLong(14) / 1E06;
						item.range = this.getCursor().getLong(15);
						item.rssi.rssi = this.getCursor().getInt(16);
						item.disStats.disRssi = this.getCursor().getInt(17);
						item.disStats.disEncoding = this.getCursor().getInt(18);
						item.disStats.disLatency = this.getCursor().getInt(19);
						item.disStats.disLoss = this.getCursor().getInt(20);
						item.disStats.disThroughput = this.getCursor().getLong(21);
						item.disStats.disUploadThroughput = this.getCursor().getLong(22);
						// disnointernet is tri-state: 2 reads as null (unknown), 1 as true and any
						// other value as false.
						item.disStats.disNoInternet = this.getCursor().getInt(23) == 2 ? null : this.getCursor().getInt(23) == 1;
						item.blaStats.failedAssociation = this.getCursor().getLong(24);
						item.blaStats.notApproved = this.getCursor().getLong(25);
						item.blaStats.shortConnection = this.getCursor().getLong(26);
						item.blaStats.noInternet = this.getCursor().getLong(27);
						item.blaStats.slowInternet = this.getCursor().getLong(28);
						item.blaStats.poorConnection = this.getCursor().getLong(29);
						item.blaStats.interventionLong = this.getCursor().getLong(30);
						item.blaStats.interventionShort = this.getCursor().getLong(31);
						item.blaStats.captiveBssid = this.getCursor().getLong(32);
						item.blaStats.captiveSsid = this.getCursor().getLong(33);
						item.blaStats.invalidSslCert = this.getCursor().getLong(34);
						item.time = this.getCursor().getLong(35);
						item.updated = this.getCursor().getLong(36);
						item.objectId = this.getCursor().getLong(37);
						result.add(item); } while (this.getCursor().moveToNext());
					this.closeCursor(); } while (false); } catch (Exception e){ error = this.logError(e); } finally{ this.endTransaction2(); }
			// A failed read makes the helper recreate the table by its name.
			if (error) this.dbHelper.recreateTable(this.getDbName());
			// onCreate clears the cache, so if it is null by now an empty list is returned instead
			// of the rows just read.
			if (this.cache == null) return(new ArrayList());
			return((ArrayList)result.clone()); }
		finally{ LockManager.release(LockKind.DATABASE); } }
	/**
	 * Finds a trader by tag, ignoring case, and loads the cache first. When a cache exists, the
	 * very Trader object held in it is returned rather than a copy, and null is returned when no
	 * tag matches.
	 */
	public Trader getTrader(String tag){
		try{ Trader result = null;
			LockManager.acquire(LockKind.DATABASE);
			if (this.cache == null) this.getTraders();
			// the cached list is authoritative when it is available
			if (this.cache != null){ for (Object item1 : this.cache){ result = (Trader)item1;
					if (result.tag.equalsIgnoreCase(tag)) return(result); }
				return(null); }
			// Reached only when the cache is still null, as when getTraders returned early without
			// building it. NOCASE collation matches the equalsIgnoreCase test used on the cache.
			try{ this.trace("getTrader");
				this.setCursor(this.getWritableDb().query("traders", new String[]{ "id", "name", "tag", "iconUrl", "iconrgb", "termsUrl", "notification", "captive", "complex", "bssid", "ssid", "presharedkey", "security", "latitude", "longitude", "range", "rssi", "disrssi", "disencoding", "dislatency", "disloss", "disthroughput", "disuploadthroughput", "disnointernet", "blastrikefailed", "blastrikenotapproved", "blastrikeshort", "blanointernet", "blaslowinternet", "blapoorconnection", "blainterventionlong", "blainterventionshort", "blacaptivebssid", "blacaptivessid", "blainvalidssl", "time", "updated", "objectid" }, "tag=? COLLATE NOCASE", new String[]{ tag }, null, null, null, null));
				if (this.getCursor() != null){
					// Only the first matching row is used; the indexes follow the same column list
					// as getTraders.
					if (this.getCursor().moveToFirst()){
						Trader item = result = this.newTrader();
						item.rowId = this.getCursor().getLong(0);
						item.name = this.getCursor().getString(1);
						item.tag = this.getCursor().getString(2);
						item.iconUrl = this.getCursor().getString(3);
						item.iconRgb = this.getCursor().getInt(4);
						item.termsUrl = this.getCursor().getString(5);
						item.notification = this.getCursor().getString(6);
						item.captive = this.getCursor().getString(7);
						item.complex = this.getCursor().getInt(8);
						item.bssid = this.getCursor().getString(9);
						item.ssid = this.getCursor().getString(10);
						item.presharedKey = this.getCursor().getString(11);
						item.security = this.getCursor().getString(12);
						item.latitude = this.getCursor().getLong(13) / 1E06;
						item.longitude = this.getCursor().getLong(14) / 1E06;
						item.range = this.getCursor().getLong(15);
						item.rssi.rssi = this.getCursor().getInt(16);
						item.disStats.disRssi = this.getCursor().getInt(17);
						item.disStats.disEncoding = this.getCursor().getInt(18);
						item.disStats.disLatency = this.getCursor().getInt(19);
						item.disStats.disLoss = this.getCursor().getInt(20);
						item.disStats.disThroughput = this.getCursor().getLong(21);
						item.disStats.disUploadThroughput = this.getCursor().getLong(22);
						item.disStats.disNoInternet = this.getCursor().getInt(23) == 2 ? null : this.getCursor().getInt(23) == 1;
						item.blaStats.failedAssociation = this.getCursor().getLong(24);
						item.blaStats.notApproved = this.getCursor().getLong(25);
						item.blaStats.shortConnection = this.getCursor().getLong(26);
						item.blaStats.noInternet = this.getCursor().getLong(27);
						item.blaStats.slowInternet = this.getCursor().getLong(28);
						item.blaStats.poorConnection = this.getCursor().getLong(29);
						item.blaStats.interventionLong = this.getCursor().getLong(30);
						item.blaStats.interventionShort = this.getCursor().getLong(31);
						item.blaStats.captiveBssid = this.getCursor().getLong(32);
						item.blaStats.captiveSsid = this.getCursor().getLong(33);
						item.blaStats.invalidSslCert = this.getCursor().getLong(34);
						item.time = this.getCursor().getLong(35);
						item.updated = this.getCursor().getLong(36);
						item.objectId = this.getCursor().getLong(37); }
					this.closeCursor(); } } catch (Exception e){ this.logError(e); } finally{ this.endTransaction2(); }
			// null when no row matched or the query failed.
			return(result); }
		finally{ LockManager.release(LockKind.DATABASE); } }
	/**
	 * Scans every updated value and keeps the largest: rows holding 100, 250 and 180 give 250. An
	 * empty table or a failed query gives 0.
	 */
	public Long getMostRecentUpdate(){
		try{ Long result = 0L;
			LockManager.acquire(LockKind.DATABASE);
			try{ this.trace("getMostRecentTrader");
				this.setCursor(this.getWritableDb().rawQuery("SELECT updated FROM traders", null));
				do{ if (this.getCursor() == null) break;
					if (this.getCursor().moveToFirst()) do{ result = Math.max(result.longValue(), this.getCursor().getLong(0)); } while (this.getCursor().moveToNext());
					this.closeCursor(); } while (false); } catch (Exception e){ this.logError(e); } finally{ this.endTransaction2(); }
			return(result); }
		finally{ LockManager.release(LockKind.DATABASE); } }
	/**
	 * Replaces rows in one transaction. A first pass deletes rows whose tag matches any entry, and
	 * a second pass inserts all the entries. Keeping the passes apart stops a later delete from
	 * removing a row inserted earlier in the same batch. Entries with an empty tag are skipped in
	 * both passes.
	 */
	public void addTraders(ArrayList traders){
		try{ LockManager.acquire(LockKind.DATABASE);
			try{ this.execSql("addTraders");
				this.getReadableDb().beginTransaction();
				// replace existing rows with the same tag
				for (Object item1 : traders){ Trader trader = (Trader)item1;
					if (trader.tag.length() <= 0) continue;
					this.getReadableDb().delete("traders", "tag=? COLLATE NOCASE", new String[]{ trader.tag }); }
				for (Object item2 : traders){ Trader trader = (Trader)item2;
					if (trader.tag.length() <= 0) continue;
					ContentValues values = new ContentValues();
					values.put("name", trader.name);
					values.put("tag", trader.tag);
					values.put("iconUrl", trader.iconUrl);
					values.put("iconrgb", trader.iconRgb);
					values.put("termsUrl", trader.termsUrl);
					values.put("notification", trader.notification);
					values.put("captive", this.resolveName(trader.captive));
					values.put("complex", trader.complex);
					values.put("bssid", trader.bssid);
					values.put("ssid", trader.ssid);
					values.put("presharedkey", this.resolveName(trader.presharedKey));
					values.put("security", trader.security);
					// Rounds to whole millionths by adding 0.5 before truncating: 51.5000004
					// becomes 51500000.9, which stores 51500000.
					values.put("latitude", FormatUtil.toPrimitiveDouble(1E+6 * trader.latitude.doubleValue() + 0.5).longValue());
					values.put("longitude", FormatUtil.toPrimitiveDouble(1E+6 * trader.longitude.doubleValue() + 0.5).longValue());
					values.put("range", trader.range);
					values.put("rssi", trader.rssi.rssi);
					values.put("disrssi", trader.disStats.disRssi);
					values.put("disencoding", trader.disStats.disEncoding);
					values.put("dislatency", trader.disStats.disLatency);
					values.put("disloss", trader.disStats.disLoss);
					values.put("disthroughput", trader.disStats.disThroughput);
					values.put("disuploadthroughput", trader.disStats.disUploadThroughput);
					// Inverse of the read mapping: null stores 2, true stores 1 and false stores
					// 0.
					values.put("disnointernet", trader.disStats.disNoInternet == null ? 2 : trader.disStats.disNoInternet.booleanValue() ? 1 : 0);
					values.put("blastrikefailed", trader.blaStats.failedAssociation);
					values.put("blastrikenotapproved", trader.blaStats.notApproved);
					values.put("blastrikeshort", trader.blaStats.shortConnection);
					values.put("blanointernet", trader.blaStats.noInternet);
					values.put("blaslowinternet", trader.blaStats.slowInternet);
					values.put("blapoorconnection", trader.blaStats.poorConnection);
					values.put("blainterventionlong", trader.blaStats.interventionLong);
					values.put("blainterventionshort", trader.blaStats.interventionShort);
					values.put("blacaptivebssid", trader.blaStats.captiveBssid);
					values.put("blacaptivessid", trader.blaStats.captiveSsid);
					values.put("blainvalidssl", trader.blaStats.invalidSslCert);
					// time is the local write time in seconds and is what removeTradersOlderThan
					// ages rows by; the server's stamp goes to updated.
					values.put("time", Clock.getCurrentTime() / 1000);
					values.put("updated", trader.updated);
					values.put("objectid", trader.objectId);
					this.getReadableDb().insert("traders", null, values); }
				// Success is marked only after every insert, so an exception rolls the whole batch
				// back when endTransaction runs in the finally block.
				this.getReadableDb().setTransactionSuccessful(); } catch (Exception e){ this.logError(e); } finally{ try{ if (this.getReadableDb() != null && this.getReadableDb().inTransaction()) this.getReadableDb().endTransaction(); } catch (Exception ex){ }
					// The cache is dropped whether or not the write succeeded.
					this.cache = null;
					this.beginTransaction2(); } }
		finally{ LockManager.release(LockKind.DATABASE); }
		// Runs after the lock is released; both getTraders calls reload from the table, so the log
		// shows what was actually stored.
		Logger.debug("DB Added traders, count " + FormatUtil.intToString(Integer.valueOf(this.getTraders().size())) + ": " + this.describeTraders(this.getTraders(), true)); }
	/**
	 * Same as the longer overload, with an empty preshared key.
	 */
	public void addTrader(String name, String tag, String iconUrl, Integer iconRgb, String termsUrl, String notification, String captive, Integer complex, String ssid, String bssid, Long objectId, Long updated){ this.addTrader(name, tag, iconUrl, iconRgb, termsUrl, notification, captive, complex, ssid, bssid, "", objectId, updated); }
	/**
	 * Replaces any trader with the same tag by one whose statistics are all zero and whose
	 * disnointernet is 2 (unknown); an empty tag adds nothing. removeTrader takes and releases the
	 * lock on its own before the insert takes it again.
	 */
	public void addTrader(String name, String tag, String iconUrl, Integer iconRgb, String termsUrl, String notification, String captive, Integer complex, String ssid, String bssid, String presharedKey, Long objectId, Long updated){
		if (tag.length() == 0) return;
		this.removeTrader(tag);
		try{ LockManager.acquire(LockKind.DATABASE);
			try{ this.execSql("addTrader");
				ContentValues values = new ContentValues();
				values.put("name", name);
				values.put("tag", tag);
				values.put("iconUrl", iconUrl);
				values.put("iconrgb", iconRgb);
				values.put("termsUrl", termsUrl);
				values.put("notification", notification);
				values.put("captive", this.resolveName(captive));
				values.put("complex", complex);
				values.put("bssid", bssid);
				values.put("ssid", ssid);
				values.put("presharedkey", this.resolveName(presharedKey));
				values.put("security", "");
				// Coordinates and range start at 0.
				values.put("latitude", 0D);
				values.put("longitude", 0D);
				values.put("range", 0L);
				values.put("rssi", 0);
				values.put("disrssi", 0);
				values.put("disencoding", 0);
				values.put("dislatency", 0);
				values.put("disloss", 0);
				values.put("disthroughput", 0);
				values.put("disuploadthroughput", 0);
				values.put("disnointernet", 2);
				values.put("blastrikefailed", 0L);
				values.put("blastrikenotapproved", 0L);
				values.put("blastrikeshort", 0L);
				values.put("blanointernet", 0L);
				values.put("blaslowinternet", 0L);
				values.put("blapoorconnection", 0L);
				values.put("blainterventionlong", 0L);
				values.put("blainterventionshort", 0L);
				values.put("blacaptivebssid", 0L);
				values.put("blacaptivessid", 0L);
				values.put("blainvalidssl", 0L);
				values.put("time", Clock.getCurrentTime() / 1000);
				values.put("updated", updated);
				values.put("objectid", objectId);
				this.getReadableDb().insert("traders", null, values);
				this.cache = null; } catch (Exception e){ this.logError(e); } finally{ this.beginTransaction2(); } }
		finally{ LockManager.release(LockKind.DATABASE); }
		// After a successful insert the cache is null, so the count comes from a fresh read of the
		// table.
		Logger.debug("DB Added trader, count " + FormatUtil.intToString(Integer.valueOf(this.getTraders().size()))); }
	/**
	 * Empties the table by dropping and recreating it through onCreate.
	 */
	public void clearTraders(){
		try{ LockManager.acquire(LockKind.DATABASE);
			try{ this.execSql("removeTraders");
				this.onCreate(this.getReadableDb());
				this.cache = null; } catch (Exception e){ this.logError(e); } finally{ this.beginTransaction2(); } }
		finally{ LockManager.release(LockKind.DATABASE); } }
	/**
	 * Deletes every row whose tag matches, ignoring case, and logs only when at least one row was
	 * removed.
	 */
	public void removeTrader(String tag){
		int count;
		try{ LockManager.acquire(LockKind.DATABASE);
			count = 0;
			try{ this.execSql("removeTrader");
				count = this.getReadableDb().delete("traders", "tag=? COLLATE NOCASE", new String[]{ tag });
				this.cache = null; } catch (Exception e){ this.logError(e); } finally{ this.beginTransaction2(); } }
		finally{ LockManager.release(LockKind.DATABASE); }
		if (count > 0) Logger.debug("DB Removed trader, " + tag); }
	/**
	 * Deletes traders whose time is older than ageDays but keeps any whose tag equals the extra or
	 * notes of a preapproved entry.
	 */
	public void removeTradersOlderThan(Long ageDays){
		// The cutoff is in seconds to match the time column. One day is 60000*60*24 = 86,400,000
		// ms, so ageDays 7 moves the cutoff back 604,800,000 ms before the division by 1000.
		Long age = (Clock.getCurrentTime() - 60000 * 60 * 24 * ageDays) / 1000;
		// Read before the DATABASE lock is taken.
		LinkedHashMap sites = this.dbHelper.getPingTable().getPreapproveds();
		int count;
		try{ LockManager.acquire(LockKind.DATABASE);
			count = 0;
			try{ this.execSql("removeTradersByAge");
				this.getReadableDb().beginTransaction();
				// Only id and tag are needed; the cutoff goes into the where clause as a plain
				// number.
				this.setCursor(this.getReadableDb().query("traders", new String[]{ "id", "tag" }, "time<" + age.toString(), null, null, null, null, null));
				if (this.getCursor() != null){
					// traders still referenced by a stored entry are kept
					if (this.getCursor().moveToFirst()) do{ String siteUrl = this.getCursor().getString(1);
						// An exact, case-sensitive match on either field empties siteUrl, which
						// marks the row as kept.
						if (siteUrl.length() > 0) for (Object pi : sites.values()) if (((ConnectionInfo)pi).extra.equals(siteUrl) || ((ConnectionInfo)pi).notes.equals(siteUrl)){ siteUrl = ""; break; }
						// Rows with an empty tag are never deleted here. Deletes go by id while
						// the cursor is still open, all inside one transaction.
						if (siteUrl.length() > 0) count += this.getReadableDb().delete("traders", "id=?", new String[]{ FormatUtil.longToString(Long.valueOf(this.getCursor().getLong(0))) }); } while (this.getCursor().moveToNext());
					this.closeCursor(); }
				// An exception skips setTransactionSuccessful, so the deletes are rolled back,
				// although count already includes them.
				this.getReadableDb().setTransactionSuccessful(); } catch (Exception e){ this.logError(e); } finally{ try{ if (this.getReadableDb() != null && this.getReadableDb().inTransaction()) this.getReadableDb().endTransaction(); } catch (Exception ex){ }
					this.cache = null;
					this.beginTransaction2(); } }
		finally{ LockManager.release(LockKind.DATABASE); }
		// age is scaled back to milliseconds for formatting.
		Logger.debug("DB Removed " + FormatUtil.intToString(Integer.valueOf(count)) + " traders by age older than " + FormatUtil.formatDateTime(Long.valueOf(age * 1000))); }
	/**
	 * The short form joins names with "; ". The long form starts from a single space, so even the
	 * first entry gets a leading \r\n, giving one TRADER line per trader with the captive value
	 * masked; an iconRgb of -1 prints as #ffffffff. A trader whose fields throw is left out, and a
	 * null list gives "null".
	 */
	public String describeTraders(ArrayList traders, Boolean shortForm){ String result = shortForm ? "" : " ";
		if (traders != null) for (Object item : traders){ Trader trader = (Trader)item;
			try{ if (shortForm) result = result + (result.length() > 0 ? "; " : "") + trader.name;
				else result = result + (result.length() > 0 ? "\r\n" : "") + "    TRADER: " + trader.name + ";" + trader.tag + ";" + trader.ssid + ";" + trader.iconUrl + ";#" + Integer.toHexString(trader.iconRgb) + ";" + trader.notification + ";" + Logger.maskSecret(this.cachedResolve(trader.captive)) + ";" + trader.time.toString(); } catch (Exception e){ }  }
		else result = "null";
		return(result); }
	// stores the traders of a server reply: tra[{nam, tag, ico, rgb, trm, not, cap, cpx, sid, bid, key, lat, lng, ran, oid, zul}]
	public void handleJson(AppManager context, JSONObject json) throws JSONException {
		ArrayList traders = new ArrayList();
		JSONArray list = json.optJSONArray("tra");
		for (int i = 0; list != null && i < list.length(); i++){ JSONObject t = list.getJSONObject(i); Trader trader = this.newTrader();
			trader.name = t.optString("nam", ""); trader.tag = t.optString("tag", ""); trader.iconUrl = t.optString("ico", ""); trader.iconRgb = t.optInt("rgb", -1);
			trader.termsUrl = t.optString("trm", ""); trader.notification = t.optString("not", ""); trader.captive = t.optString("cap", ""); trader.complex = t.optInt("cpx", 1);
			trader.ssid = t.optString("sid", ""); trader.bssid = t.optString("bid", ""); trader.presharedKey = t.optString("key", "");
			trader.latitude = t.optDouble("lat", 0d); trader.longitude = t.optDouble("lng", 0d); trader.range = t.optLong("ran", 0L); trader.objectId = t.optLong("oid", 0L); trader.updated = t.optLong("zul", 0L);
			traders.add(trader); }
		if (traders.size() > 0) this.addTraders(traders); } }
