/*
 * Keeps a list of scouts in the scouts table of the Scouts database; each scout is a pattern and
 * an SSID, stored with the time it was added. getScouts loads the rows once into a private cache
 * and returns copies. formatText, removeById, removeAll and onCreate clear the cache so the next
 * read reloads. hasScout, hasRecentScout and removeScout all work on those copies and treat an
 * empty pattern on either side as matching any pattern.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ScoutTable extends BaseTable
{
	private ArrayList cache = null;
	
	

    public ScoutTable(AppManager theAppMgr, TableContext theDbHelper)
	{
		super(theAppMgr, theDbHelper);
	}

		
	@Override
	public String getDbName()
	{
		return "Scouts";
	}

	@Override
	public String getTableNames()
	{
		return "scouts";
	}

	@Override
	public Boolean isColumnDumped(String table, String column)
	{
		return column.equals("ssid");	
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{			
		db.execSQL("DROP TABLE IF EXISTS scouts");			
		db.execSQL("CREATE TABLE scouts(id INTEGER PRIMARY KEY, pattern TEXT, ssid TEXT, time INTEGER)");
		Logger.info("DB Created scouts");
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
		if(oldVersion == 97)
		{		
			// When upgrading from version 97 the table is simply rebuilt, discarding its rows.
			onCreate(db);
		}
		
	}
	
	public ScoutRow newRow()
	{
		return new ScoutRow(this);
	}
		
	public ArrayList getScouts()
	{
		try
		{
			if(!LockManager.acquire(LockKind.DATABASE))
			{
				return new ArrayList();
			}
			
			ScoutRow theScout;
			ArrayList theScouts = cache;
			if(theScouts != null)
			{
				return (ArrayList) theScouts.clone();
			}
			Boolean shouldReport = false;
			
			try
			{
				theScouts = new ArrayList();
				cache = theScouts;
				trace("getScouts");
				setCursor(getWritableDb().rawQuery("SELECT id,pattern,ssid,time FROM scouts", null));
				if(getCursor() != null)			
				{					
					if(getCursor().moveToFirst())
					{
						do 
						{
							theScout = newRow();
							theScout.id = getCursor().getLong(0);
							theScout.pattern = getCursor().getString(1);
							// ssid is stored after resolveName and read back through
							// cachedResolve, so the comparisons in hasRecentScout use the value
							// that cachedResolve returns.
							theScout.ssid = cachedResolve(getCursor().getString(2));
							theScout.time = getCursor().getLong(3);
							theScouts.add(theScout);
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
				dbHelper.recreateTable(getDbName());
			}
			
			if(cache == null)
			{
				return new ArrayList();
			}
			else
			{
				return (ArrayList) theScouts.clone();
			}
		}
		finally
		{
			LockManager.release(LockKind.DATABASE);
		}
	}

	public void formatText(String pattern, String ssid)
	{
		try
		{
			LockManager.acquire(LockKind.DATABASE);
			
			// An empty ssid is never stored, and a scout that hasScout already matches, at any
			// age, is not added again.
			if(ssid.length() > 0 && !hasScout(pattern, ssid))
			{
				try
				{				
					execSql("addScout");
			
					ContentValues values = new ContentValues();
					values.put("pattern", pattern);
					values.put("ssid", resolveName(ssid));
					// The time is stored in seconds; hasRecentScout multiplies it by 1000 to
					// compare it with the clock.
					values.put("time", Clock.getCurrentTime() / 1000);
					getReadableDb().insert("scouts", null, values);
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
		}
		finally
		{
			LockManager.release(LockKind.DATABASE);
		}
		Logger.info("DB Added scout, count " + FormatUtil.intToString(getScouts().size()));
	}
	
	public Boolean hasScout(String pattern, String ssid)
	{
		// A maximum age of 0 means any matching scout counts, however old it is.
		return hasRecentScout(pattern, ssid, 0L);
	}

	public Boolean hasRecentScout(String pattern, String ssid, Long theMaxAge)
	{
		try
		{
			for(ScoutRow theScout : (ArrayList<ScoutRow>)getScouts())
			{			
				// An empty pattern on either the stored scout or the argument matches anything;
				// otherwise the patterns must be equal, ignoring case.
				if(theScout.pattern.length() == 0 || pattern.length() == 0 || theScout.pattern.equalsIgnoreCase(pattern))
				{				
					if(theScout.ssid.equalsIgnoreCase(ssid))
					{
						// Ages are in milliseconds. With maxAge 3,600,000, a scout stored 1,000
						// seconds ago gives 1,000,000 and matches, while one stored 4,000 seconds
						// ago gives 4,000,000 and does not.
						if(theMaxAge == 0L || Clock.getCurrentTime() - (theScout.time * 1000L) <= theMaxAge)
						{
							return true;
						}
					}
				}			
			}
		}
		catch(Exception eCommon)
		{
	    	logError(eCommon);
		}
		return false;
	}

	public void removeScout(String pattern, String ssid)
	{
		try
		{
			// The loop walks the clone returned by getScouts, so it is not disturbed when
			// removeById clears the cache; every matching row is removed, not just the first.
			for(ScoutRow theScout : (ArrayList<ScoutRow>)getScouts())
			{			
				if(theScout.pattern.length() == 0 || pattern.length() == 0 || theScout.pattern.equalsIgnoreCase(pattern))
				{
					if(theScout.ssid.equalsIgnoreCase(ssid))
					{
						removeById(theScout.id);
					}
				}			
			}
		}
		catch(Exception eCommon)
		{
	    	logError(eCommon);
		}
	}
	
	public void removeAll()
	{
		try
		{
			LockManager.acquire(LockKind.DATABASE);
			try
			{				
				execSql("removeScouts");
				// onCreate drops and recreates the table and also clears the cache.
				onCreate(getReadableDb());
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
	
	public void removeById(Long theId)
	{
		int theRowCount;
		try
		{
			LockManager.acquire(LockKind.DATABASE);
			theRowCount = 0;
			try
			{		
				execSql("removeScout");							
				// The id is bound as a string parameter; theRowCount stays 0 when no row has that
				// id, and then nothing is logged.
				theRowCount = getReadableDb().delete("scouts", "id=?", new String[] {FormatUtil.longToString(theId)});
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
			Logger.info("DB Removed scout, id " + theId);
		}
	}

}
