/*
 * Keeps one process-wide SQLiteOpenHelper for a second database file at schema version 2 and runs
 * raw SQL with SQLite foreign-key enforcement turned on. Its create and upgrade hooks do nothing.
 */
package app.project;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppV2Database extends SQLiteOpenHelper {

	private static SQLiteDatabase db= null;
	private static AppV2Database singleton = null;

	public static AppV2Database getInstance(Context context) {

		if (singleton == null)
			singleton = new AppV2Database(context);
		return singleton;
	}

    private AppV2Database(Context context) {
		super(context, "tintintV2.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void closeDatabase() {
		this.db.close();
	}

	public void enableForeignKeys()
	{
	    db.execSQL("PRAGMA foreign_keys = ON;");
	}
		
	public Cursor query(String sql) {
		this.db = this.getWritableDatabase();
		this.enableForeignKeys();
		return this.db.rawQuery(sql, null);		
	}

}
