/*
 * Handles a tap on a push notification by starting MainView directly when AppPrefs says the app is
 * launched, otherwise the launch activity. In both cases it passes on the Notification parcel from
 * the tapped intent.
 */
package hd.tintint.l.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hd.tintint.l.android.modal.Notification;

import app.core.AppPrefs;

public class TTNotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent notificationIntent;
        if (AppPrefs.isAppLaunched) {
            notificationIntent = new Intent().setClassName(context, "hd.tintint.l.android.MainView");
        } else {
            notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        notificationIntent.putExtra("hd.tintint.l.android.service.TTFirebaseMessagingService.NOTIFICATION_DATA",
                (Notification) intent.getParcelableExtra("hd.tintint.l.android.service.TTFirebaseMessagingService.NOTIFICATION_DATA"));

        // NEW_TASK is required to start an activity from a receiver context; setFlags replaces any
        // flags the launch intent carried.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(notificationIntent);
    }
}
