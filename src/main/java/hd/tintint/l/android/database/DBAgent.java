/*
 * Stores and loads the app's local SQLite data: notifications, cart lines, the product catalog
 * with its child tables, price tables, projects with their pages, and news. The nested static DAO
 * classes share one writable SQLiteDatabase through DBAgent.openDatabase and closeDatabase. These
 * two calls count their callers, so the connection is opened on the first open and closed when the
 * count falls back to zero. Every open must be followed by exactly one close. Several lookups
 * reopen the connection inside an open section, which only raises the count. The instance methods
 * and listPageFiles go instead through DatabaseHelper's own rawQuery and closeDatabase.
 */
package hd.tintint.l.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.cart.AlarmScheduler;
import app.cart.CartHelper;
import app.cart.TimeUtils;
import app.db.CartColumns;
import app.db.DatabaseHelper;
import app.db.NotificationColumns;
import app.db.ProductAttributeColumns;
import app.db.ProductAttributeOptionColumns;
import app.db.ProductColumns;
import app.db.ProductIntroductionColumns;
import app.db.ProductParamsColumns;
import app.db.ProductPriceColumns;
import app.db.ProjectColumns;
import app.db.ProjectPageColumns;
import app.editor.helper.ProductHelper;
import app.model.CartSelection;
import app.model.ProjectPage;
import app.model.TextItem;
import app.util2.AppUtils;

import hd.tintint.l.android.modal.Cart;
import hd.tintint.l.android.modal.Notification;
import hd.tintint.l.android.modal.Product;
import hd.tintint.l.android.modal.ProductOption;
import hd.tintint.l.android.modal.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DBAgent {
	/**
	 * Number of openDatabase calls not yet matched by closeDatabase. Example: a list method opens
	 * (1), calls findPageFile, which opens (2) and closes (1), then closes itself (0). Only at
	 * that last step is the database closed.
	 */
	private static AtomicInteger openCounter = new AtomicInteger();
	
	/**
	 * Context handed to DatabaseHelper. Every getInstance call overwrites it, so it holds the
	 * context of whichever caller came last.
	 */
	private Context context;
	/**
	 * Single connection shared by all DAO classes. It is reused, not reopened, by nested opens
	 * while openCounter stays above zero.
	 */
	private static SQLiteDatabase database;
	private static DBAgent instance = null;

	// private constructor prevent instantiation
	private DBAgent() {}

	/**
	 * Releases one reference taken by openDatabase. Being static synchronized, it shares the class
	 * lock with openDatabase, so a decrement and close cannot interleave with another thread's
	 * increment and open. The counter drops on every call, so each close must pair with exactly
	 * one earlier open.
	 */
	public static synchronized void closeDatabase() {
		if (openCounter.decrementAndGet() == 0) {
			if(database!=null){
				database.close();
			}
		}
		Log.d(DBAgent.class.getSimpleName(), "mOpenCounter:" + openCounter.get());
	}

	/**
	 * Creates the singleton lazily on first use. Its context is refreshed on every call, including
	 * the calls made from openDatabase.
	 */
	public static synchronized DBAgent getInstance(Context context) {
		if (instance == null) {
			instance = new DBAgent();
		}
		instance.context = context;
		return instance;
	}

	/**
	 * Takes one reference on the shared connection and returns it. Only the call that raises the
	 * count from 0 to 1 asks DatabaseHelper for a writable database; later calls return the object
	 * already open. Callers check the result for null and isOpen before using it.
	 */
	public static synchronized SQLiteDatabase openDatabase(Context context) {
		getInstance(context);
		
		// A lock held by the calling thread is reentrant, so the count is taken without waiting
		// for it.
		if (openCounter.incrementAndGet() == 1) {
			// Opening new database 
			database = DatabaseHelper.getInstance(instance.context).getWritableDatabase();
		}
		Log.d(DBAgent.class.getSimpleName(), "mOpenCounter:" + openCounter.get());
		return database;
	}
	
	/**
	 * Looks up the _id of the project row with this project_id, or -1 when none matches. The id is
	 * put into the SQL text with single quotes doubled, so a'b becomes 'a''b'. String.valueOf
	 * turns a null id into the text null.
	 */
	public int findProjectRowId(String projectId) {
		int rowId = -1;
		String sql = "SELECT _id FROM project WHERE project_id='" + String.valueOf(projectId).replace("'", "''") + "';";
		Cursor cursor = DatabaseHelper.getInstance(context).rawQuery(sql);  
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			rowId = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		DatabaseHelper.getInstance(context).closeDatabase();
		return rowId;
	}
	
	/**
	 * Counts cart rows by selecting project_id for every row and taking the cursor's row count; 0
	 * for an empty table.
	 */
	public int countCartItems() {
		int total = 0;
		String sql = "SELECT project_id FROM CART;";
		Cursor c = DatabaseHelper.getInstance(context).rawQuery(sql);
		total = c.getCount();
		c.close();
		DatabaseHelper.getInstance(context).closeDatabase();
		return total;
	}

	/**
	 * Gives the news_id of the row with the highest _id, since rows come back in descending _id
	 * order and only the first is read. An empty news table yields an empty string.
	 */
	public String getLatestNewsId() {
		String nid = "";
		String sql = "SELECT *  FROM news ORDER BY _id DESC;";
		Cursor c = DatabaseHelper.getInstance(context).rawQuery(sql);
		if (c.getCount() > 0) {
			c.moveToFirst();
			nid = c.getString(c.getColumnIndex("news_id"));
		}
		c.close();
		DatabaseHelper.getInstance(context).closeDatabase();
		return nid;
	}

	/**
	 * Adds one news row through DatabaseHelper.insert and passes its return value straight back.
	 */
	public long insertNews(String id, String content) {
		ContentValues values = new ContentValues();
		values.put("news_id", id);
		values.put("news_data", content);
		
		return DatabaseHelper.getInstance(context).insert("news", null, values);
	}

	/**
	 * Notification table access with two kinds of removal. markDeleted and markAllDeleted only set
	 * is_delete to 1, which listNotifications and countUnread filter out, while deleteExpired and
	 * deletePrivate remove rows. Each public method opens and closes the shared connection itself.
	 * When the database is unavailable, each keeps its starting value: -1, null, 0 or an empty
	 * list.
	 */
	public static class NotificationDao {
		/**
		 * Soft-deletes one notification by its _id. Returns the number of rows updated, 0 when the
		 * id is unknown.
		 */
		public static int markDeleted(Context context, Notification notification) {
			int updateCount = -1;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("is_delete", 1);

				updateCount = db.update("notification", values, "_id = ? ",
						new String[] { String.valueOf(notification.id) });

				DBAgent.closeDatabase();
			}
			return updateCount;
		}

		/**
		 * Soft-deletes each notification in turn and returns the count from the last update only.
		 * A result of 1 therefore says nothing about earlier items. An empty list skips the loop
		 * and returns -1.
		 */
		public static int markAllDeleted(Context context, ArrayList<Notification> notifications) {
			int updateCount = -1;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				for (int i = 0; i < notifications.size(); i++) {
					ContentValues values = new ContentValues();
					values.put("is_delete", 1);

					updateCount = db.update("notification", values, "_id = ? ",
							new String[] { String.valueOf(notifications.get(i).id) });

					if (updateCount < 0) {
						break;
					}
				}
				DBAgent.closeDatabase();
			}

			return updateCount;
		}

		/**
		 * Removes notifications whose expiry_date is at or before the current time from
		 * TimeUtils.currentTimeSeconds. The expiry_date >= 0 guard means rows with a negative
		 * expiry_date are never removed here. Example with current time 2000: expiry 1500 is
		 * deleted, while 2500 and -1 are kept. Runs on a connection the caller already opened.
		 */
		private static int deleteExpired(SQLiteDatabase db) {
			String whereClause = "expiry_date >= 0 AND expiry_date <= ? ";
			int deleteCount = db.delete("notification", whereClause,
					new String[] { String.valueOf(TimeUtils.currentTimeSeconds()) });
			return deleteCount;
		}

		/**
		 * Hard-deletes every row whose permission column equals the text private and returns the
		 * delete count.
		 */
		public static int deletePrivate(Context context) {
			int deleteCount = -1;
			SQLiteDatabase db = DBAgent.openDatabase(context);
			String whereClause = "permission = ? ";
			if (db != null && db.isOpen()) {
				deleteCount = db.delete("notification", whereClause, new String[] { "private" });
				DBAgent.closeDatabase();
			}
			return deleteCount;
		}

		/**
		 * Gives the most recently received notification with this action and action_id, because
		 * rows are ordered by receive_date descending and only the first is read. Null when none
		 * match.
		 */
		public static Notification findByAction(Context context, String action, int actionId) {
			Notification notification = null;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				String whereClause = "action = ? AND action_id = ? ";

				Cursor cursor = db.query("notification", NotificationColumns.columns, whereClause,
						new String[] { action, String.valueOf(actionId) }, null, null, "receive_date desc");

				if (cursor.moveToFirst()) {
					notification = new Notification(cursor);
				}
				cursor.close();
				DBAgent.closeDatabase();
			}
			return notification;
		}

		/**
		 * Purges expired rows first, so they are never counted. It then counts notifications that
		 * are unread and not soft-deleted. moveToFirst guards the empty case, leaving 0.
		 */
		public static int countUnread(Context context) {
			int count = 0;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				deleteExpired(db);

				String whereClause = "is_read = ?  AND is_delete = ? ";

				Cursor cursor = db.query("notification", NotificationColumns.columns, whereClause,
						new String[] { String.valueOf(0), String.valueOf(0) }, null, null, null);

				if (cursor.moveToFirst()) {
					count = cursor.getCount();
				}
				cursor.close();

				DBAgent.closeDatabase();
			}

			return count;
		}

		/**
		 * Upserts notifications parsed from SMS maps, keyed by sms_user_id. An existing row has
		 * its content fields overwritten but keeps its is_read and is_delete flags. A new row
		 * takes those flags from the parsed Notification. The method is synchronized on
		 * NotificationDao.class, so two concurrent imports run one after the other.
		 */
		public static synchronized int saveFromSms(Context context, ArrayList<Map<String, String>> smsList) {
			int ret = -1;
			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				for (Map<String, String> sms : smsList) {
					Notification tmp = new Notification(sms);

					Log.d("DBAgent", "sms_user_id = '" + tmp.smsUserId + "'");
					Cursor cursor = db.query("notification", NotificationColumns.columns,
							"sms_user_id = ? ",
							new String[] { String.valueOf(tmp.smsUserId) }, null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							ContentValues values = new ContentValues();
							values.put("action", tmp.action);
							values.put("action_id", tmp.actionId);
							values.put("category", tmp.category);
							values.put("title", tmp.title);
							values.put("summary", tmp.summary);
							values.put("message", tmp.message);
							values.put("url", tmp.url);
							values.put("permission", tmp.permission);
							values.put("receive_date", tmp.receiveDate);
							values.put("expiry_date", tmp.expiryDate);

							// On this branch ret is an updated-row count; on the insert branch it
							// is a row id. Either is positive on success.
							ret = db.update("notification", values, "sms_user_id = ? ",
									new String[] { String.valueOf(tmp.smsUserId) });
						} else {
							ContentValues values = new ContentValues();
							values.put("sms_user_id", tmp.smsUserId);
							values.put("action", tmp.action);
							values.put("action_id", tmp.actionId);
							values.put("category", tmp.category);
							values.put("title", tmp.title);
							values.put("summary", tmp.summary);
							values.put("message", tmp.message);
							values.put("url", tmp.url);
							values.put("permission", tmp.permission);
							values.put("receive_date", tmp.receiveDate);
							values.put("expiry_date", tmp.expiryDate);
							values.put("is_read", tmp.read ? 1 : 0);
							values.put("is_delete", tmp.deleted ? 1 : 0);
							ret = (int) db.insert("notification", null, values);

						}
						cursor.close();
					}
					// Stops at the first non-positive ret and leaves later entries unsaved.
					// Nothing runs in a transaction, so rows saved before the stop remain. The
					// result is ret for the last processed entry, or -1 for an empty list.
					if (ret <= 0) {
						break;
					}
				}
				DBAgent.closeDatabase();
			}
			return ret;
		}

		/**
		 * Returns all notifications not soft-deleted, newest receive_date first.
		 */
		public static ArrayList<Notification> listNotifications(Context context) {
			ArrayList<Notification> notifications = new ArrayList<Notification>();

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {

				String whereClause = "is_delete = ? ";

				Cursor cursor = db.query("notification", NotificationColumns.columns, whereClause,
						new String[] { String.valueOf(0) }, null, null, "receive_date desc");

				if (cursor.moveToFirst()) {
					do {
						Notification noti = new Notification(cursor);
						notifications.add(noti);
					} while (cursor.moveToNext());
				}
				cursor.close();
				DBAgent.closeDatabase();
			}
			return notifications;
		}

		/**
		 * Sets is_read to 1 for each notification by _id, reusing one ContentValues for all
		 * updates. Returns the last update's row count, or -1 for an empty list.
		 */
		public static int markRead(Context context, ArrayList<Notification> notifications) {
			int updateCounter = -1;

			SQLiteDatabase db = DBAgent.openDatabase(context);

			if (db != null && db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("is_read", 1);

				for (int i = 0; i < notifications.size(); i++) {
					updateCounter = db.update("notification", values, "_id = ? ",
							new String[] { String.valueOf(notifications.get(i).id) });
					if (updateCounter < 0) {
						break;
					}
				}
				DBAgent.closeDatabase();
			}
			return updateCounter;
		}

		/**
		 * The null where clause marks every notification read, soft-deleted rows included. Returns
		 * the number of rows updated.
		 */
		public static int markAllRead(Context context) {
			int updateCounter = -1;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("is_read", 1);
				
				updateCounter = db.update("notification", values, null, null);
				
				DBAgent.closeDatabase();
			}

			return updateCounter;
		}

		/**
		 * Writes all content fields and both flags back to the row selected by _id; sms_user_id is
		 * not written and keeps its stored value. Booleans are stored as 1 or 0.
		 */
		public static int updateNotification(Context context, Notification notification) {
			int updateCount = -1;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				ContentValues values = new ContentValues();

				values.put("action", notification.action);
				values.put("action_id", notification.actionId);
				values.put("category", notification.category);
				values.put("title", notification.title);
				values.put("summary", notification.summary);
				values.put("message", notification.message);
				values.put("url", notification.url);
				values.put("permission", notification.permission);
				values.put("receive_date", notification.receiveDate);
				values.put("expiry_date", notification.expiryDate);
				values.put("is_read", notification.read ? 1 : 0);
				values.put("is_delete", notification.deleted ? 1 : 0);

				updateCount = db.update("notification", values, "_id = ? ",
						new String[] { String.valueOf(notification.id) });

				DBAgent.closeDatabase();
			}

			return updateCount;
		}

	}
	
	/**
	 * Parcelable holder of cart line fields, for passing between Android components.
	 */
	public static class CartItem implements Parcelable {
		public String id;
		public String productName;
		public int productType;
		public String projectId;
		public String quantity;
		public String orderOption;
		public String packageOption;
		public String extra;

		public CartItem() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Write order must match the reading constructor exactly. Parcel carries no field names,
		 * so swapping two writes would silently swap the values read back.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(productName);
			dest.writeInt(productType);
			dest.writeString(projectId);
			dest.writeString(quantity);
			dest.writeString(orderOption);
			dest.writeString(packageOption);
			dest.writeString(extra);
		}

		/**
		 * Reads fields in the same order writeToParcel wrote them.
		 */
		public CartItem(Parcel in) {
			id = in.readString();
			productName = in.readString();
			productType = in.readInt();
			projectId = in.readString();
			quantity = in.readString();
			orderOption = in.readString();
			packageOption = in.readString();
			extra = in.readString();
		}

		/**
		 * Lets the framework rebuild CartItem objects and arrays from a Parcel.
		 */
		public static final Parcelable.Creator<CartItem> CREATOR = new Parcelable.Creator<CartItem>() {
			public CartItem createFromParcel(Parcel in) {
				return new CartItem(in);
			}

			public CartItem[] newArray(int size) {
				return new CartItem[size];
			}
		};

	}

	/**
	 * Cart table access. listCarts attaches each row's project and product and deletes rows whose
	 * product can no longer be found.
	 */
	public static class CartDao {
		/**
		 * Cancels cart alarms through AlarmScheduler before deleting every cart row, so the alarms
		 * are cancelled even when the database cannot be opened. Returns true only when at least
		 * one row was deleted; an already empty cart gives false.
		 */
		public static boolean clearCart(Context context) {
			boolean success = false;

			AlarmScheduler.cancelCartAlarms(context, true);

			int deleteCount = -1;
			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				deleteCount = db.delete("cart", null, null);

				DBAgent.closeDatabase();
			}
			success = (deleteCount > 0) ? true : false;

			return success;
		}

		/**
		 * Counts cart rows by querying only the _id column; 0 when empty.
		 */
		public static int countCarts(Context context) {
			int count = 0;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {

				Cursor cursor = db.query("cart", new String[] { "_id" }, null, null, null, null,
						null);
				if (cursor.moveToFirst()) {
					count = cursor.getCount();
				}
				cursor.close();

				DBAgent.closeDatabase();
			}

			return count;
		}

		/**
		 * Deletes the row whose _id equals cart.id; true only if a row was removed.
		 */
		public static boolean deleteCart(Context context, Cart cart) {
			boolean success = false;

			int deleteCount = -1;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {

				deleteCount = db.delete("cart", "_id = ? ",
						new String[] { String.valueOf(cart.id) });

				DBAgent.closeDatabase();
			}

			success = (deleteCount > 0) ? true : false;

			return success;
		}

		/**
		 * Reads every row for the project and keeps the last one the cursor returns. With several
		 * cart rows for one project, only that row comes back; null when none exist.
		 */
		public static Cart findByProject(Context context, String projectId) {
			Cart cart = null;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {

				String whereClause = "project_id = ? ";

				Cursor cursor = db.query("cart", CartColumns.columns, whereClause,
						new String[] { projectId }, null, null, null);

				if (cursor.moveToFirst()) {
					do {
						cart = new Cart(cursor);
					} while (cursor.moveToNext());
				}
				cursor.close();

				DBAgent.closeDatabase();
			}
			return cart;
		}

		/**
		 * Finds a cart line identical to the request. SQL narrows the rows by product type, name,
		 * project and package option; productType is written into the SQL as a number, while the
		 * strings are bound as arguments. Order options are then compared in Java with
		 * Cart.sameOptions, and the first match is returned, or null.
		 */
		public static Cart findCart(Context context, final int productType, final String productName,
				final String projectId, ArrayList<Cart.OrderOption> orderOptionList, String packageOption) {
			Cart returned = null;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {

				String whereClause = "product_type=" + productType
						+ " AND product_name= ?  AND project_id= ?  AND package_option = ?";
				Cursor cursor = db.query("cart", CartColumns.columns, whereClause, new String[] {
						productName, projectId, packageOption }, null, null, null);

				if (cursor.moveToFirst()) {
					do {
						Cart temp = new Cart(cursor);
						if (temp.sameOptions(orderOptionList) && temp.packageOption.equals(packageOption)) {
							returned = temp;
							break;
						}
					} while (cursor.moveToNext());
				}
				cursor.close();

				DBAgent.closeDatabase();
			}
			return returned;
		}

		/**
		 * Inserts a new cart row and returns its row id, or -1 when the insert fails or the
		 * database is unavailable. No duplicate check is made here; findCart is the lookup for an
		 * identical line.
		 */
		public static int addCart(Context context, Cart cart) {
			int ret = -1;
			ContentValues values = new ContentValues();
			values.put("product_type", cart.productType);
			values.put("product_name", cart.productName);
			values.put("project_id", cart.projectId);
			values.put("quantity", cart.quantity);
			values.put("order_option", cart.orderOption);
			values.put("package_option", cart.packageOption);

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				ret = (int) db.insert("cart", null, values);
				DBAgent.closeDatabase();
			}
			return ret;
		}

		/**
		 * Loads carts ordered by product_type ascending, then package_option descending, and
		 * attaches a project and product to each. A row with a matching project is kept only if
		 * that project's product exists. A row without a project is kept only if its own product
		 * exists with type 1. Every other row is deleted from the cart table during the scan, so
		 * this read also prunes entries.
		 */
		public static ArrayList<Cart> listCarts(Context context) {
			ArrayList<Cart> carts = new ArrayList<Cart>();

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				Cursor cursor = db.query("cart", CartColumns.columns, null, null, null, null,
						"product_type asc,package_option desc");

				if (cursor.moveToFirst()) {
					do {
						Cart cart = new Cart(cursor);

						// The project must match both the cart's product name and its project id.
						Cursor cur = db.query("project", ProjectColumns.columns,
								"product = ? AND project_id = ? ", new String[] {
								cart.productName, cart.projectId }, null, null, null);
						if (cur.moveToFirst()) {
							Project project = new Project(cur);
							// queryPageFile reuses this open connection. findPageFile on the next
							// line opens and closes again, but that only raises openCounter to 2
							// and back to 1, so the connection stays open for the rest of the
							// loop.
							project.setMainImage(ProjectPageDao.queryPageFile(db, project.projectId, 0));
							if (ProductHelper.isFramedPrintProduct(project.product)) {
								project.setOverlayImage(ProjectPageDao.findPageFile(context, project.projectId, 1));
							}
							cart.setProject(project);

							Cursor c = db.query("product", ProductColumns.columns, "name = ? ",
									new String[] { project.product }, null, null, null);
							if (c.moveToFirst()) {
								Product product = new Product(c);
								// loadDetails runs on the same db and does not touch the counter.
								ProductDao.loadDetails(db, product);
								cart.setProduct(product);

								carts.add(cart);
							} else {
								db.delete("cart", "_id = ? ", new String[] { String.valueOf(cart.id) });
							}
							c.close();
						} else {
							
							// With no project row, the product is looked up by the cart's stored
							// product name.
							Cursor c = db.query("product", ProductColumns.columns,
									"name = ? ", new String[] { cart.productName }, null, null, null);

							if (c.moveToFirst()) {
								Product product = new Product(c);
								// Without a project, only products of type 1 stay in the cart; any
								// other type is deleted.
								if (product.type == 1) {
									ProductDao.loadDetails(db, product);
									cart.setProduct(product);
									carts.add(cart);
								} else {
									
									db.delete("cart", "_id = ? ", new String[] { String.valueOf(cart.id) });
								}
							} else {
								
								db.delete("cart", "_id = ? ",
										new String[] { String.valueOf(cart.id) });
							}
							c.close();
						}
						cur.close();
					} while (cursor.moveToNext());
				}
				cursor.close();
				DBAgent.closeDatabase();
			}
			return carts;
		}

		/**
		 * Turns the pruned cart list into selections through CartHelper.buildCartItems. It carries
		 * over the deletions made by listCarts.
		 */
		public static ArrayList<CartSelection> listCartSummaries(Context context) {
			ArrayList<Cart> carts = CartDao.listCarts(context);
			ArrayList<CartSelection> selections = CartHelper.buildCartItems(context, carts);

			return selections;
		}

		/**
		 * Overwrites all six stored columns of the row with _id equal to cart.id. Returns the
		 * number of rows updated, or -1 if the database is unavailable.
		 */
		public static int updateCart(Context context, Cart cart) {
			int updateCount = -1;
			ContentValues values = new ContentValues();
			values.put("product_type", cart.productType);
			values.put("product_name", cart.productName);
			values.put("project_id", cart.projectId);
			values.put("quantity", cart.quantity);
			values.put("order_option", cart.orderOption);
			values.put("package_option", cart.packageOption);

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				updateCount = db.update("cart", values, "_id = ? ", new String[] { String.valueOf(cart.id) });
				DBAgent.closeDatabase();
			}

			return updateCount;
		}

	}

	/**
	 * Product price table, replaced as a whole by saveProductPrices and read one product at a
	 * time.
	 */
	public static class ProductPriceDao {
		/**
		 * Replaces the whole product_price table inside one transaction. The first insert without
		 * a positive row id stops the loop with res non-positive, so the transaction is not marked
		 * successful. endTransaction then rolls back both the inserts and the deletion. An empty
		 * list also leaves res at -1 and rolls back, keeping the old prices.
		 */
		public static int saveProductPrices(Context context, ArrayList<app.model.CartItem> prices) {
			int res = -1;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				db.beginTransaction();
				
				db.delete("product_price", null, null);
				// Clears the table's entry in SQLITE_SEQUENCE, so any AUTOINCREMENT numbering
				// restarts after the wipe.
				db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'product_price'");

				for (app.model.CartItem item : prices) {
					ContentValues values = new ContentValues();
					values.put("product", item.productName);
					values.put("quantity", item.quantity);
					values.put("price", item.price);
					values.put("pages", item.pageCount);
					values.put("params", item.params);

					res = (int) db.insert("product_price", null, values);

					if (res <= 0) {
						break;
					}
				}
				
				if (res > 0) {
					db.setTransactionSuccessful();
				}
				db.endTransaction();

				DBAgent.closeDatabase();
			}

			return res;
		}

		/**
		 * Returns one product's price rows ordered by pages, then quantity: for example (pages 20,
		 * qty 1), (20, 5), (40, 1).
		 */
		public static ArrayList<app.model.CartItem> listProductPrices(Context context, String productName) {
			ArrayList<app.model.CartItem> prices = new ArrayList<app.model.CartItem>();

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {

				Cursor cursor = db.query("product_price", ProductPriceColumns.columns, "product = ? ", new String[] { productName }, null, null, "pages asc , quantity asc");

				if (cursor.moveToFirst()) {
					do {
						app.model.CartItem price = new app.model.CartItem(cursor);
						prices.add(price);
					} while (cursor.moveToNext());
				}
				cursor.close();

				DBAgent.closeDatabase();
			}

			return prices;
		}

	}

	/**
	 * Product catalog access. Each product row has child rows in product_params,
	 * product_introduction and product_attribute, with product_attribute_option rows under each
	 * attribute. saveProducts rewrites all of them, and loadDetails reads them back through
	 * product.rowId.
	 */
	public static class ProductDao {

		/**
		 * Returns the product with this _id with its details loaded, or null.
		 */
		public static Product findById(Context context, int id) {
			Product product = null;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				Cursor cursor = db.query("product", ProductColumns.columns, "_id = ? ",
						new String[] { String.valueOf(id) }, null, null, null);
				if (cursor.moveToFirst()) {
					product = new Product(cursor);
					loadDetails(db, product);
				}
				cursor.close();
				DBAgent.closeDatabase();
			}

			return product;
		}

		/**
		 * Returns the first product row with this name, details loaded, or null.
		 */
		public static Product findByName(Context context, String name) {
			Product product = null;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				Cursor cursor = db.query("product", ProductColumns.columns, "name = ? ",
						new String[] { name }, null, null, null);
				if (cursor.moveToFirst()) {
					product = new Product(cursor);
					loadDetails(db, product);
				}
				cursor.close();

				DBAgent.closeDatabase();
			}
			return product;
		}

		/**
		 * Load related product details into the passed-in object.
		 */
		private static void loadDetails(SQLiteDatabase db, Product product) {
			// Fills the product from its child tables keyed by product.rowId, on a connection the
			// caller owns; every cursor opened here is closed here. params and layers are replaced
			// with fresh lists. Attributes are appended to product.options, so each call adds them
			// again to whatever that list already holds.
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			ArrayList<TextItem> layers = new ArrayList<TextItem>();
			
			Cursor cursor = db.query("product_params", ProductParamsColumns.columns, "product_id = ? ",
					new String[] { String.valueOf(product.rowId) }, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					NameValuePair pair = new BasicNameValuePair(
							cursor.getString(cursor.getColumnIndex("p_key")),
							cursor.getString(cursor.getColumnIndex("p_value")));
					params.add(pair);

				} while (cursor.moveToNext());
			}
			cursor.close();
			product.params = params;

			cursor = db.query("product_introduction", ProductIntroductionColumns.columns, "product_id = ? ",
					new String[] { String.valueOf(product.rowId) }, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					TextItem item = new TextItem(cursor);
					layers.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
			product.layers = layers;
			
			
			cursor = db.query("product_attribute", ProductAttributeColumns.columns, "product_id = ? ",
					new String[] { String.valueOf(product.rowId) }, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					ProductOption option = new ProductOption(cursor);

					// Each attribute gets its own nested query for its option values, keyed by the
					// attribute's rowId.
					Cursor c = db.query("product_attribute_option", ProductAttributeOptionColumns.columns, "product_attribute_id = ? ",
							new String[] { String.valueOf(option.rowId) }, null, null, null);
					if (c.moveToFirst()) {
						do {
							ProductOption.OptionValue opVal = new ProductOption.OptionValue(c);
							option.values.add(opVal);
						} while (c.moveToNext());
					}
					c.close();
					product.options.add(option);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		/**
		 * Returns type 0 products, one per name because of GROUP BY name, in _id order. A row is
		 * skipped without loading details when AppUtils.isNullOrNullString is true for its
		 * discontinueRemind.
		 */
		public static ArrayList<Product> listVisible(Context context) {
			ArrayList<Product> products = new ArrayList<Product>();

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				Cursor cursor = db.query("product", ProductColumns.columns, "type = ? ",
						new String[] { String.valueOf(0) }, "name", null,
						"_id asc");
				if (cursor.moveToFirst()) {
					do {
						Product product = new Product(cursor);
						if (!AppUtils.isNullOrNullString(product.discontinueRemind)) {
							loadDetails(db, product);
						} else {
							// In a do-while, continue jumps to the moveToNext condition, so the
							// loop still advances to the next row.
							continue;
						}
						products.add(product);
					} while (cursor.moveToNext());
				}
				cursor.close();

				DBAgent.closeDatabase();
			}

			return products;
		}

		/**
		 * Replaces the whole catalog in one transaction. Child tables are cleared before product.
		 * Then each product is inserted, followed by its params, introductions, attributes and
		 * attribute options. res carries the last insert's id through every step. Any non-positive
		 * value skips the remaining steps and ends the loop, and only a positive final res
		 * commits. An empty list leaves res at -1, so the wipe is rolled back.
		 */
		public static int saveProducts(Context context, ArrayList<Product> products) {
			int res = -1;
			
			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				db.beginTransaction();
				
				db.delete("product_attribute_option", null, null);
				db.delete("product_attribute", null, null);
				db.delete("product_introduction", null, null);
				db.delete("product_params", null, null);
				db.delete("product", null, null);
				
				// Resets any AUTOINCREMENT counters of the five tables, so new row ids start over.
				db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'product_attribute_option'");
				db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'product_attribute'");
				db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'product_introduction'");
				db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'product_params'");
				db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'product'");
				
				for (Product product : products) {
					ContentValues values = new ContentValues();
					values.put("abstract", product.isAbstract ? 1 : 0);
					values.put("type", product.type);
					values.put("name", product.name);
					values.put("appertain", product.appertain);
					values.put("title", product.title);
					values.put("description", product.description);
					values.put("more_info", product.moreInfo);
					values.put("discount_tip", product.discountTip);
					values.put("icon", product.icon);
					values.put("icon_list", product.iconList);
					values.put("url", product.url);
					values.put("hint", product.hint);
					values.put("size", product.size);
					values.put("page_count", product.pageCount);
					values.put("currency", product.currency);
					values.put("price", product.price);
					values.put("additional_price", product.additionalPrice);
					values.put("tag_onsale", product.tagOnsale);
					values.put("tag_new", product.tagNew);
					values.put("estimated_ship_date", product.estimatedShipDate);
					values.put("working_days", product.workingDays);
					values.put("scale", product.scale);
					values.put("dpi", product.dpi);
					values.put("scale_ratio_warn_max", product.scaleRatioWarnMax);
					values.put("scale_ratio_max", product.scaleRatioMax);
					values.put("applicable", product.applicable);
					values.put("group_type", product.groupType);
					values.put("group_title", product.groupTitle);
					values.put("theme_exclusive", product.themeExclusive ? 1 : 0);
					values.put("enable_m_idx", product.mIdxEnabled ? 1 : 0);
					values.put("recommend_accessory", product.recommendAccessory ? 1 : 0);
					values.put("hard_recommend_accessory", product.hardRecommendAccessory ? 1 : 0);
					values.put("discontinue_remind", product.discontinueRemind);
					res = (int) db.insert("product", null, values);
					// This id is the product_id written into every child row below. If the insert
					// failed, it is -1 and the children are skipped.
					product.rowId = res;

					List<NameValuePair> params = product.params;
					if (params != null && params.size() > 0) {
						if (res > 0) {
							for (NameValuePair pair : product.params) {
								// Only BasicNameValuePair entries are stored; other NameValuePair
								// types are passed over.
								if (pair instanceof BasicNameValuePair) {
									BasicNameValuePair vPair = (BasicNameValuePair) pair;

									values = new ContentValues();
									values.put("product_id", product.rowId);
									values.put("name", product.name);
									values.put("p_key", vPair.getName());
									values.put("p_value", vPair.getValue());
									res = (int) db.insert("product_params", null, values);

									if (res <= 0) {
										break;
									}
								} else {
									continue;
								}
							}
						}
					}
					
					ArrayList<TextItem> layers = product.layers;
					if (layers != null && layers.size() > 0) {
						// res may by now be the last param row id. A failed param insert leaves it
						// non-positive and skips the layers.
						if (res > 0) {
							for (TextItem item : product.layers) {
								values = new ContentValues();
								values.put("product_id", product.rowId);
								values.put("text", item.text);
								values.put("image", item.image);
								res = (int) db.insert("product_introduction", null, values);

								if (res <= 0) {
									break;
								}
							}
						}
					}
					
					ArrayList<ProductOption> options = product.options;
					if (options != null && options.size() > 0) {
						if (res > 0) {
							for (ProductOption option : product.options) {
								values = new ContentValues();
								values.put("product_id", product.rowId);
								values.put("name", option.name);
								values.put("title", option.title);
								values.put("type", option.type);
								values.put("format", option.format);

								res = (int) db.insert("product_attribute", null, values);
								// option.rowId is set before its values are inserted, because each
								// value row refers to it through product_attribute_id.
								if (res > 0) {
									option.rowId = res;
									
									for (ProductOption.OptionValue value : option.values) {
										values = new ContentValues();
										values.put("product_attribute_id", option.rowId);
										values.put("name", value.name);
										values.put("title", value.title);
										values.put("image", value.image);
										values.put("is_default", value.isDefault);
										
										res = (int) db.insert("product_attribute_option", null, values);
										
										if (res <= 0) {
											break;
										}
									}
								}
								// Leaves the attribute loop whether the attribute insert failed or
								// one of its option values did.
								if (res <= 0) {
									break;
								}
							}
						}
					}
					
					
					// Ends the product loop after any failure, so the transaction is never marked
					// successful and is rolled back.
					if (res <= 0) {
						break;
					}
				}
				
				if (res > 0) {
					db.setTransactionSuccessful();
				}
				db.endTransaction();

				DBAgent.closeDatabase();
			}

			return res;
		}

		/**
		 * Maps p_key to p_value for rows whose name column equals the product name. When a key
		 * appears twice, the later row overwrites the earlier one.
		 */
		public static HashMap<String, String> findParams(Context context, String productName) {
			HashMap<String, String> params = new HashMap<String, String>();

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				Cursor cursor = db.query("product_params", ProductParamsColumns.columns,
						"name = ? ", new String[] { productName }, null, null, null);
				if (cursor.moveToFirst()) {
					do {
						params.put(cursor.getString(cursor.getColumnIndex("p_key")),
								cursor.getString(cursor.getColumnIndex("p_value")));
					} while (cursor.moveToNext());
				}
				cursor.close();
				DBAgent.closeDatabase();
			}

			return params;
		}

		/**
		 * Returns types 0 and 1 together, one product per name, in _id order, each with details
		 * loaded.
		 */
		public static ArrayList<Product> listStandard(Context context) {

			ArrayList<Product> products = new ArrayList<Product>();

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				Cursor cursor = db.query(
						"product",
						ProductColumns.columns,
						"type = ? OR  type = ? ",
						new String[] { String.valueOf(0), String.valueOf(1) },
						"name", null, "_id asc");

				if (cursor.moveToFirst()) {
					do {
						Product product = new Product(cursor);

						loadDetails(db, product);

						products.add(product);
					} while (cursor.moveToNext());
				}
				cursor.close();

				DBAgent.closeDatabase();
			}

			return products;
		}

		/**
		 * Returns products of one type, grouped by name and in _id order, with details loaded.
		 */
		public static ArrayList<Product> listByType(Context context, int type) {
			ArrayList<Product> products = new ArrayList<Product>();

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				Cursor cursor = db.query("product", ProductColumns.columns, "type = ? ",
						new String[] { String.valueOf(type) }, "name", null, "_id asc");
				if (cursor.moveToFirst()) {
					do {
						Product product = new Product(cursor);

						loadDetails(db, product);

						products.add(product);
					} while (cursor.moveToNext());
				}
				cursor.close();

				DBAgent.closeDatabase();
			}

			return products;
		}

		/**
		 * Returns products whose appertain column equals the argument, with no grouping or
		 * explicit order, with details loaded.
		 */
		public static ArrayList<Product> listByAppertain(Context context, String appertain) {
			ArrayList<Product> products = new ArrayList<Product>();

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				Cursor cursor = db.query("product", ProductColumns.columns,
						"appertain = ? ", new String[] { appertain }, null, null, null);
				if (cursor.moveToFirst()) {
					do {
						Product product = new Product(cursor);

						loadDetails(db, product);

						products.add(product);
					} while (cursor.moveToNext());
				}
				cursor.close();

				DBAgent.closeDatabase();
			}

			return products;
		}

	}

	/**
	 * Project page storage: one row per project and page index, holding that page's file.
	 */
	public static class ProjectPageDao {
		/**
		 * Returns the page with this project id and index, the index given as text, or null.
		 */
		public static ProjectPage findPage(Context context, String projectId, String pageIndex) {
			ProjectPage page = null;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				Cursor cursor = db.query("project_page", ProjectPageColumns.columns,
						"project_id = ? AND page_idx = ? ",
						new String[] { projectId, pageIndex }, null, null, "page_idx asc");

				if (cursor.moveToFirst()) {
					page = new ProjectPage(cursor);
				}
				cursor.close();
				DBAgent.closeDatabase();
			}

			return page;
		}

		/**
		 * Wraps queryPageFile in its own open and close. Null when the page row is missing or the
		 * database is unavailable.
		 */
		public static String findPageFile(Context context, String projectId, int pageIndex) {
			String file = null;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				file = queryPageFile(db, projectId, pageIndex);
				DBAgent.closeDatabase();
			}

			return file;
		}

		/**
		 * Uses a connection the caller has already opened and never closes it, so it can run
		 * inside another DAO's open section without touching openCounter.
		 */
		private static String queryPageFile(SQLiteDatabase db, String projectId, int pageIndex) {
			String file = null;

			Cursor cursor = db.query("project_page", new String[] { "file" },
					"project_id = ? AND page_idx = ? ", new String[] {
							projectId, String.valueOf(pageIndex) }, null, null, null);

			if (cursor.moveToFirst()) {
				file = cursor.getString(cursor.getColumnIndex("file"));
			}
			cursor.close();

			return file;
		}

		/**
		 * Returns the files of all pages in page_idx order, or null rather than an empty list when
		 * the project has no pages. The id is quoted with single quotes doubled, and the query
		 * goes through DatabaseHelper rather than DBAgent's counter.
		 */
		public static ArrayList<String> listPageFiles(Context context, String projectId) {
			ArrayList<String> files = null;
			String query = "SELECT file FROM project_page WHERE project_id='"
					+ String.valueOf(projectId).replace("'", "''") + "' ORDER BY page_idx ASC;";

			Cursor cursor = DatabaseHelper.getInstance(context).rawQuery(query);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				files = new ArrayList<String>();

				// Reads getCount rows and advances after each one.
				for (int i = 0; i < cursor.getCount(); i++) {
					files.add(cursor.getString(cursor.getColumnIndex("file")));
					cursor.moveToNext();
				}
			}
			cursor.close();
			DatabaseHelper.getInstance(context).closeDatabase();

			return files;
		}

		/**
		 * Replaces one project's pages in a transaction. Rows with the projectId argument are
		 * deleted, then each page is inserted under its own page.projectId. A failed insert stops
		 * the loop, and the commit happens only when the last insert returned a positive id. An
		 * empty list therefore rolls back the deletion and returns -1.
		 */
		public static int savePages(Context context, String projectId, ArrayList<ProjectPage> pages) {
			int res = -1;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				db.beginTransaction();
				
				db.delete("project_page", "project_id = ? ",
						new String[] { projectId });

				for (ProjectPage page : pages) {
					ContentValues values = new ContentValues();
					values.put("project_id", page.projectId);
					values.put("page_idx", page.pageIndex);
					values.put("file", page.file);

					res = (int) db.insert("project_page", null, values);

					if (res < 0) {
						// error happen
						break;
					}
				}
				if (res > 0) {
					db.setTransactionSuccessful();
				}
				db.endTransaction();

				DBAgent.closeDatabase();
			}

			return res;
		}

		/**
		 * Returns the project's pages in page_idx order; an empty list when none exist.
		 */
		public static ArrayList<ProjectPage> listPages(Context context, String projectId) {
			ArrayList<ProjectPage> pages = new ArrayList<ProjectPage>();

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				Cursor cursor = db.query("project_page", ProjectPageColumns.columns,
						"project_id = ? ", new String[] { projectId }, null, null,
						"page_idx asc");

				if (cursor.moveToFirst()) {
					do {
						ProjectPage page = new ProjectPage(cursor);

						pages.add(page);
					} while (cursor.moveToNext());
				}
				cursor.close();
				DBAgent.closeDatabase();
			}

			return pages;
		}

	}

	/**
	 * Project table access. The finders attach page 0's file as the main image and, for framed
	 * print products, page 1's file as the overlay. deleteProject also removes the project's cart
	 * rows.
	 */
	public static class ProjectDao {
		/**
		 * Deletes every project row; page and cart rows are not touched here. Returns false when
		 * nothing was deleted.
		 */
		public static boolean clearProjects(Context context) {
			boolean success = false;
			
			int deleteCount = -1;
			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				deleteCount = db.delete("project", null, null);

				DBAgent.closeDatabase();
			}

			success = (deleteCount > 0) ? true : false;

			return success;
		}

		/**
		 * Deletes the project and, only when a row was actually removed, the cart rows that refer
		 * to it. Returns the project delete count.
		 */
		public static int deleteProject(Context context, String projectId) {
			int deleteCount = -1;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {

				deleteCount = db.delete("project", "project_id = ? ",
						new String[] { projectId });

				if (deleteCount > 0) {
					db.delete("cart", "project_id = ? ", new String[] { String.valueOf(projectId) });
				}
				DBAgent.closeDatabase();
			}
			return deleteCount;
		}

		/**
		 * Returns the project with this id, or null. findPageFile runs while this method's own
		 * open is still active, so each nested open raises the count to 2 and its close lowers it
		 * back to 1.
		 */
		public static Project findByProjectId(Context context, String projectId) {
			Project project = null;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				Cursor cursor = db.query("project", ProjectColumns.columns,
						"project_id = ? ", new String[] { projectId }, null, null, null);

				if (cursor.moveToFirst()) {
					project = new Project(cursor);
					project.setMainImage(ProjectPageDao.findPageFile(context, project.projectId, 0));
					if (ProductHelper.isFramedPrintProduct(project.product)) {
						project.setOverlayImage(ProjectPageDao.findPageFile(context, project.projectId, 1));
					}
				}
				cursor.close();

				DBAgent.closeDatabase();
			}
			return project;
		}

		/**
		 * Works like findByProjectId but looks the project up by its permalink.
		 */
		public static Project findByPermalink(Context context, String permalink) {
			Project project = null;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				Cursor cursor = db.query("project", ProjectColumns.columns,
						"permalink = ? ", new String[] { permalink }, null, null, null);
				if (cursor.moveToFirst()) {
					project = new Project(cursor);
					project.setMainImage(ProjectPageDao.findPageFile(context, project.projectId, 0));
					if (ProductHelper.isFramedPrintProduct(project.product)) {
						project.setOverlayImage(ProjectPageDao.findPageFile(context, project.projectId, 1));
					}
				}
				cursor.close();
				DBAgent.closeDatabase();
			}

			return project;
		}

		/**
		 * Inserts the given values as a new project row and returns its row id, or -1.
		 */
		public static int addProject(Context context, ContentValues values) {
			int newRow = -1;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {

				newRow = (int) db.insert("project", null, values);

				DBAgent.closeDatabase();
			}

			return newRow;
		}
		
		/**
		 * Lists all projects, most recently updated first, with images attached to each. Framed
		 * print products take page 1's file as the overlay. The wooden-base-calendar product takes
		 * page 16's file. Other products get no overlay.
		 */
		public static ArrayList<Project> listProjects(Context context) {
			ArrayList<Project> myprojects = new ArrayList<Project>();
			
			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {
				final Cursor cur = db.query("project", ProjectColumns.columns,null,null,null,null, "update_time desc");
				if(cur.moveToFirst()){
					do {
						Project project = new Project(cur);
						project.setMainImage(ProjectPageDao.findPageFile(context, project.projectId, 0));
						if (ProductHelper.isFramedPrintProduct(project.product)) {
							project.setOverlayImage(ProjectPageDao.findPageFile(context, project.projectId, 1));
						} else if (project.product.equals("wooden-base-calendar")) {
							project.setOverlayImage(ProjectPageDao.findPageFile(context, project.projectId, 16));
						}
						myprojects.add(project);
					} while (cur.moveToNext());
				}
				cur.close();

				DBAgent.closeDatabase();
			}
			
			return myprojects;
		}

		/**
		 * Applies the values to the project with this id. Returns the number of rows updated, or
		 * -1 if the database is unavailable.
		 */
		public static int updateProject(Context context, String projectId, ContentValues values) {
			int updatedRows = -1;

			SQLiteDatabase db = DBAgent.openDatabase(context);
			if (db != null && db.isOpen()) {

				updatedRows = db.update("project", values, "project_id = ? ",
						new String[] { projectId });

				DBAgent.closeDatabase();
			}

			return updatedRows;
		}

	}

}
