/*
 * Posts an activity push notice whose body is the tips text of the NotificationData parsed from
 * the JSON extra. Tapping it opens EmptyNotificationActivity with the same JSON and a tag value of
 * 1. A missing extra, a null parse result or empty tips end the method without posting.
 */
package hd.tintint.l.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import hd.tintint.l.android.EmptyNotificationActivity;
import hd.tintint.l.android.R;

import app.notification.NotificationData;

import app.util2.AppUtils;

/**
 * 处理活动推送的显示提示等功能
 */
public class TTActivityAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Gson gson = new Gson();
        final String data = intent.getStringExtra("NotificationHelper.NOTIFICATION_ACTIVITY_DATA_TAG");
        if (data == null) return;
        NotificationData notificationData = gson.fromJson(data, NotificationData.class);
        if (notificationData == null) return;

        final String activityTips = notificationData.getTips();
        if (AppUtils.isEmpty(activityTips)) return;

        Intent notificationIntent = new Intent(context, EmptyNotificationActivity.class);
        notificationIntent.putExtra("hd.tintint.l.android.EmptyNotificationActivity.NOTIFICATION_TAG", 1);
        // The raw JSON is forwarded so the activity can parse the same data again.
        notificationIntent.putExtra("NotificationHelper.NOTIFICATION_ACTIVITY_DATA_TAG", data);

        // SINGLE_TOP with CLEAR_TOP brings an existing EmptyNotificationActivity forward instead
        // of stacking a new one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int flag;
        // FLAG_IMMUTABLE exists from API 23. With request code 0 and FLAG_UPDATE_CURRENT, each
        // alarm replaces the extras of the pending intent left by the previous one.
        if (Build.VERSION.SDK_INT >= 23) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                flag);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        // Channels are required from API 26; creating one whose id already exists leaves the
        // existing channel in place.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_id");

        builder.setSmallIcon(R.mipmap.ic_notification);

        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));

        builder.setContentIntent(pendingIntent);

        builder.setContentText(activityTips);

        builder.setAutoCancel(true);

        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // TTCartAlarmReceiver also uses id 0, so an activity notice and a cart reminder replace
        // each other.
        notificationManager.notify(0, builder.build());
    }

}
