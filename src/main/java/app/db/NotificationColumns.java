/*
 * Lists the notification table's columns in the order DatabaseHelper.createTables defines them.
 */
package app.db;

public class NotificationColumns 
{
	public final static String[] columns = {
			"_id",
			"sms_user_id",
			"action",
			"action_id",
			"title",
			"summary",
			"message",
			"url",
			"category",
			"receive_date",
			"expiry_date",
			"permission",
			"is_read",
			"is_delete"
	};
}
