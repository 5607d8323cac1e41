/*
 * Opens and closes named SQLite databases in the app's private storage, and checks whether a table
 * exists by counting its rows in sqlite_master.
 */
package symetor.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PublicDB {
	/**
	 * Opens the app's database of that name, creating it when missing; null when it can't be opened.
	 */
	public static SQLiteDatabase openUserDB(Context ctx, String dbname) {
		try {
			return ctx.openOrCreateDatabase(dbname, Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void closeUserDB(SQLiteDatabase db) {
		// The null and isOpen checks let a caller pass a database that failed to open or was
		// already closed.
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public static boolean tabIsExist(String tabName, SQLiteDatabase db) {
		if (tabName == null || db == null) {
			return false;
		}
		Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[]{tabName.trim()});
		boolean exist = cursor.moveToFirst() && cursor.getInt(0) > 0;
		cursor.close();
		return exist;
	}
}
