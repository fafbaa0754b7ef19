/*
 * Walks the notification inbox against the test server's two notices. MainView's resume fetches
 * them and sets the unread badge to 2, and TTContainerActivity with container type 2 lists them.
 * Opening one marks it read, and edit mode deletes both. Most waits check both the badge count
 * from BadgeHelper and the notice state the server recorded, so the client side and the server
 * side are verified together.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import app.cart.BadgeHelper;
import app.http.LocalBackend;
import hd.tintint.l.android.MainView;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTContainerActivity;
import localserver.LocalServer;
import localserver.TestServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationListFragmentTest {

    @Test
    public void inboxBadgeOpenAndDeleteAll() throws Exception {
        LocalServer server = TestServer.get();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // MainView's resume posts sms/notifications: the server's two notices → rows and badge 2.
        Robolectric.buildActivity(MainView.class).setup();
        LocalBackend.await(() -> BadgeHelper.getUnreadNotificationCount(app) == 2);

        Intent intent = new Intent(app, TTContainerActivity.class)
                .putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 2);
        TTContainerActivity inbox = Robolectric.buildActivity(TTContainerActivity.class, intent).setup().get();
        RecyclerView list = inbox.findViewById(R.id.recycleView);
        LocalBackend.await(() -> list.getAdapter().getItemCount() == 2);

        // Opening one marks it read: /sms/open/<id> and badge 1.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Both sides must agree: the badge drops to 1 and the server has recorded one open.
        LocalBackend.await(() -> BadgeHelper.getUnreadNotificationCount(app) == 1 && server.noticeState("open").size() == 1);
        hd.tintint.l.android.StartTest.shot(inbox, "notification_detail");
        // Back leaves the detail and returns to the list.
        inbox.onBackPressed();

        // Edit, select both, delete → empty list and multi_delete with both ids.
        LocalBackend.await(() -> inbox.findViewById(R.id.recycleView) != null);
        RecyclerView again = inbox.findViewById(R.id.recycleView);
        // In edit mode a row click selects the row instead of opening it.
        inbox.findViewById(R.id.action_edit).performClick();
        again.measure(0, 0);
        again.layout(0, 0, 1080, 1920);
        again.findViewHolderForAdapterPosition(0).itemView.performClick();
        again.findViewHolderForAdapterPosition(1).itemView.performClick();
        inbox.findViewById(R.id.btn_delete).performClick();
        // Both ids must reach the server's delete record, and the list must empty.
        LocalBackend.await(() -> again.getAdapter().getItemCount() == 0 && server.noticeState("delete").size() == 2);
        // One notice was opened and one was still unread; deleting both brings the badge from 1 to
        // 0.
        assertEquals(0, BadgeHelper.getUnreadNotificationCount(app));
    }
}
