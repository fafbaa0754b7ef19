/*
 * Posts a cart reminder for the last stored cart entry whose productCode is 0, with a picture of
 * its project when one loads. Tapping it opens the app's launch activity. When no such entry
 * exists, nothing is posted.
 */
package hd.tintint.l.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import hd.tintint.l.android.R;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Cart;

import java.util.ArrayList;

import app.editor.helper.ProductHelper;

import app.util2.BitmapUtils;

public class TTCartAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        int flag;
        if (Build.VERSION.SDK_INT >= 23) {
            // Without FLAG_UPDATE_CURRENT, a matching pending intent for request code 0 is reused
            // as it is; FLAG_IMMUTABLE exists from API 23.
            flag = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = 0;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, flag);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        ArrayList<Cart> allCarts = DBAgent.CartDao.listCarts(context);
        ArrayList<Cart> lastCart = new ArrayList<>();
        // Only entries with productCode 0 count, and the order that listCarts returns decides
        // which one is last.
        for (Cart cart : allCarts) {
            if (cart.productCode == 0) {
                lastCart.add(cart);
            }
        }
        if (lastCart.size() == 0) return;

        Cart cart = lastCart.get(lastCart.size() - 1);


        Bitmap preview;
        // Framed prints use the project image with its overlay; other products load the main image
        // file from the project folder.
        if (ProductHelper.isFramedPrintProduct(cart.project.projectId)) {
            preview = cart.project.getImageWithOverlay(context, true);
        } else {
            preview = BitmapUtils.loadBitmap(context, cart.project.getFolderPath(context) + cart.project.getMainImage());
        }

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_id");

        builder.setSmallIcon(R.mipmap.ic_notification);

        builder.setContentTitle(context.getString(R.string.notification_cart_tips_title));

        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));

        builder.setContentIntent(pendingIntent);

        // Without a preview, the notification shows only its title and text.
        if (preview != null) {
            builder.setLargeIcon(preview);
            // bigLargeIcon(null) hides the large icon while the notification is expanded, so the
            // picture is not shown twice.
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(preview).bigLargeIcon(null));
        }

        builder.setContentText(context.getString(R.string.notification_cart_tips_body));

        builder.setAutoCancel(true);

        // Must set priority for heads-up notification
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // TTActivityAlarmReceiver shares id 0, so each of these notifications replaces the other.
        notificationManager.notify(0, builder.build());

    }
}
