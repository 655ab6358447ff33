/*
 * Records call events per number in one SQLite table, each with a type, name, action, time and
 * caller, and maps rows to HistoryNumber objects. Each public method opens the helper's database,
 * runs one statement and closes it again. getNumberBlocks builds on getAllHistoryNumbers, and
 * getLastHistoryNumbers relies on the private ifExists check to keep one entry per number.
 * Filtering and de-duplication happen in Java over full table reads.
 */
package com.ixrolix.callblocking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrolix.callblocking.model.HistoryNumber;

import java.util.ArrayList;
import java.util.List;

public class BlockedHistoryDatabase extends SQLiteOpenHelper {

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NUMBER = "number";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_ACTION = "action";
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_CALLER = "caller";

	private static final String DATABASE_NAME = "blockedhistorydatabase.db";
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_HISTORY = "blockedhistory";
	/**
	 * The order matches the create statement, so positional reads agree for both query styles: 0
	 * id, 1 number, 2 type, 3 name, 4 action, 5 time, 6 caller.
	 */
	private static final String[] COLUMNS_HISTORY = { COLUMN_ID, COLUMN_NUMBER,
			COLUMN_TYPE, COLUMN_NAME, COLUMN_ACTION, COLUMN_TIME, COLUMN_CALLER };

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_HISTORY + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_NUMBER
			+ " text not null, " + COLUMN_TYPE + " integer not null, "
			+ COLUMN_NAME + " text not null," + COLUMN_ACTION
			+ " integer not null, " + COLUMN_TIME + " text not null, "
			+ COLUMN_CALLER + " text not null );";

	public BlockedHistoryDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The upgrade drops all recorded history and recreates the table empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
		onCreate(db);
	}

	// Adding new history number
	public void addHistoryNumber(HistoryNumber historyNumber) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NUMBER, historyNumber.getNumber());
		cv.put(COLUMN_TYPE, historyNumber.getType());
		cv.put(COLUMN_NAME, historyNumber.getName());
		cv.put(COLUMN_ACTION, historyNumber.getAction());
		cv.put(COLUMN_TIME, historyNumber.getTime());
		cv.put(COLUMN_CALLER, historyNumber.getCaller());

		// Every column is not null, so each getter, time and caller included, must return a
		// non-null value. The id comes from autoincrement, not from the object.
		db.insert(TABLE_HISTORY, COLUMN_NUMBER, cv);
		db.close(); // Closing database connection
	}

	// Getting single number
	public HistoryNumber getHistoryNumber(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_HISTORY, COLUMNS_HISTORY, COLUMN_ID
				+ "=?", new String[] { String.valueOf(id) }, null, null, null,
				null);
		// The id must exist. Without a matching row the cursor has no current row and the reads
		// below throw.
		if (cursor != null)
			cursor.moveToFirst();

		HistoryNumber historyNumber = new HistoryNumber(cursor.getInt(0),
				cursor.getString(1), cursor.getInt(2), cursor.getString(3),
				cursor.getInt(4), cursor.getString(5), cursor.getString(6));
		// return historyNumber
		cursor.close();
		db.close();

		return historyNumber;
	}

	// Getting All history numbers
	public List<HistoryNumber> getAllHistoryNumbers() {
		List<HistoryNumber> historyNumberList = new ArrayList<HistoryNumber>();
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_HISTORY;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				HistoryNumber historyNumber = new HistoryNumber();

				historyNumber.setId(cursor.getInt(0));
				historyNumber.setNumber(cursor.getString(1));
				historyNumber.setType(cursor.getInt(2));
				historyNumber.setName(cursor.getString(3));
				historyNumber.setAction(cursor.getInt(4));
				historyNumber.setTime(cursor.getString(5));
				historyNumber.setCaller(cursor.getString(6));

				// Adding historyNumber to list
				historyNumberList.add(historyNumber);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close(); // Closing database connection
		// return historyNumber list
		return historyNumberList;
	}

	// Getting history Count
	public int getHistoryCount() {
		String countQuery = "SELECT * FROM " + TABLE_HISTORY;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		// Counts by loading every row and taking the cursor's size, so an empty table gives 0.
		int count = cursor.getCount();
		db.close();
		cursor.close();

		// return count
		return count;
	}

	public void deleteHistoryNumber(HistoryNumber historyNumber) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_HISTORY, COLUMN_ID + " = ?",
				new String[] { String.valueOf(historyNumber.getId()) });
		db.close();
	}
	
	// Getting the latest entry for each number
	public List<HistoryNumber> getLastHistoryNumbers() {
		List<HistoryNumber> historyNumberList = new ArrayList<HistoryNumber>();
		SQLiteDatabase db = this.getReadableDatabase();
		// The time column is text, so DESC sorts by string order. Newest first holds only if the
		// time strings sort as text in time order; for example "9" sorts ahead of "10" under DESC.
		Cursor cursor = db.query(TABLE_HISTORY, COLUMNS_HISTORY, null, null,
				null, null, COLUMN_TIME + " DESC");
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				HistoryNumber historyNumber = new HistoryNumber();

				historyNumber.setId(cursor.getInt(0));
				historyNumber.setNumber(cursor.getString(1));
				historyNumber.setType(cursor.getInt(2));
				historyNumber.setName(cursor.getString(3));
				historyNumber.setAction(cursor.getInt(4));
				historyNumber.setTime(cursor.getString(5));
				historyNumber.setCaller(cursor.getString(6));
				// Adding only the first (latest) entry of each number
				if (ifExists(historyNumberList, historyNumber)) {
					historyNumberList.add(historyNumber);
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close(); // Closing database connection

		// return historyNumber list
		return historyNumberList;
	}

	// Call and block events for a number
	public List<HistoryNumber> getNumberBlocks(String numberSelected) {
		List<HistoryNumber> historyNumberList = new ArrayList<HistoryNumber>();
		List<HistoryNumber> returnList = new ArrayList<HistoryNumber>();
		// getAllHistoryNumbers opens and closes the database itself, so this method filters an
		// already loaded list and never touches the database directly.
		historyNumberList = getAllHistoryNumbers();
		for(HistoryNumber historyNumber : historyNumberList){
			// Matching is exact text only, unlike the phone-number comparison in
			// BlockedDatabase.isExists, so differently formatted forms of one number count as
			// different. A number with no events gives an empty list.
			if(historyNumber.getNumber().equals(numberSelected)){
				// Adding historyNumber to list
				returnList.add(historyNumber);
			}
		}
		return returnList;
	}
	
	// Returns true if the number is not yet in the list
	private boolean ifExists(List<HistoryNumber> list, HistoryNumber historyNumber){
		for(HistoryNumber hn : list){
			// Compares by exact string equality and returns as soon as one match is found.
			if(historyNumber.getNumber().equals(hn.getNumber())){
				return false;
			}
		}
		return true;
	}
}
