package app.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.badge.BadgeCounter;

import app.editor.page.Logger;

import api.SmsApi;

import app.net.MapListHandler;

import hd.tintint.l.android.database.DBAgent;

import java.util.ArrayList;
import java.util.Map;

public class BadgeHelper {
    public static int getCartCount(Context context){
        return DBAgent.CartDao.countCarts(context);
    }
    public static int getUnreadNotificationCount(Context context){
        return DBAgent.NotificationDao.countUnread(context);
    }
    public static void updateBadge(Context context){
        fetchBadgeCount(context, new BadgeUpdateCallback(context));
    }

    /**
     * The local count is applied first so the badge updates at once; the remote result then saves
     * and reapplies it. Exceptions are logged, not thrown.
     */
    public static void fetchBadgeCount(Context context, BadgeUpdateCallback callback){
        try {
            applyBadgeCount(context);
            SmsApi.getInstance().getNotifications(callback);
        }catch(Exception ex){
            Logger.log("BadgeHelper", ex);
        }
    }


    public static void applyBadgeCount(Context context){
        try{
            int count = getUnreadNotificationCount(context);
            BadgeCounter.setCount(context, count);
            // Broadcast so that listening screens can refresh their own counters after the badge
            // changes.
            Intent intent = new Intent("hd.tintint.l.android.helper.BadgeHelper.ACTION_NOTIFICATION_COUNT_UPDATE");
            context.sendBroadcast(intent);
        }
        catch(Exception ex) {
            Logger.log("BadgeHelper", ex);
        }
    }

    public static class BadgeUpdateCallback extends MapListHandler{
        private Context ctx;
        public BadgeUpdateCallback(Context context) {
            // The context must be an Activity, or this cast throws. That also applies to callers
            // of updateBadge.
            super((Activity)context);
            ctx = context;
        }

        @Override
        public void onResult(int resultCode, String returnCode, String message, ArrayList<Map<String, String>> result) {
            // A failed request leaves the stored notifications and the badge unchanged.
            if(resultCode!=1){
                return;
            }
            DBAgent.NotificationDao.saveFromSms(ctx, result);
            applyBadgeCount(ctx);
        }
    }

}
