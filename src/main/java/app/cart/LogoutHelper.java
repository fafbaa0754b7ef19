/*
 * Signs the user out. Both methods blank the stored tokens, reset preferences, clear the cart
 * table and private notifications, and broadcast a login-state change. Only logout also clears
 * saved projects.
 */
package app.cart;

import android.content.Context;
import android.content.Intent;

import app.core.UserPrefs;
import hd.tintint.l.android.database.DBAgent;

public class LogoutHelper {

    public static void logout(Context context) {
        clearUserData(context);
        DBAgent.ProjectDao.clearProjects(context);
    }

    public static void clearUserData(Context context) {
        UserPrefs.authToken = "";
        UserPrefs.fbAccessToken = "";
        UserPrefs.reset(context);
        UserPrefs.save(context);

        // 清理登入的資料
        DBAgent.CartDao.clearCart(context);
        DBAgent.NotificationDao.deletePrivate(context);

        context.sendBroadcast(new Intent("hd.tintint.l.android.helper.MemberHelper.ACTION_LOGIN_STATE_CHANGE"));
    }

}
