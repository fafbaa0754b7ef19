package app.project;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProjectV2DbHelper extends SQLiteOpenHelper {

    private static ProjectV2DbHelper mInstance = null;

    private static SQLiteDatabase database = null;

    private ProjectV2DbHelper(Context context) {
        super(context, "projectV2.db", null, 2);
    }

    public static ProjectV2DbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ProjectV2DbHelper(context);
        }
        return mInstance;
    }

    public void closeDatabase() {
        database.close();
    }

    public void enableForeignKeys() {
        // In SQLite foreign_keys is a per-connection setting, so query issues it on every call
        // rather than once at creation.
        database.execSQL("PRAGMA foreign_keys = ON;");
    }

    public Cursor query(String query) {
        database = getWritableDatabase();
        enableForeignKeys();
        return database.rawQuery(query, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            // Unlike ProjectDbHelper, a failing ALTER here is not caught and leaves onUpgrade with
            // the exception.
            db.execSQL("ALTER TABLE ProjectInfo ADD Author TEXT;");
        }
    }
}
