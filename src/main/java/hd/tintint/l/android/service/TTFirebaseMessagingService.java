/*
 * Turns Firebase data messages into stored and displayed notifications. Each data payload becomes
 * a Notification, and its actionId is sent to smsApi.receiveSms. On success the results are saved,
 * the badge is refreshed, a system notification is shown and ACTION_RECEIVE_NOTIFICATION is
 * broadcast. Taps go through TTNotificationClickReceiver, and token refresh comes from
 * TTFirebaseInstanceIdService.
 */
package hd.tintint.l.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;

import hd.tintint.l.android.R;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Notification;

import java.util.ArrayList;
import java.util.Map;

import app.cart.BadgeHelper;

import app.net.MapListHandler;

import app.services.EditorServices;

public class TTFirebaseMessagingService extends TTFirebaseInstanceIdService {

    private void showNotification(Notification notification) {
        // A request code from the current time gives each notification its own pending intent, so
        // a new one does not overwrite the extras of an earlier one; the int cast truncates the
        // milliseconds.
        int requestCode = (int) System.currentTimeMillis();

        Intent notificationIntent = new Intent(this, TTNotificationClickReceiver.class);
        notificationIntent.putExtra("hd.tintint.l.android.service.TTFirebaseMessagingService.NOTIFICATION_DATA", notification);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= 23) {
            pendingIntent = PendingIntent.getBroadcast(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        postNotification(notification.title, notification.message, pendingIntent);
    }

    private void postNotification(String title, String body, PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_id");

        builder.setSmallIcon(R.mipmap.ic_notification);

        builder.setContentTitle(title);

        builder.setColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));

        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));

        builder.setContentText(body);

        builder.setAutoCancel(true);

        // Must set priority for heads-up notification
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // The channel must exist before notify on API 26 and later; creating it again leaves the
        // existing channel in place.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // A failure to set the default sound is ignored, so the notification is still posted.
        try {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        } catch (Exception e) {
        }

        builder.setContentIntent(pendingIntent);

        // Id 1 keeps push notices apart from the alarm receivers' id 0, but each push replaces the
        // previous push notice.
        notificationManager.notify(1, builder.build());

        //唤醒锁屏
        PowerManager mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on, and the 1500 ms timeout releases the lock
        // without an explicit release call.
        PowerManager.WakeLock mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "app:sampleapp");
        mWakeLock.acquire(1500);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCM", "onMessageReceived:" + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FCM", "Message data payload: " + remoteMessage.getData());

            // The payload map becomes a Notification whose actionId keys the server lookup and
            // whose action and actionId find the stored copy.
            final Notification notification = new Notification(remoteMessage.getData());

            EditorServices.smsApi.receiveSms(String.valueOf(notification.actionId), new MapListHandler(null) {
                @Override
                public void onResult(int errorCode, String errorMessage, String extend, ArrayList<Map<String, String>> results) {
                    // Only error code 1 with at least one result goes on; any other reply shows
                    // nothing.
                    if (errorCode == 1 && results != null && results.size() > 0) {
                        DBAgent.NotificationDao.saveFromSms(getBaseContext(), results);

                        BadgeHelper.applyBadgeCount(getBaseContext());

                        // The copy saved just above is preferred, and the notification built from
                        // the payload is the fallback.
                        Notification newNotification = DBAgent.NotificationDao.findByAction(getBaseContext(), notification.action, notification.actionId);

                        if (newNotification == null) {
                            newNotification = notification;
                        }
                        showNotification(newNotification);

                        Intent receiveNotificationIntent = new Intent();
                        receiveNotificationIntent.setAction("hd.tintint.l.android.service.TTFirebaseMessagingService.ACTION_RECEIVE_NOTIFICATION");

                        // Only alert notifications travel with the broadcast; other actions send
                        // the bare action.
                        if (newNotification.action.equals("alert")) {
                            receiveNotificationIntent.putExtra("hd.tintint.l.android.service.TTFirebaseMessagingService.NOTIFICATION_DATA", newNotification);
                        }

                        Intent intent = new Intent(receiveNotificationIntent);

                        sendBroadcast(intent);

                    }
                }
            });
        }

        // Notification payloads are only logged; this method displays nothing from them.
        if (remoteMessage.getNotification() != null) {
            Log.d("FCM", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

}
