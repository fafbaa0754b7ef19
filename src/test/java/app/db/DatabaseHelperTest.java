/*
 * Checks the database helper's schema. A new database has every column each DAO column list names,
 * and the notification table refuses a second row with the same sms_user_id. A version 20 file is
 * upgraded with the remind column on product and a cart table rebuilt empty. assertColumns selects
 * the listed columns with LIMIT 0, so a missing column fails the query and no rows are read.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hd.tintint.l.android.modal.Notification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Closes the shared helper's database after each test, so the next test does not reuse a
        // handle to this test's file.
        DatabaseHelper.getInstance(context).closeDatabase();
    }

    private void assertColumns(String table, String[] columns) {
        Cursor c = DatabaseHelper.getInstance(context).rawQuery(
                "SELECT " + String.join(",", columns) + " FROM " + table + " LIMIT 0");
        // The table name is the failure message; each listed column must come back, and no more.
        assertEquals(table, columns.length, c.getColumnCount());
        c.close();
    }

    @Test
    public void newDatabaseHasEveryColumnTheDaosReadAndKeepsANotificationRow() {
        assertColumns("product", ProductColumns.columns);
        assertColumns("product_price", ProductPriceColumns.columns);
        assertColumns("product_params", ProductParamsColumns.columns);
        assertColumns("product_attribute", ProductAttributeColumns.columns);
        assertColumns("product_attribute_option", ProductAttributeOptionColumns.columns);
        assertColumns("product_introduction", ProductIntroductionColumns.columns);
        assertColumns("project", ProjectColumns.columns);
        assertColumns("project_page", ProjectPageColumns.columns);
        assertColumns("cart", CartColumns.columns);
        assertColumns("notification", NotificationColumns.columns);

        ContentValues values = new ContentValues();
        values.put("sms_user_id", 42);
        values.put("action", "url");
        values.put("title", "Sale");
        values.put("category", "promotion");
        values.put("receive_date", 1700000000L);
        values.put("expiry_date", -1L);
        values.put("is_read", 1);
        values.put("is_delete", 0);
        assertTrue(DatabaseHelper.getInstance(context).insert("notification", null, values) > 0);
        // sms_user_id is unique, so the same push stored twice is refused.
        assertEquals(-1L, DatabaseHelper.getInstance(context).insert("notification", null, values));

        Cursor c = DatabaseHelper.getInstance(context).rawQuery("SELECT * FROM notification");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The Notification model reads the cursor's current row, so moveToFirst has to come before
        // it.
        Notification n = new Notification(c);
        c.close();
        assertEquals(42, n.smsUserId);
        assertEquals("Sale", n.title);
        assertEquals(1700000000L, n.receiveDate);
        // is_read stored as 1 reads back as true.
        assertTrue(n.read);
    }

    @Test
    public void upgradeFromVersion20AddsTheRemindColumnAndRebuildsCart() {
        // Creates the file at the helper's own path before the helper first opens it, with only
        // the older tables and columns.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath(DatabaseHelper.DB_NAME).getPath(), null);
        old.execSQL("CREATE TABLE product (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
        old.execSQL("INSERT INTO product (name) VALUES ('squarebook')");
        old.execSQL("CREATE TABLE cart (_id INTEGER PRIMARY KEY AUTOINCREMENT, project_id TEXT)");
        old.execSQL("INSERT INTO cart (project_id) VALUES ('p1')");
        // Version 20 makes the helper upgrade from 20 when it opens the file below.
        old.setVersion(20);
        old.close();

        // Selecting discontinue_remind fails unless the upgrade added it, and the squarebook row
        // must still be there.
        Cursor c = DatabaseHelper.getInstance(context).rawQuery("SELECT name, discontinue_remind FROM product");
        assertEquals(1, c.getCount());
        c.close();
        // Cart now has the current columns, and the old p1 row is gone, so the table was rebuilt
        // rather than altered.
        assertColumns("cart", CartColumns.columns);
        c = DatabaseHelper.getInstance(context).rawQuery("SELECT * FROM cart");
        assertEquals(0, c.getCount());
        c.close();
    }
}
