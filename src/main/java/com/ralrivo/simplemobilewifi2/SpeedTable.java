/*
 * Records throughput measurements in the speeds table of the Speeds database, along with the
 * mobile and Wi-Fi signal strengths, cell, network names and position. getSpeeds loads all rows
 * once into a private cache and returns copies. addSpeeds, removeAll, removeById and onCreate
 * clear that cache so the next read reloads. Coordinates are stored as longs scaled by one million
 * through convertLong and read back with revertLong. bssid and ssid are written through
 * resolveName and read through cachedResolve.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SpeedTable extends BaseTable
{
	private ArrayList cache = null;
	
	

    public SpeedTable(AppManager theAppMgr, TableContext theDbHelper)
	{
		super(theAppMgr,theDbHelper);		
	}
	
	
	
	@Override
	public String getDbName()
	{
		return "Speeds";
	}

	@Override
	public String getTableNames()
	{
		return "speeds";
	}

	@Override
	public Boolean isColumnDumped(String table, String column)
	{	
		// As in the scan table, the name and coordinate columns count as dumped and the rest do
		// not.
		return column.equals("bssid") || column.equals("ssid") || column.equals("latitude") || column.equals("longitude");
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{			
		// Dropping the table first lets onCreate serve as a reset for removeAll and for failed
		// upgrades.
		db.execSQL("DROP TABLE IF EXISTS speeds");			
	    db.execSQL("CREATE TABLE speeds("
	    		+ "id INTEGER PRIMARY KEY, "
	    		+ "time INTEGER, "
	    		+ "cellid TEXT, "
	    		+ "bssid TEXT, "
	    		+ "ssid TEXT, "
	    		+ "mobilerssi INTEGER, "
	    		+ "wifirssi INTEGER, "
	    		+ "throughput INTEGER, "
	    		+ "latitude INTEGER, "
	    		+ "longitude INTEGER, "
	    		+ "accuracy INTEGER)");
		Logger.info("DB Created speeds");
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
		// Only versions 90 and 96 change this table; if either step fails, the table is rebuilt
		// empty.
		if(oldVersion == 90)
		{
			try
			{
				dbHelper.migrateRows(db, "speeds", new String[] {"bssid", "ssid"}, new String[] {"latitude", "longitude"});
			}
			catch(Exception eUncommon)
			{
				Logger.error(eUncommon);
				onCreate(db);
			}						
		}
		else if(oldVersion == 96)
		{
			try
			{
				dbHelper.encryptColumns(db, "speeds", new String[] {"bssid", "ssid"});
			}
			catch(Exception eUncommon)
			{
				Logger.error(eUncommon);
				onCreate(db);
			}					
		}		
	}

	public SpeedRow newRow()
	{
		return new SpeedRow(this);
	}
	
	public ArrayList getSpeeds()
	{
		try
		{
			if(!LockManager.acquire(LockKind.DATABASE))
			{
				return new ArrayList();
			}
			
			SpeedRow theSpeed;
			ArrayList theSpeeds = cache;
			if(theSpeeds != null)
			{
				return (ArrayList) theSpeeds.clone();
			}
			Boolean shouldReport = false;
			
			try
			{		
				theSpeeds = new ArrayList();
				// The cache is set before loading, so an exception part way through leaves the
				// rows read so far in the cache until the next write clears it.
				cache = theSpeeds;
				trace("getSpeeds");
				setCursor(getWritableDb().rawQuery("SELECT id,time,cellid,bssid,ssid,mobilerssi,wifirssi,throughput,latitude,longitude,accuracy FROM speeds", null));
				
				if(getCursor() != null)
				{
					if(getCursor().moveToFirst())
					{
						do 
						{
							theSpeed = newRow();
							theSpeed.id = getCursor().getLong(0);
							theSpeed.time = getCursor().getLong(1);
							theSpeed.cellid = getCursor().getString(2);
							theSpeed.bssid = cachedResolve(getCursor().getString(3));
							theSpeed.ssid = cachedResolve(getCursor().getString(4));
							theSpeed.mobilerssi = getCursor().getInt(5);
							theSpeed.wifirssi = getCursor().getInt(6);
							theSpeed.throughput = getCursor().getLong(7);
							// Reverses the scaling in addSpeeds: a value that revertLong turns
							// into -122419400 yields -122.4194.
							theSpeed.latitude = revertLong(getCursor().getLong(8)) / 1000000.0;							
							theSpeed.longitude = revertLong(getCursor().getLong(9)) / 1000000.0;
							theSpeed.accuracy = getCursor().getLong(10);
							theSpeeds.add(theSpeed);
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
						
			// The table is rebuilt only when logError reports that the failure warrants it.
			if(shouldReport)
			{
				dbHelper.recreateTable(getDbName());
			}
			
			// An empty list is returned if the cache was cleared during the load, as onCreate
			// does.
			if(cache == null)
			{
				return new ArrayList();
			}
			else
			{
				return (ArrayList) theSpeeds.clone();
			}
		}
		finally
		{
			LockManager.release(LockKind.DATABASE);
		}
	}

	public void addSpeeds(ArrayList theSpeeds)
	{
		try
		{
			LockManager.acquire(LockKind.DATABASE);
		    try
			{
		    	execSql("addSpeeds");
		    	// All inserts share one transaction, so a failure part way through commits none of
		    	// them.
		    	getReadableDb().beginTransaction();
		    	
				for(Object theSpeedObject : theSpeeds)
				{		
					SpeedRow theSpeed = (SpeedRow) theSpeedObject;		

					ContentValues values = new ContentValues();
					// Unlike scans, the measurement's own time is stored as given.
					values.put("time", theSpeed.time);
					values.put("cellid", theSpeed.cellid);
					values.put("bssid", resolveName(theSpeed.bssid));
					values.put("ssid", resolveName(theSpeed.ssid));
					values.put("mobilerssi", theSpeed.mobilerssi);
					values.put("wifirssi", theSpeed.wifirssi);
					values.put("throughput", theSpeed.throughput);
					// Rounds to millionths of a degree: 48.8566 becomes 48856600.5 and is
					// truncated to 48856600 before convertLong.
					values.put("latitude", convertLong(Long.valueOf(FormatUtil.toPrimitiveDouble(theSpeed.latitude * 1000000.0 + 0.5).longValue())));
					values.put("longitude", convertLong(Long.valueOf(FormatUtil.toPrimitiveDouble(theSpeed.longitude * 1000000.0 + 0.5).longValue())));
					values.put("accuracy", theSpeed.accuracy);
					// The generated row id is written back into the caller's SpeedRow; Android's
					// insert returns -1 if the row could not be added.
					theSpeed.id = getReadableDb().insert("speeds", null, values);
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
					if(getReadableDb() != null && getReadableDb().inTransaction())
					{
						getReadableDb().endTransaction();
					}				
				}
				catch(Exception e){}
				
				cache = null;
				
				beginTransaction2();
			}
		}
		finally
		{
			LockManager.release(LockKind.DATABASE);
		}		
		Logger.info("DB Added speeds, count " + FormatUtil.intToString(getSpeeds().size()));
	}

	public void removeAll()
	{
		try
		{
			LockManager.acquire(LockKind.DATABASE);
			try
			{				
				execSql("removeSpeeds");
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

	/**
	 * Each id is removed in its own locked call with its own log line, not in a single
	 * transaction.
	 */
	public void removeByIds(ArrayList theIds)
	{
		for(Object theIdObject : theIds)
		{				
			Long theId = (Long)theIdObject;
			removeById(theId);	
		}
	}	
	
	public void removeById(Long theId)
	{
		int theRowCount;
		try
		{
			theRowCount = 0;
			LockManager.acquire(LockKind.DATABASE);
			try
			{		
				execSql("removeSpeed");	
				theRowCount = getReadableDb().delete("speeds", "id=?", new String[] {FormatUtil.longToString(theId)});
			}
			catch(Exception eCommon)
			{
		    	logError(eCommon);
			}
			finally
			{
				// The cache is cleared in finally, so even a failed delete forces the next
				// getSpeeds to reload.
				cache = null;
				
				beginTransaction2();
			}
		}
		finally
		{
			LockManager.release(LockKind.DATABASE);
		}		
		// Logs only when a row with that id existed.
		if(theRowCount > 0)
		{
			Logger.info("DB Removed speed, id " + theId);		
		}
	}
	
}
