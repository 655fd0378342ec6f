package com.prileza.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Database helper for the quick connect history. Each entry consists of ID,
 * host id, profile and creation dates. Entries are placed in
 * {@link #TABLE_QUICK_CONNECT_HISTORY} table in "default" database, and their IDs
 * are saved with column name {@link #KEY_ID}.
 */
public class DBHandlerQuickConnectHistory extends SQLiteOpenHelper {

	/** Version of database */
	private static final int DATABASE_VERSION = 1;

	/** Name of database */
	private static final String DATABASE_NAME = "default";

	/** Name of table inside database */
	private static final String TABLE_QUICK_CONNECT_HISTORY = "quickConnectHistory";

	/** Column ID */
	private static final String KEY_ID = "_id";

	/**
	 * @param context
	 *            context used to open the database
	 */
	public DBHandlerQuickConnectHistory(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * This method is called on table creation, invoked on SQLiteOpenHelper class
	 * via onCreate() method when getting database writeable.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is INTEGER PRIMARY KEY, so SQLite assigns it on insert; the other columns hold text.
		String CREATE_QUICK_CONNECT_HISTORY_TABLE = "CREATE TABLE "
				+ TABLE_QUICK_CONNECT_HISTORY + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY," + "host_id" + " TEXT,"
				+ "com_prof" + " TEXT," + "creation_date" + " TEXT,"
				+ "creation_date_disp" + " TEXT" + ")";
		db.execSQL(CREATE_QUICK_CONNECT_HISTORY_TABLE);
	}

	/**
	 * This method is called when upgrading a database from an older version to
	 * a new one. In this case it just deletes the old table if exists, and
	 * invokes onCreate() to create a newer one.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards all history rows; there is no data migration.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUICK_CONNECT_HISTORY);
		onCreate(db);
	}

	/**
	 * Adds an entry to the history table.
	 * 
	 * @param logEntry
	 *            object holding entry data
	 */
	public void addItem(LogEntry logEntry) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("host_id", logEntry.name);
		values.put("com_prof", logEntry.message);
		values.put("creation_date", logEntry.timestamp);
		values.put("creation_date_disp", logEntry.displayTime);

		// Inserting Row
		db.insert(TABLE_QUICK_CONNECT_HISTORY, null, values);
		db.close(); // Closing database connection
	}
	
	/**
	 * Adds an entry to this database. But if DB already contains an entry
	 * with same host id as new entry, then instead of adding new entry to DB, old
	 * entry is updated.
	 * 
	 * @param logEntry
	 *            object holding entry data
	 */
	public void addReplaceItem(LogEntry logEntry) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("host_id", logEntry.name);
		values.put("com_prof", logEntry.message);
		values.put("creation_date", logEntry.timestamp);
		values.put("creation_date_disp", logEntry.displayTime);

		// LIKE makes this match case-insensitive for ASCII and treats % and _ in the host id as
		// wildcards, so a host id holding them can match and overwrite a different row's entry.
		Cursor cursor = db.query(TABLE_QUICK_CONNECT_HISTORY, new String[] {
				KEY_ID }, "host_id LIKE ?",
				new String[] { logEntry.name }, null, null, null, null);

		// An empty result falls through to insert, so at most one new row is added per call.
		if (cursor != null && cursor.getCount() > 0) {
			// if the entry matches an entry from DB when comparing host id
			cursor.moveToFirst();
			// The first matching row wins; if several rows share a host id, only that one is
			// updated and the rest stay.
			logEntry.code = Integer.parseInt(cursor.getString(0)); // get its ID,
															// and update it
			this.updateItem(logEntry);
		} else {
			// if there are no entries in DB with the same host id
			db.insert(TABLE_QUICK_CONNECT_HISTORY, null, values);
		}
		if (cursor != null) {
			cursor.close();
		}

		db.close(); // Closing database connection
	}

	/**
	 * Deletes the entry with the given id.
	 * 
	 * @param id
	 */
	public void deleteItem(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_QUICK_CONNECT_HISTORY, KEY_ID + " = ?",
				new String[] { String.valueOf(id) });
		db.close(); // Closing database connection
	}

	/**
	 * Drop table and its contents from database
	 */
	public void drop() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Same as an upgrade: the table is emptied by recreating it with the current schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUICK_CONNECT_HISTORY);
		this.onCreate(db);
		db.close();
	}

	/**
	 * Get list of LogEntry
	 */
	public List getAllItems() {
		List itemList = new ArrayList();
		// The query runs on the writable handle, which is closed right after the rows are copied
		// into the list.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query(TABLE_QUICK_CONNECT_HISTORY, new String[] {
				KEY_ID, "host_id", "com_prof", "creation_date",
				"creation_date_disp" }, null, null, null, null,
				"creation_date DESC");
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				LogEntry item = new LogEntry();
				// _id is read as text and parsed; an INTEGER PRIMARY KEY always holds an integer,
				// so the parse does not fail.
				item.code = Integer.parseInt(cursor.getString(0));
				item.name = cursor.getString(1);
				item.message = cursor.getString(2);
				item.timestamp = cursor.getString(3);
				item.displayTime = cursor.getString(4);
				// Adding LogEntry to list
				itemList.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close(); // Closing database connection
		return itemList;
	}

	/**
	 * Get cursor of LogEntry
	 */
	public Cursor getCursorAllItems() {
		// The returned cursor keeps the database open; the caller owns it and must close it, and
		// must not close the helper while reading.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query(TABLE_QUICK_CONNECT_HISTORY, new String[] {
				KEY_ID, "host_id", "com_prof", "creation_date",
				"creation_date_disp" }, null, null, null, null,
				"creation_date DESC");
		return cursor;
	}

	/**
	 * Get Item
	 */
	public LogEntry getItem(int id) {
		// Get Readable Database as we are not inserting anything
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_QUICK_CONNECT_HISTORY, new String[] {
				KEY_ID, "host_id", "com_prof", "creation_date",
				"creation_date_disp" }, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		// If no row has this id, the cursor sits before the first row and getString throws;
		// callers must pass an existing id.
		LogEntry item = new LogEntry(Integer.parseInt(cursor.getString(0)),
				cursor.getString(1), cursor.getString(2),
				cursor.getString(3), cursor.getString(4));
		cursor.close();

		return item;
	}

	/**
	 * Returns items count
	 */
	public int getItemsCount() {
		// Counts by loading every row into a cursor rather than using COUNT.
		String countQuery = "SELECT  * FROM " + TABLE_QUICK_CONNECT_HISTORY;
		// Get Readable Database as we are not inserting anything
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		// return count
		return count;
	}

	/**
	 * Updating single item
	 */
	public int updateItem(LogEntry item) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("host_id", item.name);
		values.put("com_prof", item.message);
		values.put("creation_date", item.timestamp);
		values.put("creation_date_disp", item.displayTime);

		// updating row
		return db.update(TABLE_QUICK_CONNECT_HISTORY, values, KEY_ID + " = ?",
				new String[] { String.valueOf(item.code) });
	}
}
