/*
 * Follows a push from token registration to the detail screen. The service is created through
 * Robolectric and called directly: onNewToken must reach the server's token list. A data message
 * naming the "sms" notice with id 5 must then post a notification and raise the unread badge count
 * to 1. Its content intent, handed to TTNotificationClickReceiver, must lead through MainView to
 * TTContainerActivity showing NotificationFragment. LocalBackend.await waits wherever a step
 * finishes asynchronously.
 */
package hd.tintint.l.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cart.BadgeHelper;
import app.core.AppPrefs;
import app.http.LocalBackend;
import hd.tintint.l.android.MainView;
import hd.tintint.l.android.TTContainerActivity;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class TTFirebaseMessagingServiceTest {

    @Test
    public void tokenIsRegisteredAndAPushBecomesARowABadgeAndANoticeThatOpensTheDetail() throws Exception {
        // A server of its own (the push calls read the tintint.server setting each time): the shared
        // TestServer would show the Sale notice sent here in every later test's inbox.
        LocalServer server = LocalServer.start(0);
        System.setProperty("tintint.server", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TTFirebaseMessagingService service = Robolectric.buildService(TTFirebaseMessagingService.class).create().get();

        service.onNewToken("push-token-1");
        // The token is sent in the background, so the wait ends once the server lists it.
        LocalBackend.await(() -> server.deviceTokens().contains("push-token-1"));

        // The notice must exist on the server first, because the message carries only the action
        // and its id, while the posted title "Sale" comes from the server's notice.
        server.addNotice("sms", "5", "Sale", "Everything 20% off");
        Bundle data = new Bundle();
        data.putString("action", "sms");
        data.putString("action_id", "5");
        service.onMessageReceived(new RemoteMessage(data));
        LocalBackend.await(() -> !shadowOf(manager).getAllNotifications().isEmpty());

        // The notification is read under id 1.
        Notification posted = shadowOf(manager).getNotification(1);
        assertEquals("Sale", posted.extras.getString(NotificationCompat.EXTRA_TITLE));
        // The pushed notice counts as the one unread notification.
        assertEquals(1, BadgeHelper.getUnreadNotificationCount(app));

        // The tap goes to TTNotificationClickReceiver, then MainView opens the detail (container 1).
        AppPrefs.isAppLaunched = true;
        // The saved intent is the one the notification's PendingIntent wraps, and handing it to
        // the receiver plays the tap.
        new TTNotificationClickReceiver().onReceive(app, shadowOf(posted.contentIntent).getSavedIntent());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainView.class.getName(), main.getComponent().getClassName());
        // Setting up MainView with the receiver's intent is what starts the container activity.
        MainView mainView = Robolectric.buildActivity(MainView.class, main).setup().get();
        Intent detail = shadowOf(mainView).getNextStartedActivity();
        assertEquals(TTContainerActivity.class.getName(), detail.getComponent().getClassName());
        // The container type 1 and the parcelable notification travel in these named extras.
        assertEquals(1, detail.getIntExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 0));
        hd.tintint.l.android.modal.Notification shown = detail.getParcelableExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1");
        assertEquals("Sale", shown.title);
        // The container built from that intent must show the notification fragment in its content
        // view.
        assertTrue(Robolectric.buildActivity(TTContainerActivity.class, detail).setup().get().getSupportFragmentManager()
                .findFragmentById(hd.tintint.l.android.R.id.content) instanceof app.notification.NotificationFragment);
    }
}
