/*
 * Stand-in for the device's call log and contacts providers, which a phone has and Robolectric
 * lacks. One in-memory SQLite table each: authority call_log serves CallLog.Calls (query with
 * projection, selection and sort order; insert; delete); authority com.android.contacts serves
 * PhoneLookup.CONTENT_FILTER_URI (the contacts whose number is the last path segment, with _id,
 * number and display_name) and takes new contacts (number, display_name) on insert at any of its
 * URIs. A test or a run registers it with Robolectric under both authorities.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

public class PhoneDataProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table calls (_id integer primary key autoincrement, number text, date integer,"
				+ " duration integer, type integer, name text, numberlabel text, numbertype integer)");
		db.execSQL("create table contacts (_id integer primary key autoincrement, number text, display_name text)");
		return true;
	}

	private String table(Uri uri) {
		return CallLog.AUTHORITY.equals(uri.getAuthority()) ? "calls" : "contacts";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (table(uri).equals("contacts")) {
			selection = "number = ?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
