/*
 * Gives tests a content provider whose single table "t" is created in an in-memory database when
 * onCreate runs, using the CREATE statement each subclass passes in. Query, update and delete go
 * through where, which narrows the caller's selection to one row when the URI names an id. Insert
 * hands back the URI with the new row id appended. Media and Contacts differ only in their columns
 * and in the type getType answers, which is null for Contacts.
 */
package testsupport;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's side of a content provider (the media store, the contacts) for tests: one table in
 * an in-memory database; a URI ending in a number names that row.
 */
public class TableProvider extends ContentProvider {
	final String mCreate;
	final String mType;
	SQLiteDatabase mDb;

	protected TableProvider(String create, String type) {
		mCreate = create;
		mType = type;
	}

	public static class Media extends TableProvider {
		public Media() {
			super("CREATE TABLE t (_id INTEGER PRIMARY KEY, title TEXT, duration INTEGER, artist TEXT, _display_name TEXT, "
					+ "_data TEXT, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)", "audio/mpeg");
		}
	}

	public static class Contacts extends TableProvider {
		public Contacts() {
			super("CREATE TABLE t (_id INTEGER PRIMARY KEY, display_name TEXT, custom_ringtone TEXT)", null);
		}
	}

	@Override
	public boolean onCreate() {
		// With a null path SQLiteDatabase.create opens a memory-backed database, so each provider
		// instance starts with an empty table.
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL(mCreate);
		return true;
	}

	String where(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		if (last != null && last.matches("\\d+")) {
			// For example, a URI ending in 5 with the selection "is_ringtone = 1" gives "_id = 5
			// AND (is_ringtone = 1)"; the parentheses keep an OR in the caller's selection from
			// escaping the id check.
			return "_id = " + last + (selection == null ? "" : " AND (" + selection + ")");
		}
		return selection;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return mDb.query("t", projection, where(uri, selection), args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The appended id is the new row's id, so passing the returned URI back to query, update
		// or delete reaches that row through where.
		return ContentUris.withAppendedId(uri, mDb.insert("t", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return mDb.update("t", values, where(uri, selection), args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return mDb.delete("t", where(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		return mType;
	}
}
