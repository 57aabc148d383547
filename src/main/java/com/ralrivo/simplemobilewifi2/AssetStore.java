/*
 * Stores tagged HTML assets with their URL and timestamps in an SQLite table and caches the rows
 * in memory. getAll fills the cache, and getByTag searches that cache before it falls back to a
 * direct query. getMostRecentUpdate scans the updated column. saveAll replaces rows by tag in one
 * transaction and clears the cache. Each public method works under the DATABASE lock.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AssetStore extends BaseTable
{
	private ArrayList cache = null;
	
	public AssetStore(AppManager mgr, TableContext h)
	{
		super(mgr,h);
	}
		
	@Override
	public String getDbName()
	{
		return "Assets";
	}

	@Override
	public String getTableNames()
	{
		return "assets";
	}
	
	@Override
	public Boolean isColumnDumped(String TableName, String ColumnName)
	{
		return false;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS assets");
		db.execSQL("CREATE TABLE assets(id INTEGER PRIMARY KEY, tag TEXT, html TEXT, url TEXT, time INTEGER, updated INTEGER)");
		Logger.debug("DB Created assets");
		cache=null;
	}	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion)
	{
	}
		
	public AssetRecord newRecord()
	 { return new AssetRecord(this); }

	public ArrayList getAll()
	{
		try
		{
			// If the lock is not granted, an empty list is returned and the cache stays null.
			if (!LockManager.acquire(LockKind.DATABASE)) return new ArrayList();
		
			if (cache!=null) return (ArrayList)cache.clone();
			
			Boolean errorHappened = false;
			ArrayList ret = null;
			try
			{
				ret = new ArrayList();
				// The cache is set before the query runs, so the list it holds is the one being
				// filled.
				cache = ret;
				trace("getAssets");
 				setCursor(getWritableDb().rawQuery("SELECT id,tag,html,url,time,updated FROM assets",null));
				if (getCursor()!=null)
				{
					if (getCursor().moveToFirst())
					{
						do
						{
							AssetRecord row = newRecord();
							row.id = getCursor().getLong(0);
							row.tag = getCursor().getString(1);
							row.html = getCursor().getString(2);
							row.url = getCursor().getString(3);
							row.time = getCursor().getLong(4);
							row.updated = getCursor().getLong(5);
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
			
			// A failed read can lead to the table being recreated, depending on what logError
			// returns.
			if (errorHappened) dbHelper.recreateTable(getDbName());

			if (cache==null) return new ArrayList();
			else return (ArrayList)ret.clone();
		}
		
		finally
		{
			LockManager.release(LockKind.DATABASE);
		}
	}	
	
	public AssetRecord getByTag(String tag)
	{
		try
		{
			LockManager.acquire(LockKind.DATABASE);
		
			AssetRecord ret = null;
			// getAll fills the cache, so the direct query below runs only when the cache is still
			// null, for example when getAll could not get the lock.
			if (cache==null) getAll();
			if (cache!=null)
			{
				for (Object obj : cache)
				{
					ret = (AssetRecord)obj;
					// The tag match ignores case, and the cached record itself is returned, not a
					// copy, so changes to it show up in the cache.
					if (ret.tag.equalsIgnoreCase(tag)) return ret;
				}
				return null;
			}
			
			try
			{
				trace("getAsset");
				// Only the first row is read; if nothing matches, ret stays null.
				setCursor(getWritableDb().query("assets",new String[]{"id","tag","html","url","time","updated"},"tag=? COLLATE NOCASE",new String[]{tag},null,null,null,null));
				if (getCursor()!=null)
				{
					if (getCursor().moveToFirst())
					{
						ret = newRecord();
						ret.id = getCursor().getLong(0);
						ret.tag = getCursor().getString(1);
						ret.html = getCursor().getString(2);
						ret.url = getCursor().getString(3);
						ret.time = getCursor().getLong(4);
						ret.updated = getCursor().getLong(5);
					}
					closeCursor();
				}	
			}
			catch (Exception ex)
			{ logError(ex); }
			finally
			{ endTransaction2(); }
			return ret;
		}
		
		finally
		{
			LockManager.release(LockKind.DATABASE);
		}
	}	

	public Long getMostRecentUpdate()
	{
		try
		{
			LockManager.acquire(LockKind.DATABASE);

			// Starting at 0 means an empty table, or one holding only negative values, yields 0.
			Long ret = 0L;
			try
			{
				trace("getMostRecentAsset");
				setCursor(getWritableDb().rawQuery("SELECT updated FROM assets",null));
				if (getCursor()!=null)
				{
					if (getCursor().moveToFirst())
					{
						do
						{
							ret = Math.max(ret, getCursor().getLong(0));
						}
						while (getCursor().moveToNext());
					}
					closeCursor();
				}	
			}
			catch (Exception ex)
			{ logError(ex); }
			finally
			{ endTransaction2(); }
			return ret;
		}

		finally
		{
			LockManager.release(LockKind.DATABASE);
		}
	}	
	
	public void saveAll(ArrayList rows)
	{
		try
		{
			LockManager.acquire(LockKind.DATABASE);
		
		
				try
				{
					execSql("addAssets");
					getReadableDb().beginTransaction();
	
					// All matching rows are deleted before any insert, so rows whose tags repeat
					// in the list are all kept: two rows tagged "a" remove the stored "a" and then
					// both get inserted.
					for (Object obj : rows)
					{
						AssetRecord r = (AssetRecord)obj;
						// Rows with an empty tag are skipped here and in the insert loop.
						if (r.tag.length()>0) getReadableDb().delete("assets", "tag=? COLLATE NOCASE", new String[]{r.tag});
					}
					
					for (Object obj : rows)
					{			
						AssetRecord r = (AssetRecord)obj;
						if (r.tag.length()>0)
						{
							ContentValues cv = new ContentValues();
							cv.put("tag", r.tag);
							cv.put("html", r.html);
							cv.put("url", r.url);
							// The time column gets the current clock value divided by 1000, while
							// updated is copied from the record.
							cv.put("time", Clock.getCurrentTime()/1000);
							cv.put("updated", r.updated);
							getReadableDb().insert("assets",null,cv);
						}
					}
					// Marking success before endTransaction commits the changes; if an exception
					// skips this line, ending the transaction rolls back the deletes and inserts.
					getReadableDb().setTransactionSuccessful();
				}
				catch (Exception ex)
				{ 
					logError(ex); 
				}
				finally
				{	
					try{
						if (getReadableDb() != null)
						{
							// The transaction is ended only if one is still open, and any error
							// while ending it is swallowed.
							if (getReadableDb().inTransaction()) getReadableDb().endTransaction();
						}														 			
					}
					catch (Exception ex1){}
					// The cache is cleared even on failure, so the next getAll reads what the
					// table actually holds.
					cache = null;
					beginTransaction2();
				}
		}
		
		finally
		{
			LockManager.release(LockKind.DATABASE);
		}
		// This runs after the lock is released, and getAll reloads the table from the database
		// because the cache was cleared.
		Logger.debug("DB Added assets, count " + FormatUtil.intToString(getAll().size()));
	}
}
