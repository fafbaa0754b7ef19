/*
 * Keeps one process-wide SQLiteOpenHelper for a version-1 database file and runs raw SQL against
 * it. Its onCreate and onUpgrade bodies are empty, so the helper itself creates and changes no
 * tables.
 */
package app.project;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabase extends SQLiteOpenHelper {

	private static SQLiteDatabase db= null;
	private static AppDatabase singleton = null;

	public static AppDatabase getInstance(Context context) {

		if (singleton == null)
			singleton = new AppDatabase(context);
		return singleton;
	}

    private AppDatabase(Context context) {
		super(context, "tintint.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Opens or reuses the writable connection on each call and returns the rawQuery cursor with no
	 * bind arguments; the caller owns the cursor and closes it.
	 */
	public Cursor query(String sql) {

		db = this.getWritableDatabase();
        return db.rawQuery(sql, null);
	}

}
