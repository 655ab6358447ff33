/*
 * Keeps app state values in one SQLite table that holds an autoincrement id and an integer state,
 * and maps its rows to Settings objects. Each method opens the helper's database, runs one
 * statement and closes it again. updateSetting and deleteSetting find their row by the id carried
 * on the Settings object, so that id must come from a row read back through getSetting or
 * getAllSettings.
 */
package com.ixrolix.callblocking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrolix.callblocking.model.Settings;

import java.util.ArrayList;
import java.util.List;

public class SettingsDatabase extends SQLiteOpenHelper {

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_APP_STATE = "appstate";

	private static final String DATABASE_NAME = "settingsdatabase.db";
	/**
	 * Version 2: opening a database file created at version 1 runs onUpgrade, which drops the
	 * table and recreates it empty.
	 */
	private static final int DATABASE_VERSION = 2;

	public static final String TABLE_SETTINGS = "settings";
	private static final String[] COLUMNS_SETTINGS = { COLUMN_ID,
			COLUMN_APP_STATE };

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_SETTINGS + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_APP_STATE
			+ " integer not null);";

	public SettingsDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
		onCreate(db);
	}

	// Adding new setting
	public void addSettings(Settings setting) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(COLUMN_APP_STATE, setting.getAppState());

		// Only the state is written and SQLite assigns the id, so a caller has to read the row
		// back to learn it.
		db.insert(TABLE_SETTINGS, COLUMN_APP_STATE, cv);
		db.close(); // Closing database connection
	}

	// Getting single setting
	public Settings getSetting(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_SETTINGS, COLUMNS_SETTINGS, COLUMN_ID
				+ "=?", new String[] { String.valueOf(id) }, null, null, null,
				null);
		// The id must name an existing row. Otherwise the cursor is left before any row and the
		// reads below throw.
		if (cursor != null)
			cursor.moveToFirst();

		Settings setting = new Settings(cursor.getInt(0), cursor.getInt(1));
		// return setting
		cursor.close();
		db.close();

		return setting;
	}

	// Getting all settings
	public List<Settings> getAllSettings() {
		List<Settings> settingList = new ArrayList<Settings>();
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_SETTINGS;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Settings setting = new Settings();
				setting.setId(cursor.getInt(0));
				setting.setAppState(cursor.getInt(1));
				// Adding setting to list
				settingList.add(setting);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close(); // Closing database connection
		// return settings list
		return settingList;
	}

	// Getting settings Count
	public int getSettingsCount() {
		String countQuery = "SELECT * FROM " + TABLE_SETTINGS;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		db.close();
		cursor.close();

		// return count
		return count;
	}

	// Deleting single setting
	public void deleteSetting(Settings setting) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_SETTINGS, COLUMN_ID + " = ?",
				new String[] { String.valueOf(setting.getId()) });
		db.close();
	}

	// Updating a settings
	public int updateSetting(Settings setting) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_APP_STATE, setting.getAppState());
		// updating row
		int i = db.update(TABLE_SETTINGS, values, COLUMN_ID + " = ?",
				new String[] { String.valueOf(setting.getId()) });
		db.close();
		return i;
	}
}
