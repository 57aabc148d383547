/*
 * Stores Wi-Fi scan results in the availables table of the Scans database and returns them as
 * ScanRow objects. getScans loads the rows into a private list on first use and returns copies
 * after that. addScans, removeAll, removeByIds and onCreate each set that list to null, so the
 * next read reloads from the database. Every public method runs under the DATABASE lock from
 * LockManager. Coordinates are stored as integers scaled by one million, and bssid and ssid pass
 * through resolveName before they are stored.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ScanTable extends BaseTable
{
	/**
	 * Holds the rows from the last getScans load, or null when they must be reloaded; callers only
	 * ever receive clones of it.
	 */
	private ArrayList cache = null;
	
	

    public ScanTable(AppManager theAppMgr, TableContext theDbHelper)
	{
		super(theAppMgr, theDbHelper);		
	}
	
    
    
	@Override
	public String getDbName()
	{
		return "Scans";
	}

	@Override
	public String getTableNames()
	{
		return "availables";
	}

	@Override
	public Boolean isColumnDumped(String table, String column)
	{
		// Only the two name columns and the two coordinate columns count as dumped; every other
		// column returns false.
		return column.equals("bssid") || column.equals("ssid") || column.equals("latitude") || column.equals("longitude");	
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{					
		// Dropping the table first lets onCreate also act as a reset: removeAll and the
		// failed-upgrade paths call it to discard all rows.
		db.execSQL("DROP TABLE IF EXISTS availables");			
		// latitude and longitude are INTEGER columns because addScans stores them as scaled longs,
		// not doubles.
		db.execSQL("CREATE TABLE availables(id INTEGER PRIMARY KEY, bssid TEXT, ssid TEXT, latitude INTEGER, longitude INTEGER, accuracy INTEGER, altitude INTEGER, pressure REAL, security TEXT, rssi INTEGER, channel INTEGER, cellid TEXT, time INTEGER)");
		Logger.info("DB Created scans");
    	cache = null;
	}	
	
	/**<QsExtract>
	 * Modifies the table.
	 * @param db Handle to database.
	 * @param oldVersion The version of the software that last used the database.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion)
	{	
		// Only an exact match on oldVersion changes anything, and at most one branch runs per
		// call; any other version leaves the table untouched.
		if(oldVersion == 90)
		{
			try
			{
				dbHelper.migrateRows(db, "availables", new String[] {"bssid", "ssid"}, new String[] {"latitude", "longitude"});
			}
			catch(Exception eUncommon)
			{
				Logger.error(eUncommon);
				// If the migration throws, the table is rebuilt empty, so the existing scans are
				// lost.
				onCreate(db);
			}		
		}
		else if(oldVersion == 96)
		{
			try
			{
				dbHelper.encryptColumns(db, "availables", new String[] {"bssid", "ssid"});
			}
			catch(Exception eUncommon)
			{
				Logger.error(eUncommon);
				onCreate(db);
			}		
		}
		else if(oldVersion == 101)
		{	
			db.execSQL("ALTER TABLE availables ADD pressure REAL");
	    	Logger.info("DB Altered scans");
		}
		else if(oldVersion == 102)
		{	
			db.execSQL("ALTER TABLE availables ADD altitude INTEGER");
	    	Logger.info("DB Altered scans");
		}
		
	}
	
	public ScanRow newRow()
	{
		return new ScanRow(this);
	}
	
	/** <QsExtract>
	 * Queries database.
	 * @return An instance of the object for each row in the database.
	 */
	public ArrayList getScans()
	{
		try
		{
			if(!LockManager.acquire(LockKind.DATABASE))
			{
				return new ArrayList();
			}
			
			ScanRow theScan;
			ArrayList theScans = cache;
			if(theScans != null)
			{
				// The clone is a shallow copy: callers can add or remove list entries, but the
				// ScanRow objects are shared with the cache.
				return (ArrayList) theScans.clone();
			}
			Boolean shouldReport = false;
			
			try
			{		
				theScans = new ArrayList();
				// The cache is set before the rows are read, so an exception part way through
				// leaves it holding the rows loaded so far.
				cache = theScans;
				trace("getScans");		
				setCursor(getWritableDb().rawQuery("SELECT id,bssid,ssid,latitude,longitude,accuracy,altitude,pressure,security,rssi,channel,cellid,time FROM availables", null));
				
				if(getCursor() != null)
				{
					if(getCursor().moveToFirst())
					{
						do 
						{
							theScan = newRow();
							theScan.id = getCursor().getLong(0);
							theScan.bssid = getCursor().getString(1);
							theScan.ssid = getCursor().getString(2);
							// Reverses the scaling done in addScans: a stored value that
							// revertLong turns into 51507400 gives 51.5074.
							theScan.latitude = revertLong(getCursor().getLong(3)) / 1000000.0;						
							theScan.longitude = revertLong(getCursor().getLong(4)) / 1000000.0;						
							theScan.accuracy = getCursor().getLong(5);
							theScan.altitude = getCursor().getLong(6);
							theScan.pressure = getCursor().getFloat(7);
							theScan.security = getCursor().getString(8);
							theScan.rssi = getCursor().getInt(9);
							theScan.channel = getCursor().getInt(10);
							theScan.cellid = getCursor().getString(11);
							theScan.time = getCursor().getLong(12);				
							theScans.add(theScan);	
						} 
						while(getCursor().moveToNext());
					}		
					closeCursor();
				}
			}
			catch(Exception eCommon)
			{
				shouldReport = logError(eCommon);
			}
			finally
			{
				endTransaction2();
			}
			
			if(shouldReport)
			{
				// The table is rebuilt only when logError reports that the failure warrants it.
				dbHelper.recreateTable(getDbName());
			}
			
			// cache is null here only if something reset it during the load, as onCreate does; the
			// caller then gets an empty list.
			if(cache == null)
			{
				return new ArrayList();
			}
			else
			{
				return (ArrayList) theScans.clone();
			}
		}
		finally
		{
			LockManager.release(LockKind.DATABASE);
		}
	}

	/** <QsExtract>
	 * Inserts data into database.
	 * @param theScans The objects that represent the rows to be inserted.
	 * @param dedupe True if the number of rows in database should be kept down by not adding duplicates.
	 */
	public void addScans(ArrayList theScans, Boolean dedupe)
	{
		try
		{
			LockManager.acquire(LockKind.DATABASE);
		    try
			{
		    	execSql("addScans");
		    	// The dedupe deletes and all the inserts share one transaction, which is committed
		    	// only if setTransactionSuccessful is reached.
		    	getReadableDb().beginTransaction();
		    	
				if(dedupe)
				{		
					for(Object theScanObject : theScans)
					{				
						// The cutoff is one hour before now, in the seconds used by the time
						// column. With the clock at 1,700,000,000,000 ms the cutoff is
						// 1,699,996,400, and rows for the resolved bssid newer than that are
						// deleted before the insert.
						ScanRow theScan = (ScanRow) theScanObject;
						// keep a maximum of one scan per hour per BSSID
						getReadableDb().delete("availables", "bssid=? COLLATE NOCASE and time>" + Long.toString((Clock.getCurrentTime() / 1000) - (3600)), new String[] {resolveName(theScan.bssid)});			
					}
				}

				for(Object theScanObject : theScans)
				{		
					ScanRow theScan = (ScanRow)theScanObject;
					ContentValues values = new ContentValues();
					values.put("bssid", resolveName(theScan.bssid));
					values.put("ssid", resolveName(theScan.ssid));

					// Scales to millionths of a degree, adds one half and truncates: 51.5074
					// becomes 51507400.5 and then 51507400, which convertLong turns into the
					// stored value.
					values.put("latitude", convertLong(Long.valueOf(FormatUtil.toPrimitiveDouble(theScan.latitude * 1000000.0 + 0.5).longValue())));
					values.put("longitude", convertLong(Long.valueOf(FormatUtil.toPrimitiveDouble(theScan.longitude * 1000000.0 + 0.5).longValue())));
					
					values.put("accuracy", theScan.accuracy);
					values.put("altitude", theScan.altitude);
					values.put("pressure", theScan.pressure);
					values.put("security", theScan.security);
					values.put("rssi", theScan.rssi);
					values.put("channel", theScan.channel);
					values.put("cellid", theScan.cellid);
					// The stored time is the moment of insertion in seconds; theScan.time is not
					// written.
					values.put("time", Clock.getCurrentTime() / 1000);
					getReadableDb().insert("availables", null, values);
				}
			    getReadableDb().setTransactionSuccessful();
			}
			catch(Exception eCommon)
			{
		    	logError(eCommon);
			}
			finally
			{					
				try
				{
					// Ending a transaction that was never marked successful rolls it back, so a
					// failure anywhere in the loops leaves the table unchanged.
					if(getReadableDb() != null && getReadableDb().inTransaction())
					{
						getReadableDb().endTransaction();
					}				
				}
				catch(Exception e){}
				
				// The cache is cleared even on failure, so the next getScans reflects what is
				// actually in the database.
				cache = null;
				
				beginTransaction2();
			}
		}
		finally
		{
			LockManager.release(LockKind.DATABASE);
		}		
		// Runs after the lock is released; because the cache was just cleared, getScans reloads
		// the whole table to report the total row count.
		Logger.info("DB Added scans, count " + FormatUtil.intToString(getScans().size()));
	}

	/** <QsExtract>
	 * Deletes data from database.
	 */
	public void removeAll()
	{
		try
		{
			LockManager.acquire(LockKind.DATABASE);
			try
			{				
				execSql("removeScans");
				onCreate(getReadableDb());
				cache = null;
			}
			catch(Exception eCommon)
			{
		    	logError(eCommon);
			}
			finally
			{
				beginTransaction2();
			}
		}
		finally
		{
			LockManager.release(LockKind.DATABASE);
		}		
	}	

	/** <QsExtract>
	 * Deletes rows from database.
	 * @param theIds The identifiers of the rows to be removed.
	 */
	public void removeByIds(ArrayList theIds)
	{
		int theRowCount;
		try
		{
			theRowCount = 0;
			LockManager.acquire(LockKind.DATABASE);
			try
			{				
				execSql("removeScans");
		
				for(Object theIdObject : theIds)
				{				
					Long theId = (Long)theIdObject;
					// delete returns the number of rows removed, so ids that match no row add zero
					// to the total logged below.
					theRowCount = theRowCount + getReadableDb().delete("availables", "id=?", new String[] {FormatUtil.longToString(theId)});
				}
				cache = null;
			}
			catch(Exception eCommon)
			{
		    	logError(eCommon);
			}
			finally
			{
				beginTransaction2();
			}
		}
		finally
		{
			LockManager.release(LockKind.DATABASE);
		}		
		if(theRowCount > 0)
		{
			Logger.info("DB Removed " + Integer.toString(theRowCount) + " scans");
		}
	}
	 
}
