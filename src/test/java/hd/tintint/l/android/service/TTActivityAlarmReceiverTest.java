/*
 * Checks TTActivityAlarmReceiver and NotificationViewModel's remind action. The receiver is called
 * directly with an intent that carries activity JSON in a named extra. Empty tips must post
 * nothing, and non-empty tips become the notification text. The view model is fed raw action JSON,
 * and the main looper is idled so that posted values land before they are read.
 */
package hd.tintint.l.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import notification.NotificationViewModel;

@RunWith(RobolectricTestRunner.class)
public class TTActivityAlarmReceiverTest {

    private static Intent alarm(String json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TTActivityAlarmReceiver.class);
        // The receiver reads its JSON from an extra under this literal key.
        intent.putExtra("NotificationHelper.NOTIFICATION_ACTIVITY_DATA_TAG", json);
        return intent;
    }

    @Test
    public void firingPostsTheTipsAndEmptyTipsPostNothing() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Both alarms use id 42, and the empty-tips one must leave the manager empty so the later
        // notification is the only one.
        new TTActivityAlarmReceiver().onReceive(app, alarm("{\"id\":\"42\",\"tips\":\"\"}"));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        new TTActivityAlarmReceiver().onReceive(app, alarm("{\"id\":\"42\",\"tips\":\"The sale starts now\"}"));
        Notification posted = shadowOf(manager).getNotification(0);
        assertEquals("The sale starts now", posted.extras.getString(NotificationCompat.EXTRA_TEXT));
    }

    @Test
    public void thePagesRemindIsHandedOnAndARemindWithoutItsEventIsIgnored() throws Exception {
        NotificationViewModel page = new NotificationViewModel();

        // A remind action with no "object" must set no value.
        page.handleAction("{\"type\":\"remind\"}");
        // LiveData values may be posted to the main thread, so idling runs them before getValue.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getRemindAction().getValue());

        page.handleAction("{\"type\":\"remind\",\"object\":{\"id\":\"42\",\"activityId\":\"42\",\"enabled\":true,\"message\":\"\",\"delaySeconds\":60}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42", page.getRemindAction().getValue().getId());
    }
}
