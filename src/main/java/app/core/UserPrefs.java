/*
 * Static in-memory copy of login and device state, persisted across two SharedPreferences files:
 * tokens in "login" and everything else in "TinTint_Preferences". load fills the fields from disk
 * and save writes them back. Until load runs, the string fields are null, and any field change is
 * lost unless save follows it. The login helpers set status and code, tag the analytics user id,
 * and then save.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import app.cart.AnalyticsTracker;

public class UserPrefs {
	public static String loginStatus;
	public static String loginCode;
	public static String updateDate;
	public static String deviceToken;
	public static String deviceTokenVer;
	public static String installReferrer;
	public static String authToken;
	public static String fbAccessToken;
	public static boolean evaluate;


	public static void reset(Context context){
		// A value of -1 in both fields marks the user as logged out, and reset persists it
		// immediately.
		loginStatus = String.valueOf(-1);
		loginCode = String.valueOf(-1);
		save(context);
	}

	public static void load(Context context) {
		if(context != null) {
			SharedPreferences loginPrefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
			SharedPreferences settings = context.getSharedPreferences("TinTint_Preferences", Context.MODE_PRIVATE);

			// Missing tokens load as empty strings, not null.
			authToken = loginPrefs.getString("authtoken", "");
			fbAccessToken = loginPrefs.getString("fbAccessToken", "");

			deviceTokenVer = settings.getString("DEVICE_TOKEN_VER", "");
			deviceToken = settings.getString("DEVICE_TOKEN", "");
			installReferrer = settings.getString("INSTALL_REFERRER", "");
			// These defaults match reset, so a fresh install reads as logged out.
			loginStatus = settings.getString("LOGIN_STATUS", String.valueOf(-1));
			loginCode = settings.getString("LOGIN_CODE", String.valueOf(-1));
			updateDate = settings.getString("UPDATE_DATE", "");
			evaluate = settings.getBoolean("Evaluate", false);
		}

	}

	public static void save(Context context) {

		if(context != null) {
			SharedPreferences loginPrefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
			SharedPreferences settings = context.getSharedPreferences("TinTint_Preferences", Context.MODE_PRIVATE);

			// Other keys in the "login" file are kept. commit writes synchronously.
			loginPrefs.edit().putString("authtoken", authToken)
					.putString("fbAccessToken", fbAccessToken).commit();

			// clear() runs first here, so only these seven keys remain afterwards.
			settings.edit().clear().putString("DEVICE_TOKEN_VER", deviceTokenVer)
					.putString("DEVICE_TOKEN", deviceToken)
					.putString("INSTALL_REFERRER", installReferrer)
					.putString("LOGIN_STATUS", loginStatus)
					.putString("LOGIN_CODE", loginCode)
					.putString("UPDATE_DATE", updateDate)
					.putBoolean("Evaluate", evaluate).commit();
		}

	}

	public static boolean saveFacebookPermission( Context context, String fbPermission ) {
		// Returns commit's result, which is true when the new value reached persistent storage.
		return context.getSharedPreferences("facebook_permission", Context.MODE_PRIVATE)
				.edit()
				.putString("facebook_permission", fbPermission)
				.commit();
	}

	public static void setLoginResult(Context context, int loginCode , String userId, String authToken, String fbAccessToken){

		// Only code 1 counts as logged in. For example, loginCode 3 gives loginStatus "-1" and
		// loginCode "3".
		if ( loginCode == 1 ) {
			UserPrefs.loginStatus = "1";
		}
		else {
			UserPrefs.loginStatus = "-1";
		}
		UserPrefs.loginCode = String.valueOf( loginCode );
		AnalyticsTracker.getInstance().setUserId(context, userId);
		UserPrefs.save( context );

	}

	public static void setLoggedIn(Context context, String userId, String authToken, String fbAccessToken ){
		// Same effect on status and code as setLoginResult with code 1.
		loginStatus = "1";
		loginCode = String.valueOf( 1 );

		AnalyticsTracker.getInstance().setUserId( context, userId );

		save( context );
	}


}
