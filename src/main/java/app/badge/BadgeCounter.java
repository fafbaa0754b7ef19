/*
 * Sends a launcher badge update naming this app's launch activity; launchers that do not handle
 * the broadcast ignore it.
 */
package app.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Puts the unread count on the launcher icon, for launchers that listen for the badge broadcast.
 */
public class BadgeCounter {

    public static void setCount(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launchable activity there is no icon to badge, so nothing is sent.
        if (launchIntent == null) {
            return;
        }
        ComponentName launcher = launchIntent.getComponent();

        // The extras name the launch activity's package and class so the launcher can find the
        // matching icon.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }
}
