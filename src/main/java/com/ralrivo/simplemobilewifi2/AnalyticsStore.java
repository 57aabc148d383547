/*
 * Keeps named counters in an SQLite table and caches its rows in memory. getAll loads the table
 * into the cache once and then hands out copies. addCount updates or inserts one row and then
 * clears the cache so the next read reloads it. Both run under the DATABASE lock from LockManager.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AnalyticsStore extends BaseTable
{
	private ArrayList cache = null;
	
	public AnalyticsStore(AppManager mgr, TableContext h)
	{
		super(mgr,h);
	}
		
	@Override
	public String getTableNames()
	{
		return "analytics";
	}
	
	@Override
	public String getDbName()
	{
		return "Analytics";
	}
	
	@Override
	public Boolean isColumnDumped(String TableName, String ColumnName)
	{
		return false;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Dropping the table first lets creation also act as a reset, and the cache is cleared so
		// it cannot serve rows from before.
		db.execSQL("DROP TABLE IF EXISTS analytics");
		db.execSQL("CREATE TABLE analytics(id INTEGER PRIMARY KEY, name TEXT, count INTEGER)");
		Logger.debug("DB Created analytics");
		cache=null;
	}	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion)
	{
	}
		
	public AnalyticsRecord newRecord()
	 { return new AnalyticsRecord(this); }

	public ArrayList getAll()
	{
		try
		{
			LockManager.acquire(LockKind.DATABASE);
		
			// The clone is shallow, so callers get their own list but share the record objects
			// held in the cache.
			if (cache!=null) return (ArrayList)cache.clone();
			
			Boolean errorHappened = false;
			ArrayList ret = null;
			try
			{
				ret = new ArrayList();
				cache = ret;
				trace("getAnalytics");
 				setCursor(getWritableDb().rawQuery("SELECT id,name,count FROM analytics",null));
				if (getCursor()!=null)
				{
					if (getCursor().moveToFirst())
					{
						do
						{
							AnalyticsRecord row = newRecord();
							row.id = getCursor().getLong(0);
							row.name = getCursor().getString(1);
							row.count = getCursor().getLong(2);
							ret.add(row);
						}
						while (getCursor().moveToNext());
					}
					closeCursor();
				}	
			}
			catch (Exception ex)
			{ 
				errorHappened = logError(ex); 
			}
			finally
			{ endTransaction2(); }
			
			// logError's result decides whether dbHelper is asked to recreate the table after a
			// failed read.
			if (errorHappened) dbHelper.recreateTable(getDbName());

			if (cache==null) return new ArrayList();
			else return (ArrayList)ret.clone();
		}
		
		finally
		{
			LockManager.release(LockKind.DATABASE);
		}
	}	
	
	/**
	 * Passing 0 selects the increment path in addCount: a stored count of 4 becomes 5, and an
	 * unknown name starts at 1.
	 */
	public void increment(String name)
	{ addCount(name, 0L); }

	public void addCount(String name, Long count)
	{
		try
		{
			LockManager.acquire(LockKind.DATABASE);
		
				try
				{
					execSql("addAnalytic");
					Long id = -1L;
					// The match ignores case, so "Scan" and "scan" share one row, and id stays -1
					// when nothing matches.
					setCursor(getWritableDb().query("analytics",new String[]{"id","name","count"},"name=? COLLATE NOCASE",new String[]{name},null,null,null,null));
					if (getCursor()!=null)
					{
						if (getCursor().moveToFirst())
						{
							id = getCursor().getLong(0);
							// A count of 0 means: increment the stored count
							if (count==0) count = getCursor().getLong(2)+1;
						}
						closeCursor();
					}

					// Count can still be 0 here only when no row matched, so a first increment
					// stores 1.
					if (count==0) count = 1L;
					
					ContentValues cv = new ContentValues();
					cv.put("count", count);
					// A found id updates only the count column; otherwise a new row is inserted
					// with the name, and SQLite assigns its id.
					if (id>=0) 
					{
						getReadableDb().update("analytics", cv, "id=?", new String[]{FormatUtil.longToString(id)});
					}
					else
					{
						cv.put("name", name);
						
						getReadableDb().insert("analytics",null,cv);
					}
					cache=null;
				}
				catch (Exception ex)
				{ 
					logError(ex); 
				}
				finally
				{ beginTransaction2(); }
		}
		
		finally
		{
			LockManager.release(LockKind.DATABASE);
		}
		// This runs after the lock is released, and after a successful write getAll reloads the
		// table because the cache was cleared.
		Logger.debug("DB Added analytic, count " + FormatUtil.intToString(getAll().size()));
	}
}
