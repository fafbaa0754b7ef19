package hd.tintint.l.android;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** This is {@link BroadcastReceiver} to process actions when user interact with
 * notification and cancel notification.
 */
public class NotificationCancelReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // cancel the notification for the confirm and my-cart actions
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final String action = intent.getAction();
        // Both actions cancel notification id 0, the id NotificationService posts under.
        if (action.equals("com.android.notification.confirm")){
            manager.cancel(0);
        }else if (action.equals("com.android.notification.mycart")){
            manager.cancel(0);
        }
    }
}
