/*
 * Stores messages in a SQLite table and keeps an in-memory list of them. Every public read or
 * write takes the DATABASE lock and releases it in a finally block. getMessages fills
 * cachedMessages once and hands out copies, and each write sets cachedMessages to null so the next
 * read reloads from the table. When a load fails and logError reports true, dbHelper is asked to
 * recreate the table.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class MessageTable extends BaseTable {
	@Override public String getDbName() { return "Messages"; }
	@Override public String getTableNames() { return "messages"; }
	@Override public Boolean isColumnDumped(String tableName, String columnName) { return false; }

	public MessageTable(AppManager helperIn, TableContext dbHelperIn) {
		super(helperIn, dbHelperIn);
	}

	@Override public void onCreate(SQLiteDatabase db) {
		// Dropping first lets onCreate also wipe all messages, which removeMessages relies on; the
		// cache is cleared to match the empty table.
		db.execSQL("DROP TABLE IF EXISTS messages");
		db.execSQL("CREATE TABLE messages(id INTEGER PRIMARY KEY, name TEXT, email TEXT, subject TEXT, message TEXT, link TEXT, unread INTEGER, time INTEGER)");
		Logger.info("DB Created messages");
		
		cachedMessages = null;
	}

	@Override public void onUpgrade(SQLiteDatabase db, int oldVersion) {
	}
	
	/**
	 * Null means the list must be read again from the table.
	 */
	private ArrayList<Message> cachedMessages = null;
	
	public Message newMessage() { return new Message(this); }

	/**
	 * Returns a shallow copy, so callers can add or remove entries without touching the cache,
	 * though the Message objects are shared. If the lock can't be taken, an empty list is
	 * returned.
	 */
	public ArrayList<Message> getMessages() {
		try {
			if(!LockManager.acquire(LockKind.DATABASE))
				return new ArrayList<Message>();

			if(cachedMessages != null)
				return (ArrayList<Message>)cachedMessages.clone();
	
			Boolean failed = false;

			try {
				cachedMessages = new ArrayList<Message>();
				
				trace("getMessages");
				// Rows come back ordered by the stored time column, oldest first.
				setCursor(getWritableDb().rawQuery("SELECT id,name,email,subject,message,link,unread,time FROM messages ORDER BY time ASC", null));
				if(getCursor() != null) {
					if(getCursor().moveToFirst()) {
						do {
							Message i = newMessage();
							i.messageId = getCursor().getLong(0);
							i.name = getCursor().getString(1);
							i.email = getCursor().getString(2);
							i.subject = getCursor().getString(3);
							i.body = getCursor().getString(4);
							i.link = getCursor().getString(5);
							// Only a stored 1 reads as unread; 0 gives false.
							i.unread = getCursor().getInt(6) == 1;
							i.time = getCursor().getLong(7);
							cachedMessages.add(i);
						} while (getCursor().moveToNext());
					}
		        	closeCursor();
				}
			} catch (Exception ex1) {
				failed = logError(ex1);
			} finally {
				endTransaction2();
			}
	
			if(failed)
				dbHelper.recreateTable(getDbName());
	
			// return cached items
			if(cachedMessages == null)
				return new ArrayList<Message>();
			return (ArrayList<Message>)cachedMessages.clone();
		} finally {
			LockManager.release(LockKind.DATABASE);
		}
	}

	public void addMessage(String name, String email, String subject, String message, String link, Boolean unread) {
		try {
			LockManager.acquire(LockKind.DATABASE);
	
			try {
				execSql("addMessage");

				ContentValues values = new ContentValues();
				values.put("name", name);
				values.put("email", email);
				values.put("subject", subject);
				values.put("message", message);
				values.put("link", link);
				values.put("unread", unread ? 1 : 0);
				// Stored as the clock value divided by 1000 with integer division, e.g. 90,500
				// becomes 90.
				values.put("time", Clock.getCurrentTime() / 1000);
	
				getReadableDb().insert("messages", null, values);
				// Cleared so the count logged below and any later read include the new row.
				cachedMessages = null;
			} catch (Exception ex) {
				logError(ex);
			} finally {
				beginTransaction2();
			}
		} finally {
			LockManager.release(LockKind.DATABASE);
		}
		
		// Runs after the lock is released; getMessages takes the lock itself and reloads from the
		// table because the cache was just cleared.
		Logger.info("DB Added message, count " + FormatUtil.intToString(getMessages().size()));
	}

	public void markMessageRead(Long messageId) {
		try {
			LockManager.acquire(LockKind.DATABASE);
	
			try {
				execSql("markMessageRead");

				ContentValues values = new ContentValues();
				values.put("unread", 0);
	
				// Only the unread column changes; an id that matches no row updates nothing, yet
				// the log line below still runs.
				getReadableDb().update("messages", values, "id=?", new String[] { FormatUtil.longToString(messageId) });
				cachedMessages = null;
			} catch(Exception ex) {
				logError(ex);
			} finally {
				beginTransaction2();
			}
		} finally {
			LockManager.release(LockKind.DATABASE);
		}
	
		Logger.info("DB Marked message read, id " + messageId);
	}

	public void removeMessages() {
		try {
			LockManager.acquire(LockKind.DATABASE);
	
			try {
				execSql("removeMessages");

				// Wipes every message by dropping and recreating the table.
				onCreate(getReadableDb());
				cachedMessages = null;
			} catch (Exception ex) {
				logError(ex);
			} finally {
				beginTransaction2();
			}
		} finally {
			LockManager.release(LockKind.DATABASE);
		}
	}
}
