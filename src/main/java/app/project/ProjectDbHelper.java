/*
 * Opens the app's existing project.db SQLite file through one shared helper and runs raw SQL
 * against it. getInstance creates the helper on first call. query opens the writable database and
 * stores it in the static field before returning a cursor, and closeDatabase closes that stored
 * handle, so query has to run first.
 */
package app.project;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProjectDbHelper extends SQLiteOpenHelper {

    private static ProjectDbHelper mInstance = null;

    private static SQLiteDatabase database = null;

    private ProjectDbHelper(Context context) {
        // With version 2 here, a file still at version 1 gets onUpgrade on its first open.
        super(context, "project.db", null, 2);
    }

    public static ProjectDbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ProjectDbHelper(context);
        }
        return mInstance;
    }

    public void closeDatabase() {
        database.close();
    }

    public Cursor query(String query) {
        database = getWritableDatabase();
        return database.rawQuery(query, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            // Any exception from either ALTER is printed and dropped, so the upgrade still
            // finishes; if the first ALTER fails, the second is not attempted.
            try {
                db.execSQL("ALTER TABLE ProjectInfo ADD Device TEXT;");
                db.execSQL("ALTER TABLE TmpProject ADD Device TEXT;");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
