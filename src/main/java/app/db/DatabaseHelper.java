/*
 * Singleton SQLiteOpenHelper that builds the app's SQLite schema: products with their params,
 * introductions, attributes, options and prices, plus projects with pages, cart, news and
 * notifications. It also migrates older databases one version at a time. onCreate and onUpgrade
 * both call createTables, whose statements only create missing tables, and onUpgrade then applies
 * each version step's column or table changes. Reads and writes go through execute, which runs one
 * DbOperation inside a transaction under a shared lock. execute commits only writes and closes the
 * database after each write, but leaves it open after a raw query. closeDatabase closes the
 * handles and clears the singleton, so the next getInstance builds a new helper.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper 
{
	/**
	 * Static, so it is shared by every helper, including one created after closeDatabase clears
	 * the singleton; execute holds it for the whole transaction, so only one transaction runs
	 * through these helpers at a time.
	 */
	private static String dbLock = "dblock";
	public static final String DB_NAME = "tintintV3.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade; step i there migrates from version i to
	 * i+1, so a step for moving from 22 to 23 would be case 22.
	 */
	public static final int DB_VERSION = 22;

    /**
     * Created lazily by getInstance and set back to null by closeDatabase.
     */
    private static DatabaseHelper instance;
	private DatabaseHelper(Context context) 
	{
        super(context, DB_NAME, null, DB_VERSION);
	}

    /**
     * Synchronized so two threads cannot both see null and build two helpers; the context argument
     * is used only on the call that creates the instance and is ignored after that.
     */
    public static synchronized DatabaseHelper getInstance(Context context)
    {
        if (instance == null)
            instance = new DatabaseHelper(context);
        return instance;
    }

	private void deleteSampleProjects(SQLiteDatabase db)
	{
		// Projects removed by upgrade step 6.
		final String[] SAMPLE_PROJECT_IDS = {
				"bunkocover",
				"postcardenvelope",
				"squarebookcover",
				"flatbag",
				"postcardenvelope01",
				"bunkolcover",
				"2016redenvelope"
		};

		// The loop joins one equality test per id with OR, giving project_id = "bunkocover" OR
		// project_id = "postcardenvelope" OR ... for seven terms; the empty check keeps a leading
		// OR off the first term.
		String whereClause = "";

		for (String pid : SAMPLE_PROJECT_IDS)
		{
			if (whereClause.length() > 0)
				whereClause += " OR ";
			whereClause += "project_id = \"" + pid + "\"";
		}
		
		db.execSQL("DELETE FROM project WHERE " + whereClause + " ;");
	}
	
	/**
	 * The meaning of each argument depends on op. query is read by RawQuery and ExecuteSQL.
	 * whereClause is passed as the null-column hack for Insert and InsertOrThrow, and as the WHERE
	 * clause for Update. whereArgs serves as selection args for RawQuery and as WHERE args for
	 * Update. The result is the Cursor for RawQuery and a boxed long otherwise: the new row id, or
	 * -1 if Insert fails; the number of rows changed for Update; and -1 for ExecuteSQL.
	 */
	private Object execute(DbOperation op, String table, String query, ContentValues values,
			String whereClause, String[] whereArgs)
	{
		Object retObj = null;
		// wait until no other thread holds a lock on the database; the caller's own lock is reentrant
		while (getWritableDatabase().isDbLockedByOtherThreads())
		{
			
		}
		// If an earlier write closed the database, this reopens it.
		SQLiteDatabase db = getWritableDatabase();

		long insertId = -1;

		synchronized (dbLock)
		{
			try
			{
				db.beginTransaction();
				db.execSQL("PRAGMA foreign_keys = ON;");
				switch (op) 
				{
				case RawQuery:
					retObj = db.rawQuery(query, whereArgs);
					break;
				case Insert:
					// Plain insert reports failure by returning -1 rather than throwing, while
					// InsertOrThrow lets the SQLException escape through the finally block below.
					insertId = db.insert(table, whereClause, values);
					break;
				case InsertOrThrow:
					insertId = db.insertOrThrow(table, whereClause, values);
					break;
				case Update:
					// Despite the variable name, this stores the count of updated rows.
					insertId = db.update(table, values, whereClause, whereArgs);
					break;
				case ExecuteSQL:
					db.execSQL(query);
					break;
				default:
					break;
				}
				// queries are never committed, only writes that completed without error
				if (op != DbOperation.RawQuery)
					db.setTransactionSuccessful();
			}
	        finally 
	        {
				// Without setTransactionSuccessful, endTransaction rolls back, so a write whose
				// operation threw leaves no change and its exception reaches the caller.
				db.endTransaction();

				// Writes close the database at once. A RawQuery leaves it open because the
				// returned Cursor still reads from it, and the caller must close that Cursor.
				if (op != DbOperation.RawQuery && db.isOpen())
					db.close();
			}
		}
		
		// Boxes the long as Long, which the (long) cast in insert unboxes.
		if (retObj == null && op != DbOperation.RawQuery)
			retObj = insertId;
		return retObj;
	}

	/**
	 * Close errors are swallowed, but the finally block still clears the singleton, so the next
	 * getInstance builds a fresh helper.
	 */
	public void closeDatabase()
	{
		try
        {
            getWritableDatabase().close();
            getReadableDatabase().close();
        }
		catch (Exception e)
		{
		}
        finally
        {
            DatabaseHelper.instance = null;
        }
	}

    /**
     * LIMIT 0 returns no rows, but the cursor still carries the table's column names, so
     * getColumnIndex returns -1 only when the column is absent; onUpgrade uses this to skip ALTER
     * TABLE steps whose column already exists.
     */
    protected boolean columnExists(SQLiteDatabase db, String table, String column)
    {
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        boolean exists = (cursor.getColumnIndex(column) != -1);
        cursor.close();
        return exists;
    }

	/**
	 * Returns the new row id, or -1 on failure; whereClause is used as the null-column hack.
	 */
	public long insert(String table, String whereClause, ContentValues values)
	{
		return (long) execute(DbOperation.Insert, table, null, values, whereClause, null);
	}
	
	/**
	 * Passes no selection args, so any values must already be in the query text.
	 */
	public Cursor rawQuery(String query)
	{
		return (Cursor) execute(DbOperation.RawQuery, null, query, null, null, null);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
        // A new database gets the full current schema at once, so no upgrade step runs for it.
        this.createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) 
	{
        // Creates any table an older database lacks, already with its current columns; that is why
        // most steps below check columnExists before adding a column.
        this.createTables(db);

		// Runs every step from oldVer up to newVer - 1; for example, upgrading from 18 to 22 runs
		// cases 18, 19, 20 and 21 in order. A version with no case does nothing.
		for (int i = oldVer ; i < newVer ; i++)
		{
			switch (i)
			{
			  case 1:
				  // onsale and new_product are not in createTables' product definition, so they
				  // exist only in a product table that was altered here, not in one rebuilt at
				  // step 6.
				  if (!this.columnExists(db, "product", "onsale"))
					  db.execSQL("ALTER TABLE product ADD onsale INTEGER AFTER price;");
				  if (!this.columnExists(db, "product", "new_product"))
					  db.execSQL("ALTER TABLE product ADD new_product INTEGER AFTER onsale;");
				  break;
			  case 2:
				  // Drops the cart and rebuilds it with the current definition, losing its rows.
				  db.execSQL("DROP TABLE CART");
				  this.createTables(db);
				  break;
			  case 3:
                  if (!this.columnExists(db, "project", "percent"))
                      db.execSQL("ALTER TABLE project ADD COLUMN percent INTEGER NOT NULL DEFAULT 0 ;");
                  if (!this.columnExists(db, "project", "update_time"))
                      db.execSQL("ALTER TABLE project ADD COLUMN update_time DATETIME AFTER percent;");
                  if (!this.columnExists(db, "project", "state"))
                  {
                      // set existed project state to finished and uploaded
                      db.execSQL("ALTER TABLE project ADD COLUMN state DATETIME AFTER update_time;");
                      // Marks every project finished, then marks uploaded those whose permalink is
                      // not the empty string. For example, permalink "abc" becomes uploaded, while
                      // "" stays finished, and so does NULL, because NULL != '' is not true. This
                      // runs only when the state column had to be added, not when createTables has
                      // just made the project table.
                      ContentValues v = new ContentValues();
                      v.put("state", "finished");
                      db.update("project", v, null, null);
                      v.put("state", "uploaded");
                      db.update("project", v, "permalink != ? ", new String[] { "" });
                  }
                  break;
              case 4: this.createTables(db);
                  break;
              // WHERE 1 matches every row, so the cart is emptied but the table is kept.
              case 5: db.execSQL("DELETE FROM cart WHERE 1;");
                  break;
              // After removing the sample projects and emptying the cart, the product tables are
              // dropped and rebuilt with their current columns; the product guards in later steps
              // then find those columns already present.
              case 6: this.deleteSampleProjects(db);
                  db.execSQL("DELETE FROM cart WHERE 1;");
				  db.execSQL("DROP TABLE product_params");
				  db.execSQL("DROP TABLE product");
				  this.createTables(db);
                  break;
              case 7:
                  if (!this.columnExists(db, "product", "hint"))
                      db.execSQL("ALTER TABLE product ADD COLUMN hint TEXT ;");
                  break;
			  case 8:
				  db.execSQL("DELETE FROM cart WHERE 1;");
				  if (!this.columnExists(db, "product_price", "params"))
					  db.execSQL("ALTER TABLE product_price ADD COLUMN params NVARCHAR ;");
				  break;
			  case 9:
				  if (!this.columnExists(db, "product", "scale"))
					  db.execSQL("ALTER TABLE product ADD COLUMN scale TEXT ;");
				  if (!this.columnExists(db, "product", "dpi"))
					  db.execSQL("ALTER TABLE product ADD COLUMN dpi TEXT ;");
				  if (!this.columnExists(db, "product", "scale_ratio_warn_max"))
					  db.execSQL("ALTER TABLE product ADD COLUMN scale_ratio_warn_max TEXT ;");
			      break;
			  case 10:
				  if (!this.columnExists(db, "product", "scale_ratio_max"))
					  db.execSQL("ALTER TABLE product ADD COLUMN scale_ratio_max TEXT ;");
				  break;
			  case 11:
				  // When product_price has a price column, it is dropped with all its rows and
				  // rebuilt by createTables.
				  if (this.columnExists(db, "product_price", "price"))
				  {
					  db.execSQL("DROP TABLE IF EXISTS product_price");
					  this.createTables(db);
				  }
				  break;
			  case 12:
				  if (!this.columnExists(db, "product", "applicable"))
					  db.execSQL("ALTER TABLE product ADD COLUMN applicable TEXT ;");
				  break;
			  case 13:
				  if (!this.columnExists(db, "project", "display_page_count"))
					  db.execSQL("ALTER TABLE project ADD COLUMN display_page_count TEXT ;");
				  break;
                case 14:
                    // Only group_type is checked; group_title is added in the same step, on the
                    // assumption that the two appear together.
                    if (!this.columnExists(db, "product", "group_type"))
                    {
                        db.execSQL("ALTER TABLE product ADD COLUMN group_type TEXT ;");
                        db.execSQL("ALTER TABLE product ADD COLUMN group_title TEXT ;");
                    }
                    break;
                case 15:
                    // Empties product while keeping the table; createTables then adds any tables
                    // still missing.
                    db.execSQL("DELETE FROM product WHERE 1;");
                    this.createTables(db);
                    break;
                case 16:
                    if (!this.columnExists(db, "product", "theme_exclusive"))
                        db.execSQL("ALTER TABLE product ADD COLUMN theme_exclusive INTEGER NOT NULL DEFAULT 0 ;");
                    if (!this.columnExists(db, "product", "enable_m_idx"))
                        db.execSQL("ALTER TABLE product ADD COLUMN enable_m_idx INTEGER NOT NULL DEFAULT 0 ;");
                    break;
                case 17:
                    if (!this.columnExists(db, "product_attribute_option", "image"))
                        db.execSQL("ALTER TABLE product_attribute_option ADD COLUMN image TEXT ;");
                    break;
				case 18:
					if (!this.columnExists(db, "product", "recommend_accessory"))
						db.execSQL("ALTER TABLE product ADD COLUMN recommend_accessory INTEGER NOT NULL DEFAULT 0 ;");
					if (!this.columnExists(db, "product", "hard_recommend_accessory"))
						db.execSQL("ALTER TABLE product ADD COLUMN hard_recommend_accessory INTEGER NOT NULL DEFAULT 0 ;");
					break;
				case 19:
					// 產品屬性預設選項
					if (!this.columnExists(db, "product_attribute_option", "is_default"))
						db.execSQL("ALTER TABLE product_attribute_option ADD COLUMN is_default TEXT ;");
					break;
				case 20:
					// addDiscontinueRemind
					if (!this.columnExists(db, "product", "discontinue_remind"))
						db.execSQL("ALTER TABLE product ADD COLUMN discontinue_remind TEXT ;");
					break;
				case 21:
					// Rebuilding the cart, rather than altering it, gives it the current columns,
					// such as package_option, and loses its rows.
					db.execSQL("DROP TABLE cart");
					this.createTables(db);
					break;
			}
		}
		
	}

	/**
	 * Every statement uses IF NOT EXISTS, so repeated calls only create missing tables and never
	 * change columns of existing ones; column changes must go through onUpgrade steps.
	 */
	protected void createTables(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS " +
				"product" + 
				" (" +
				"    _id                       INTEGER PRIMARY KEY AUTOINCREMENT," +
				"   name                      TEXT NOT NULL," + 
				"   abstract                  INTEGER," +
				"   type                      INTEGER," +
				"   appertain                 TEXT," +
				"   title                     TEXT," +
				"   description               TEXT," + 
				"   more_info                 TEXT," +
				"   discount_tip              TEXT," +
				"   icon                      TEXT," +
				"   icon_list                 TEXT," +
				"   url                       TEXT," +
				"   size                      TEXT," +
				"   page_count                TEXT," +
				"   currency                  TEXT," +
				"   price                     TEXT," +
				"   additional_price          TEXT," +
				"   tag_onsale                TEXT," +
				"   tag_new                   TEXT," +
				"   estimated_ship_date       TEXT," +
				"   working_days              TEXT," +
				"   hint                      TEXT," +
				"   scale                     TEXT," +
				"   dpi                       TEXT," +
				"   scale_ratio_warn_max      TEXT," +
				"   scale_ratio_max           TEXT," +
				"   applicable                TEXT," +
				"   group_type                TEXT," +
				"   group_title               TEXT," +
				"   theme_exclusive           INTEGER," +
                "   enable_m_idx              INTEGER," +
                "   recommend_accessory       INTEGER," +
			    "   hard_recommend_accessory  INTEGER," +
				"   discontinue_remind        TEXT" +
				");");

		// ON DELETE CASCADE removes a product's params when that product row is deleted while
		// SQLite foreign-key enforcement is on.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + 
				"product_params" + 
				" (" +
				"    _id         INTEGER PRIMARY KEY AUTOINCREMENT," +
				"    product_id  INTEGER," +
				"    name        TEXT NOT NULL," +
				"    p_key       TEXT NOT NULL," +
				"    p_value     TEXT NOT NULL," +
				"    FOREIGN KEY ( product_id ) REFERENCES product ( _id ) ON DELETE CASCADE" +
				");");
	
		db.execSQL("CREATE TABLE IF NOT EXISTS " + 
				"product_introduction" + 
				" (" +
				"    _id         INTEGER PRIMARY KEY AUTOINCREMENT," +
				"    product_id  INTEGER," +
				"    text        TEXT NOT NULL," +
				"    image       TEXT NOT NULL," +
				"    FOREIGN KEY ( product_id ) REFERENCES product ( _id ) ON DELETE CASCADE" +
				");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "product_attribute" +
                " (" +
                "    _id         INTEGER PRIMARY KEY AUTOINCREMENT," +
                "    product_id  INTEGER," +
                "    name        TEXT NOT NULL," +
                "    title       TEXT NOT NULL," +
                "    type        TEXT," +
                "    format      TEXT," +
                "    FOREIGN KEY ( product_id ) REFERENCES product ( _id ) ON DELETE CASCADE" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "product_attribute_option" +
                " (" +
                "    _id                   INTEGER PRIMARY KEY AUTOINCREMENT," +
                "    product_attribute_id  INTEGER," +
                "    name                  TEXT NOT NULL," +
                "    title                 TEXT NOT NULL," +
                "    image                 TEXT," +
				"    is_default            TEXT," +
                "    FOREIGN KEY ( product_attribute_id ) REFERENCES product_attribute ( _id ) ON DELETE CASCADE" +
                ");");

		// Refers to its product by a text value in product, with no foreign key, so deleting a
		// product leaves its prices in place.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + 
				"product_price" + 
				" (" +
				"    _id         INTEGER PRIMARY KEY AUTOINCREMENT," +
				"    product     TEXT NOT NULL," +
				"    quantity    INTEGER," +
				"    price          REAL," +
				"    pages       INTEGER," +
				"    params      NVARCHAR" +
				");");
		
		// project_id is UNIQUE because the project_page and cart foreign keys reference it, and
		// SQLite requires a referenced parent key to be unique.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + 
				"project" + 
				" (" +
				"    _id             INTEGER PRIMARY KEY AUTOINCREMENT," +
				"    project_id      TEXT NOT NULL UNIQUE," +
				"    permalink       TEXT," +
				"    product         TEXT," + 
				"    title           TEXT," + 
				"    subtitle        TEXT," + 
				"    author          TEXT," + 
				"    create_at       TEXT," +
				"    app_ver         TEXT," + 
				"    device          TEXT," + 
				"    folder          TEXT," + 
				"    project_data    TEXT," +
                "    percent         INTEGER NOT NULL DEFAULT 0," +
                "    update_time     DATETIME," +
                "    state           NVARCHAR(10)," +
                "    display_page_count TEXT" +
                ");");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + 
				"project_page" + 
				" (" +
				"    _id         INTEGER PRIMARY KEY AUTOINCREMENT," +
				"    project_id  TEXT NOT NULL," +
				"    page_idx    INTEGER," +
				"    file        TEXT," +
				"    FOREIGN KEY ( project_id ) REFERENCES project ( project_id ) ON DELETE CASCADE" +
				");");
		
		// Each cart row must name an existing project when foreign keys are enforced, and it is
		// removed along with that project.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + 
			"cart" + 
			" (" + 
			"    _id           INTEGER PRIMARY KEY AUTOINCREMENT," +
            "    product_type  INTEGER," +
			"    product_name  TEXT NOT NULL," +
			"    project_id    TEXT NOT NULL," +
			"    quantity      INTEGER," +
			"    order_option  TEXT," +
            "    package_option  TEXT," +
            "    FOREIGN KEY ( project_id ) REFERENCES project ( project_id ) ON DELETE CASCADE" +
			");");

		// news_id is UNIQUE, so inserting a second row with the same id fails, and insert returns
		// -1.
		db.execSQL("CREATE TABLE IF NOT EXISTS " +
				"news" +
				" (" +
				"    _id         INTEGER PRIMARY KEY AUTOINCREMENT," +
				"    news_id     INTEGER NOT NULL UNIQUE," +
				"    news_data   TEXT" +
				");");

		// sms_user_id is UNIQUE but nullable, and SQLite allows any number of rows with NULL
		// there.
		db.execSQL("CREATE TABLE IF NOT EXISTS " +
				"notification" +
				" (" +
				"    _id             INTEGER PRIMARY KEY AUTOINCREMENT," +
				"    sms_user_id     INTEGER UNIQUE," +
				"    action          TEXT," +
				"    action_id       INTEGER," +
				"    title           TEXT," +
				"    summary         TEXT," +
				"    message         TEXT," +
				"    url             TEXT," +
				"    category        TEXT," +
				"    receive_date    INTEGER," +
				"    expiry_date     INTEGER," +
				"    permission      TEXT," +
				"    is_read         INTEGER," +
				"    is_delete       INTEGER" +
				");");
	}
}
