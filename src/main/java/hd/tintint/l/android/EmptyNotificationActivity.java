package hd.tintint.l.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Has no screen: an event-reminder tap lands here (NOTIFICATION_TAG 1, the reminder's JSON in
 * NOTIFICATION_ACTIVITY_DATA_TAG), and it opens the app from its launcher entry and closes.
 */
public class EmptyNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
        }
        finish();
    }
}
