/*
 * Stores the numbers the user has listed in one SQLite table, each with a type, name, comment and
 * action, and maps rows to and from BlockedNumber objects. Every public method opens the database
 * through the helper, runs one insert, query or delete and closes it again, so the calls need no
 * set order and no connection is held between them. Reads return freshly built lists. The type
 * filters and the number lookup run in Java over a full table scan, not in SQL.
 */
package com.ixrolix.callblocking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.PhoneNumberUtils;

import com.ixrolix.callblocking.model.BlockedNumber;

import java.util.ArrayList;
import java.util.List;

public class BlockedDatabase extends SQLiteOpenHelper {

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NUMBER = "number";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_COMMENT = "comment";
	public static final String COLUMN_ACTION = "action";

	private static final String DATABASE_NAME = "blockeddatabase.db";
	/**
	 * Raising this makes existing installs run onUpgrade on their next open, which drops the
	 * table.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_BLOCKED = "blocked";
	/**
	 * The order here matches the create statement, so reads by position line up whether a method
	 * queries with this array or with SELECT *: 0 id, 1 number, 2 type, 3 comment, 4 name, 5
	 * action.
	 */
	private static final String[] COLUMNS_BLOCKED = { COLUMN_ID, COLUMN_NUMBER,
			COLUMN_TYPE, COLUMN_COMMENT, COLUMN_NAME, COLUMN_ACTION };

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_BLOCKED + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_NUMBER
			+ " text not null, " + COLUMN_TYPE + " integer not null, "
			+ COLUMN_COMMENT + " text not null," + COLUMN_NAME
			+ " text not null," + COLUMN_ACTION + " integer not null);";

	public BlockedDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The upgrade discards every stored row rather than migrating it, and the table is
		// recreated empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLOCKED);
		onCreate(db);
	}

	// Adding new blocked number
	public void addBlockedNumber(BlockedNumber blockedNumber) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NUMBER, blockedNumber.getNumber());
		cv.put(COLUMN_TYPE, blockedNumber.getType());
		cv.put(COLUMN_COMMENT, blockedNumber.getComment());
		cv.put(COLUMN_NAME, blockedNumber.getName());
		cv.put(COLUMN_ACTION, blockedNumber.getAction());
		// Every column is declared not null, so each getter must return a non-null value for the
		// row to be stored. The id is not written; autoincrement assigns it, so any id set on the
		// object is not used.
		db.insert(TABLE_BLOCKED, COLUMN_NUMBER, cv);
		db.close(); // Closing database connection
	}

	// Getting single number
	public BlockedNumber getBlockedNumber(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_BLOCKED, COLUMNS_BLOCKED, COLUMN_ID
				+ "=?", new String[] { String.valueOf(id) }, null, null, null,
				null);
		// The id must name an existing row. With no match, moveToFirst leaves the cursor before
		// any row and the positional reads below throw.
		if (cursor != null)
			cursor.moveToFirst();

		BlockedNumber blockedNumber = new BlockedNumber(
				cursor.getInt(0),
				cursor.getString(1),
				cursor.getInt(2),
				cursor.getString(3),
				cursor.getString(4),
				cursor.getInt(5));
		// return blockedNumber
		cursor.close();
		db.close();

		return blockedNumber;
	}

	// Getting All blockedNumbers
	public List<BlockedNumber> getAllBlockedNumbers() {
		List<BlockedNumber> blockedNumberList = new ArrayList<BlockedNumber>();
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_BLOCKED;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				BlockedNumber blockedNumber = new BlockedNumber();

				blockedNumber.setId(cursor.getInt(0));
				blockedNumber.setNumber(cursor.getString(1));
				blockedNumber.setType(cursor.getInt(2));
				blockedNumber.setComment(cursor.getString(3));
				blockedNumber.setName(cursor.getString(4));
				blockedNumber.setAction(cursor.getInt(5));
				// Adding blockedNumber to list
				blockedNumberList.add(blockedNumber);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close(); // Closing database connection
		// return blockedNumber list
		return blockedNumberList;
	}

	// Getting blockedNumbers Count
	public int getBlockedCount() {
		String countQuery = "SELECT * FROM " + TABLE_BLOCKED;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		// Counts by fetching every row and taking the cursor's size, so an empty table gives 0.
		int count = cursor.getCount();
		db.close();
		cursor.close();

		// return count
		return count;
	}

	// Deleting single blockedNumber
	public void deleteBlockedNumber(BlockedNumber blockedNumber) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Only the id is matched and the object's other fields are ignored. An id with no row
		// deletes nothing.
		db.delete(TABLE_BLOCKED, COLUMN_ID + " = ?",
				new String[] { String.valueOf(blockedNumber.getId()) });
		db.close();
	}

	// Getting All extension numbers
	public List<BlockedNumber> getAllExtensionNumbers() {
		List<BlockedNumber> blockedNumberList = new ArrayList<BlockedNumber>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_BLOCKED, COLUMNS_BLOCKED, null, null,
				null, null, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				BlockedNumber blockedNumber = new BlockedNumber();
				
				blockedNumber.setId(cursor.getInt(0));
				blockedNumber.setNumber(cursor.getString(1));
				blockedNumber.setType(cursor.getInt(2));
				blockedNumber.setComment(cursor.getString(3));
				blockedNumber.setName(cursor.getString(4));
				blockedNumber.setAction(cursor.getInt(5));
				// Rows are filtered in Java. Only type 1 is kept here and getAllNormalNumbers
				// keeps type 0, so a row with any other type value appears in neither list.
				if (blockedNumber.getType() == 1) {
					// Adding blockedNumber to list
					blockedNumberList.add(blockedNumber);
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close(); // Closing database connection

		// return blockedNumber list
		return blockedNumberList;
	}
	
	// Getting All normal numbers
	public List<BlockedNumber> getAllNormalNumbers() {
		List<BlockedNumber> blockedNumberList = new ArrayList<BlockedNumber>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_BLOCKED, COLUMNS_BLOCKED, null, null,
				null, null, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				BlockedNumber blockedNumber = new BlockedNumber();
				
				blockedNumber.setId(cursor.getInt(0));
				blockedNumber.setNumber(cursor.getString(1));
				blockedNumber.setType(cursor.getInt(2));
				blockedNumber.setComment(cursor.getString(3));
				blockedNumber.setName(cursor.getString(4));
				blockedNumber.setAction(cursor.getInt(5));
				if (blockedNumber.getType() == 0) {
					// Adding blockedNumber to list
					blockedNumberList.add(blockedNumber);
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close(); // Closing database connection

		// return blockedNumber list
		return blockedNumberList;
	}

	// Check exists on blocked numbers; returns false if the number is already stored
	public boolean isExists(String number) {
		// Starts as true and flips to false only on a match, so an empty table returns true.
		boolean ret = true;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_BLOCKED, COLUMNS_BLOCKED, null, null,
				null, null, null);
		// looping through all rows and comparing numbers
		if (cursor.moveToFirst()) {
			do {
				BlockedNumber blockedNumber = new BlockedNumber();

				blockedNumber.setId(cursor.getInt(0));
				blockedNumber.setNumber(cursor.getString(1));
				blockedNumber.setType(cursor.getInt(2));
				blockedNumber.setComment(cursor.getString(3));
				blockedNumber.setName(cursor.getString(4));
				blockedNumber.setAction(cursor.getInt(5));
				// A stored number matches on exact text, or when PhoneNumberUtils.compare treats
				// the two as the same phone number, so differently formatted forms of one number
				// count as stored. The loop keeps scanning every row even after a match.
				if (blockedNumber.getNumber().equals(number)
						|| PhoneNumberUtils.compare(blockedNumber.getNumber(),
								number)) {
					ret = false;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close(); // Closing database connection

		return ret;
	}
}
