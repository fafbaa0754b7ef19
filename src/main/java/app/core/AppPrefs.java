/*
 * Static getters and setters over Android SharedPreferences for app flags, ids and timestamps.
 * Every key lives in the file "hd.tintint.l.android.TTSharedPreferences_n" except the launched
 * flag, which uses "hd.tintint.l.android.TTSharedPreferences" and is mirrored in the static
 * isAppLaunched field. Because of that mirror, loadAppLaunched must run before the field is read,
 * and saveAppLaunched persists whatever the field holds at that moment. Setters on the _n file use
 * apply, which writes to disk asynchronously, while saveAppLaunched uses commit and blocks until
 * written. Only the two launched-flag methods tolerate a null context.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
	/**
	 * In-memory copy of IS_APP_LAUNCHED. It is false until loadAppLaunched reads the stored value
	 * or other code sets it.
	 */
	public static boolean isAppLaunched;

	public static Boolean getRemindStatus(Context context, String edmId) {
		// Keys are per item: edmId "42" gives the key "REMIND_STATUS42". An id that was never set
		// reads as true, so reminders are on by default.
		String REMIND_STATUS_PREFIX = "REMIND_STATUS";
		return context.getSharedPreferences("hd.tintint.l.android.TTSharedPreferences_n", Context.MODE_PRIVATE).getBoolean(REMIND_STATUS_PREFIX + edmId, true);
	}

	public static String getAppLinkUrl(Context context) {
		return context.getSharedPreferences("hd.tintint.l.android.TTSharedPreferences_n", Context.MODE_PRIVATE).getString("APP_LINK_URL", "");
	}

	public static long getCartAlarmTime(Context context) {
		// Returns 0 when no alarm time was ever stored.
		return context.getSharedPreferences("hd.tintint.l.android.TTSharedPreferences_n", Context.MODE_PRIVATE).getLong("CART_ALARM_TIME", 0);
	}

	public static Long getCheckVersionDisplayTime(Context context) {
		// The stored long is boxed into a Long. An unset value reads as 0, never null.
		return context.getSharedPreferences("hd.tintint.l.android.TTSharedPreferences_n", Context.MODE_PRIVATE).getLong("CHECK_VERSION_DISPLAY_TIME", 0);
	}

	public static String getOpenEventId(Context context) {
		return context.getSharedPreferences("hd.tintint.l.android.TTSharedPreferences_n", Context.MODE_PRIVATE).getString("OPEN_EVENT_ID", "");
	}

	public static String getReviewInAppModel(Context context) {
		return context.getSharedPreferences("hd.tintint.l.android.TTSharedPreferences_n", Context.MODE_PRIVATE).getString("REVIEW_IN_APP_MODEL", "");
	}

	public static String getSkipSuggestVersion(Context context) {
		return context.getSharedPreferences("hd.tintint.l.android.TTSharedPreferences_n", Context.MODE_PRIVATE).getString("SKIP_SUGGEST_VERSION", "");
	}

	public static void loadAppLaunched(Context context) {
		if(context != null) {
			// This file differs from the one used by every other method in this class.
			SharedPreferences settings = context.getSharedPreferences("hd.tintint.l.android.TTSharedPreferences", Context.MODE_PRIVATE);
			isAppLaunched = settings.getBoolean("IS_APP_LAUNCHED" , false);
		}
	}

	public static boolean isTrackNotificationEnabled(Context context) {
		// Defaults to false, unlike remind status, which defaults to true.
		return context.getSharedPreferences("hd.tintint.l.android.TTSharedPreferences_n", Context.MODE_PRIVATE).getBoolean("TRACK_NOTIFICATION_ENABLE", false);
	}

	public static void clearUserValue(Context context) {
		// Removes only USER_VALUE and leaves the other keys in the _n file untouched.
		context.getSharedPreferences("hd.tintint.l.android.TTSharedPreferences_n", Context.MODE_PRIVATE).edit().remove("USER_VALUE").apply();
	}

	public static void saveAppLaunched(Context context) {
		if(context != null) {
			SharedPreferences settings = context.getSharedPreferences("hd.tintint.l.android.TTSharedPreferences", Context.MODE_PRIVATE);
			// clear() empties the whole file first, so IS_APP_LAUNCHED is the only key left
			// afterwards. commit writes the change before returning.
			settings.edit().clear().putBoolean("IS_APP_LAUNCHED", AppPrefs.isAppLaunched).commit();
		}
	}

	public static void setRemindStatus(Context context, String edmId, Boolean remindStatus) {
		String REMIND_STATUS_PREFIX = "REMIND_STATUS";
		// Uses the same prefix-plus-id key as getRemindStatus. remindStatus is unboxed for
		// putBoolean, so a null Boolean throws NullPointerException.
		context.getSharedPreferences("hd.tintint.l.android.TTSharedPreferences_n", Context.MODE_PRIVATE).edit().putBoolean(REMIND_STATUS_PREFIX + edmId, remindStatus).apply();
	}

	public static void setAppLinkUrl(Context context, String appLinkUrl) {
		context.getSharedPreferences("hd.tintint.l.android.TTSharedPreferences_n", Context.MODE_PRIVATE).edit().putString("APP_LINK_URL", appLinkUrl).apply();
	}

	public static void setCartAlarmTime(Context context, long time) {
		context.getSharedPreferences("hd.tintint.l.android.TTSharedPreferences_n", Context.MODE_PRIVATE).edit().putLong("CART_ALARM_TIME", time).apply();
	}

	/**
	 * displayTime is unboxed for putLong, so a null value throws NullPointerException.
	 */
	public static void setCheckVersionDisplayTime(Context context, Long displayTime) {
		context.getSharedPreferences("hd.tintint.l.android.TTSharedPreferences_n", Context.MODE_PRIVATE).edit().putLong("CHECK_VERSION_DISPLAY_TIME", displayTime).apply();
	}

	public static void setOpenEventId(Context context, String eventId) {
		context.getSharedPreferences("hd.tintint.l.android.TTSharedPreferences_n", Context.MODE_PRIVATE).edit().putString("OPEN_EVENT_ID", eventId).apply();
	}

	public static void setReviewInAppModel(Context context, String reviewInAppModel) {
		context.getSharedPreferences("hd.tintint.l.android.TTSharedPreferences_n", Context.MODE_PRIVATE).edit().putString("REVIEW_IN_APP_MODEL", reviewInAppModel).apply();
	}

	public static void setSkipSuggestVersion(Context context, String version) {
		context.getSharedPreferences("hd.tintint.l.android.TTSharedPreferences_n", Context.MODE_PRIVATE).edit().putString("SKIP_SUGGEST_VERSION", version).apply();
	}

	public static void setTrackNotificationEnabled(Context context, boolean isTrackNotificationEnabled) {
		context.getSharedPreferences("hd.tintint.l.android.TTSharedPreferences_n", Context.MODE_PRIVATE).edit().putBoolean("TRACK_NOTIFICATION_ENABLE", isTrackNotificationEnabled).apply();
	}

}
