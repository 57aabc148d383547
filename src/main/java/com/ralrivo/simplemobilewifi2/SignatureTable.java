/*
 * Stores SSID signatures as numeric codes in the signatures table of the Signatures database, each
 * with the time it was stored. handleJson takes the sig array from a server reply, hashes every
 * SSID with hashSsid and passes the rows to addSignatures, which replaces any rows with the same
 * codes. Lookups by SSID hash the name the same way and then search the rows cached by
 * getSignatures; if no cache is available, they query the database directly. Writes and onCreate
 * clear the cache, and all database access runs under the DATABASE lock.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignatureTable extends BaseTable implements JsonCallback
{                                 
	private ArrayList cache = null;
	
	

    public SignatureTable(AppManager theAppMgr, TableContext theDbHelper)
	{
		super(theAppMgr, theDbHelper);
	}
	
    
    
	@Override
	public String getDbName()
	{
		return "Signatures";
	}

	@Override
	public String getTableNames()
	{
		return "signatures";
	}

	@Override
	public Boolean isColumnDumped(String table, String column)
	{
		// No column of this table is reported as dumped.
		return false;	
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{			
		db.execSQL("DROP TABLE IF EXISTS signatures");			
		// ssidcode is declared TEXT, while the code writes Long values, reads them back with
		// getLong and compares them in queries against the code's decimal string.
		db.execSQL("CREATE TABLE signatures(id INTEGER PRIMARY KEY, ssidcode TEXT, time INTEGER)");
		Logger.info("DB Created signatures");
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
		if(oldVersion == 94)
		{		
			// When upgrading from version 94 the table is rebuilt, discarding all signatures.
			onCreate(db);
		}
	}

	public SignatureRow newRow()
	{
		return new SignatureRow(this);
	}

	public ArrayList getSignatures()
	{
		try
		{
			if(!LockManager.acquire(LockKind.DATABASE))
			{
				return new ArrayList();
			}
			
			SignatureRow theSignature;
			ArrayList theSignatures = cache;
			if(theSignatures != null)
			{
				return (ArrayList) theSignatures.clone();
			}
			Boolean shouldReport = false;
			
			try
			{
				theSignatures = new ArrayList();
				cache = theSignatures;
				trace("getSignatures");
				setCursor(getWritableDb().rawQuery("SELECT id,ssidcode,time FROM signatures", null));
				
				if(getCursor() != null)
				{
					if(getCursor().moveToFirst())
					{
						do 
						{
							theSignature = newRow();
							theSignature.id = getCursor().getLong(0);
							theSignature.ssidcode = getCursor().getLong(1);
							theSignature.time = getCursor().getLong(2);
							theSignatures.add(theSignature);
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
				return (ArrayList) theSignatures.clone();
			}
		}
		finally
		{
			LockManager.release(LockKind.DATABASE);
		}
	}	
	
	public Long hashSsid(String theSsid)
	{
		Long ssidcode = 0L;
		
		// getBytes uses the platform default charset, so the code depends on how that charset
		// encodes the name.
		byte[] theBytes = theSsid.getBytes();
		
		Integer theFirstIndex, theLastIndex;
		
		theFirstIndex = 0;
		theLastIndex = theBytes.length - 1;
		// SSIDs longer than 22 bytes are cut to their first 22, so names that share those bytes
		// get the same code.
		if(theLastIndex + 1 > 22)
		{
			// only the first 22 bytes contribute to the code
			theLastIndex = 22 - 1;
		}
		
		for(Integer i = theFirstIndex; i <= theLastIndex; ++i)
		{
			// Each unsigned byte is weighted by its 1-based position and the results are summed:
			// "ab" gives 97*1 + 98*2 = 293, and an empty SSID gives 0. Different names can sum to
			// the same code.
			ssidcode += (theBytes[i] & 0xFF) * (i + 1L);
		}
		return ssidcode;
	}
	
	public SignatureRow findBySsid(String theSsid)
	{
		return findByCode(hashSsid(theSsid));
	}
	
	public SignatureRow findByCode(Long theCode)
	{
		try
		{
			SignatureRow theSignature = null;
			LockManager.acquire(LockKind.DATABASE);
			// A null cache is loaded first so that the lookup can be answered from memory.
			if(cache == null)
			{
				getSignatures();
			}
			
			if(cache != null)
			{
				// A linear search for the first row whose code equals theCode by value. Setting
				// theSignature back to null after each miss makes a pass with no match return
				// null.
				for(Object theObject : cache)
				{
					theSignature = (SignatureRow) theObject;
					if(theSignature.ssidcode.equals(theCode))
					{
						break;
					}
					theSignature = null;
				}
				
				return theSignature;
			}
			// Reached only if the cache is still null after getSignatures, for example when that
			// call could not take the lock; the row is then fetched directly.
			try
			{
				trace("getSignature");

				setCursor(getWritableDb().query("signatures", new String[] {"id","ssidcode","time"}, "ssidcode=? COLLATE NOCASE", new String[] {theCode.toString()},null,null,null,null));
				if(getCursor() != null)
				{
					if(getCursor().moveToFirst())
					{
						theSignature = newRow();
						theSignature.id = getCursor().getLong(0);
						theSignature.ssidcode = getCursor().getLong(1);
						theSignature.time = getCursor().getLong(2);
					}
					closeCursor();
				}
			}
			catch(Exception eCommon)
			{
				logError(eCommon);
			}
			finally
			{
				endTransaction2();
			}
			
			return theSignature;
		}
		finally
		{
			LockManager.release(LockKind.DATABASE);
		}
	}	
	
	public Long getMostRecentTime()
	{
		Long theTime = 0L;
		try
		{
			LockManager.acquire(LockKind.DATABASE);
			try
			{
				trace("getMostRecentSignature");

				// Every time value is read and the largest is kept, so the result is 0 for an
				// empty table or when the query fails.
				setCursor(getWritableDb().rawQuery("SELECT time FROM signatures", null));
				if(getCursor() != null)
				{
					if(getCursor().moveToFirst())
					{
						do
						{
							theTime = Math.max(theTime, getCursor().getLong(0));
						}
						while(getCursor().moveToNext());
					}
					closeCursor();
				}
			}
			catch(Exception eCommon)
			{
				logError(eCommon);
			}
			finally
			{
				endTransaction2();
			}
			
			return theTime;
		}
		finally
		{
			LockManager.release(LockKind.DATABASE);
		}
	}
			
	public void addSignatures(ArrayList theSignatures)
	{
		try
		{
			LockManager.acquire(LockKind.DATABASE);
			try
			{							
				execSql("addSignatures");
				getReadableDb().beginTransaction();
						
				for(Object theSignatureObject : theSignatures)
				{
					SignatureRow theSignature = (SignatureRow)theSignatureObject;
					// Because every incoming code is deleted before any insert, each code keeps
					// only the rows added by this call.
					getReadableDb().delete("signatures", "ssidcode=? COLLATE NOCASE", new String[] {theSignature.ssidcode.toString()});
				}
		
				for(Object theSignatureObject : theSignatures)
				{
					SignatureRow theSignature = (SignatureRow)theSignatureObject;
					ContentValues values = new ContentValues();
					values.put("ssidcode", theSignature.ssidcode);
					// Every row gets the current time in seconds, not the time field of the
					// incoming row.
					values.put("time", Clock.getCurrentTime() / 1000);				
					getReadableDb().insert("signatures", null, values);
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
						// Without setTransactionSuccessful this rolls back, undoing the deletes
						// and inserts together.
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
		Logger.info("DB Added signatures, count " + FormatUtil.intToString(getSignatures().size()));
	}

	// stores the signatures of a server reply: sig[ssid, ...], kept as ssid codes
	public void handleJson(AppManager context, JSONObject json) throws JSONException
	{
		ArrayList theSignatures = new ArrayList();
		// optJSONArray yields null when sig is missing or is not an array, which leaves the list
		// empty; addSignatures still runs and only logs the count.
		JSONArray theList = json.optJSONArray("sig");
		for(int i = 0; theList != null && i < theList.length(); ++i)
		{
			SignatureRow theSignature = newRow();
			theSignature.ssidcode = hashSsid(theList.getString(i));
			theSignatures.add(theSignature);
		}
		addSignatures(theSignatures);
	}
	
}
