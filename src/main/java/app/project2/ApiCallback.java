/*
 * Answers the member screens by reading static config switches and DAO counts. Sign-out and
 * account deletion both run the same clearLocalInfo.
 */
package app.project2;

import android.content.Context;

import app.auth.AppConfig;
import app.cart.LogoutHelper;
import app.core.AppPrefs;
import app.member.MemberInfoProvider;
import app.member.model.AccountSession;
import app.res.TTSdkConfig;
import hd.tintint.l.android.database.DBAgent;

/**
 * The app's answers to the member screens: feature switches, badge counts and the local clean-up
 * after signing out or deleting the account.
 */
public class ApiCallback implements MemberInfoProvider {
	@Override
	public String getVersion() {
		return AppConfig.version;
	}

	@Override
	public boolean isPhoneVerifyEnabled() {
		return TTSdkConfig.phoneVerifyEnabled;
	}

	@Override
	public boolean shouldShowVersion() {
		// Whether the version row shows follows the app-update switch; there is no separate flag.
		return TTSdkConfig.appUpdateEnabled;
	}

	@Override
	public int getCartCount(Context context) {
		return DBAgent.CartDao.countCarts(context);
	}

	@Override
	public int getNotificationCount(Context context) {
		return DBAgent.NotificationDao.countUnread(context);
	}

	@Override
	public void onSignedOut(Context context) {
		clearLocalInfo(context);
	}

	@Override
	public void onAccountDeleted(Context context) {
		clearLocalInfo(context);
	}

	@Override
	public void clearLocalInfo(Context context) {
		// These three clears run in this order on the caller's thread; an exception in one skips
		// the ones after it.
		LogoutHelper.clearUserData(context);
		AppPrefs.clearUserValue(context);
		AccountSession.INSTANCE.clear();
	}
}
