/*
 * Reminds the user of a non-empty cart: ten seconds after the service is created, it posts a
 * notification if the cart database holds at least one item. Tapping the notification or its "my
 * cart" action opens TTCheckOutActivity, and the "confirm" action sends a broadcast with that
 * action string. Destroying the service cancels notification 0 and drops any reminder not yet
 * posted.
 */
package hd.tintint.l.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import hd.tintint.l.android.database.DBAgent;

import java.util.Timer;

public class NotificationService extends Service {

    /**
     * Created with the service, so it binds to the looper of the thread constructing the service.
     */
    private Handler handler = new Handler();
    private Timer timer = null;
    /**
     * Used both as notification id and as PendingIntent request code. It stays 0, which matches
     * the cancel(0) in onDestroy.
     */
    private int id = 0;

    private void showNotification() {

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels any earlier reminder first, so an empty cart leaves no notification showing.
        manager.cancel(id);
        if (DBAgent.getInstance(this).countCartItems() < 1) {
            return;
        }

        Intent checkOutIntent = new Intent(this, TTCheckOutActivity.class);
        checkOutIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pi;

        int sdkVersion = Build.VERSION.SDK_INT;
        // FLAG_IMMUTABLE exists from API 23, and Android 12 requires every PendingIntent to
        // declare mutability; older releases get only FLAG_UPDATE_CURRENT.
        if (sdkVersion >= Build.VERSION_CODES.M)
            pi = PendingIntent.getActivity(
                    this, id, checkOutIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            pi = PendingIntent.getActivity(this, id, checkOutIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final PendingIntent confirmBroadCastIntent;
        if (sdkVersion >= Build.VERSION_CODES.M)
            confirmBroadCastIntent = PendingIntent.getBroadcast(this, id, new Intent().setAction("com.android.notification.confirm"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            confirmBroadCastIntent = PendingIntent.getBroadcast(this, id, new Intent().setAction("com.android.notification.confirm"), PendingIntent.FLAG_UPDATE_CURRENT);


        // This opens TTCheckOutActivity directly and does not go through the receiver.
        Intent myCartIntent = new Intent(this, TTCheckOutActivity.class);
        myCartIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myCartIntent.setAction("com.android.notification.mycart");
        final PendingIntent myCartPendingIntent;
        if (sdkVersion >= Build.VERSION_CODES.M)
            myCartPendingIntent = PendingIntent.getActivity(this, id, myCartIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            myCartPendingIntent = PendingIntent.getActivity(this, id, myCartIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Channels are required from API 26, and recreating an existing channel id has no effect.
        if (sdkVersion >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_id");
        builder.setSmallIcon(R.mipmap.ic_notification)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pi)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(getString(R.string.notification_message))
                .addAction(0, getString(R.string.notification_confirm), confirmBroadCastIntent)
                .addAction(0, getString(R.string.notification_mycart), myCartPendingIntent);

        android.app.Notification notification = builder.build();
        // Assignment replaces all flags with AUTO_CANCEL, so a tap dismisses the notification.
        // DEFAULT_ALL applies the default sound, vibration and lights.
        notification.flags = android.app.Notification.FLAG_AUTO_CANCEL;
        notification.defaults = android.app.Notification.DEFAULT_ALL;
        manager.notify(id, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if (timer != null)
            timer.cancel();
        else
            timer = new Timer();
        // Delay is 10 * 1000 = 10000 ms. Posting through the handler lets onDestroy remove the
        // reminder if the service stops first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNotification();
            }
        }, 10 * 1000);
    }

    @Override
    public void onDestroy() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(0);
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }
}
