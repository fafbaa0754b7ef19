/*
 * Holds one notification record and builds it from one of three sources: a database cursor row, a
 * map of string keys to string values, or a Parcel. Every constructor first calls this(), so any
 * field a source does not set keeps its initializer default. The Parcel constructor and
 * writeToParcel must keep the same field order for a record to survive a round trip.
 * CategoryResources turns a category string into the drawable and string resource ids used to show
 * it.
 */
package hd.tintint.l.android.modal;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import hd.tintint.l.android.R;

import java.util.Map;

import app.cart.TimeUtils;

import app.util2.AppUtils;

public class Notification implements Parcelable {

	/**
	 * Column names looked up in the cursor constructor; the cursor passed there must be positioned
	 * on a row that holds every one of these columns.
	 */
	private final static String COLUMN_ID = "_id";
	private final static String COLUMN_SMS_USER_ID = "sms_user_id";
	private final static String COLUMN_ACTION = "action";
	private final static String COLUMN_ACTION_ID = "action_id";
	private final static String COLUMN_CATEGORY = "category";
	private final static String COLUMN_TITLE = "title";
	private final static String COLUMN_SUMMARY = "summary";
	private final static String COLUMN_MESSAGE = "message";
	private final static String COLUMN_URL = "url";
	private final static String COLUMN_RECEIVE_DATE = "receive_date";
	private final static String COLUMN_EXPIRY_DATE = "expiry_date";
	private final static String COLUMN_PERMISSION = "permission";
	private final static String COLUMN_IS_READ = "is_read";
	private final static String COLUMN_IS_DELETE = "is_delete";
	
	/**
	 * Stays -1 unless the record comes from a cursor or a parcel, because the map constructor
	 * never assigns id.
	 */
	public int id = -1;
	public int smsUserId = -1;
	public String action = "sms";
	public int actionId = 0;
	public String category = "notification";
	public String title = "";
	public String summary = "";
	public String message = "";
	public String url = "";
	/**
	 * Evaluated at construction, so a record whose source gives no receive time is stamped with
	 * the time it was built.
	 */
	public long receiveDate = TimeUtils.currentTimeSeconds();
	/**
	 * -1 is also what the map constructor stores when expired_at is absent.
	 */
	public long expiryDate = -1;
	public String permission = "public";
	public boolean read = false;
	public boolean deleted = false;
	
	public Notification() {}
	
	/**
	 * Copies the cursor's current row field by field; getString can return null for a NULL column,
	 * so string fields read here may be null despite the non-null defaults.
	 */
	public Notification(Cursor cursor) {
		this();
		id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		smsUserId = cursor.getInt(cursor.getColumnIndex(COLUMN_SMS_USER_ID));
		action = cursor.getString(cursor.getColumnIndex(COLUMN_ACTION));
		actionId = cursor.getInt(cursor.getColumnIndex(COLUMN_ACTION_ID));
		category = cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY));
		title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
		summary = cursor.getString(cursor.getColumnIndex(COLUMN_SUMMARY));
		message = cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE));
		url = cursor.getString(cursor.getColumnIndex(COLUMN_URL));
		receiveDate = cursor.getLong(cursor.getColumnIndex(COLUMN_RECEIVE_DATE));
		expiryDate = cursor.getLong(cursor.getColumnIndex(COLUMN_EXPIRY_DATE));
		permission = cursor.getString(cursor.getColumnIndex(COLUMN_PERMISSION));
		// Only an exact 1 counts as true here, so a stored 2 reads as false, unlike the map
		// constructor's greater-than-zero test.
		read = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_READ))==1;
		deleted = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DELETE))==1;
		Log.d("DBAgent Notification", "action_id = '"+actionId+"'");
	}
	
	/**
	 * The map keys differ from the column names: summary comes from "message", message from
	 * "body", url from "redirect_url", receiveDate from "sent_at", expiryDate from "expired_at"
	 * and read from "opened". A key that AppUtils.isNullOrNullString rejects falls back to the
	 * default. Numeric keys go through Integer.parseInt or Long.parseLong, which throw
	 * NumberFormatException on non-numeric text. id and deleted are never set.
	 */
	public Notification(Map<String, String> data) {
		this();
		this.smsUserId = !AppUtils.isNullOrNullString(data.get("sms_user_id")) ? 
				Integer.parseInt(data.get("sms_user_id")) : this.smsUserId;
				this.action = !AppUtils.isNullOrNullString(data.get("action")) ? 
			data.get("action") : "sms";
		this.actionId = !AppUtils.isNullOrNullString(data.get("action_id")) ? 
				Integer.parseInt(data.get("action_id")) : 0;
		this.category = !AppUtils.isNullOrNullString(data.get("category")) ? 
			data.get("category") : "notification";
		this.title = !AppUtils.isNullOrNullString(data.get("title")) ? 
			data.get("title") : "";
		this.summary = !AppUtils.isNullOrNullString(data.get("message")) ? 
			data.get("message") : "";
		this.message = !AppUtils.isNullOrNullString(data.get("body")) ? 
			data.get("body") : "";
		this.permission = !AppUtils.isNullOrNullString(data.get("permission")) ? 
			data.get("permission") : "public";
		this.url = !AppUtils.isNullOrNullString(data.get("redirect_url")) ? 
			data.get("redirect_url") : "";
		this.receiveDate = !AppUtils.isNullOrNullString(data.get("sent_at")) ? 
			Long.parseLong(data.get("sent_at")) : this.receiveDate;
		this.expiryDate = !AppUtils.isNullOrNullString(data.get("expired_at")) ? 
			Long.parseLong(data.get("expired_at")) : -1;
		// Any opened value above zero marks the record read: "2" gives true, "0" gives false.
		this.read = (!AppUtils.isNullOrNullString(data.get("opened")) ? 
			(Integer.parseInt(data.get("opened"))>0?true:false) : this.read);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
	 * every later value.
	 */
	public Notification(Parcel in) {
		this();
		this.id = in.readInt();
		this.smsUserId = in.readInt();
		this.action = in.readString();
		this.actionId = in.readInt();
		this.category = in.readString();
		this.title = in.readString();
		this.summary = in.readString();
		this.message = in.readString();
		this.url = in.readString();
		this.receiveDate = in.readLong();
		this.expiryDate = in.readLong();
		this.permission = in.readString();
		this.read = in.readInt()==1;
		this.deleted = in.readInt()==1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.smsUserId);
		dest.writeString(this.action);
		dest.writeInt(this.actionId);
		dest.writeString(this.category);
		dest.writeString(this.title);
		dest.writeString(this.summary);
		dest.writeString(this.message);
		dest.writeString(this.url);
		dest.writeLong(this.receiveDate);
		dest.writeLong(this.expiryDate);
		dest.writeString(this.permission);
		// Booleans travel as 1 or 0 because the parcel is written with ints, and the Parcel
		// constructor turns them back with ==1.
		dest.writeInt(this.read ? 1 : 0);
		dest.writeInt(this.deleted ? 1 : 0);
	}

	/**
	 * Android requires this static CREATOR field to rebuild Notification objects from a parcel.
	 */
	public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
		@Override
		public Notification createFromParcel(Parcel in) {
			return new Notification(in);
		}

		@Override
		public Notification[] newArray(int size) {
			return new Notification[size];
		}
	};
	
	
	/**
	 * Only the exact string "promotion" maps to the category1 resources; every other value,
	 * including other case spellings, maps to category4. The argument must not be null, since
	 * equals is called on it.
	 */
	public static class CategoryResources {
		public static int categoryIcon(String referenceCategory) {
			if ( referenceCategory.equals("promotion") ) {
				return R.drawable.bg_notification_catgory1;
			} else {
				return R.drawable.bg_notification_catgory4;
			}
		}
		
		public static int categoryLabel(String referenceCategory) {
			if ( referenceCategory.equals("promotion") ) {
				return R.string.notification_category1;
			} else {
				return R.string.notification_category4;
			}
		}
	}
}
