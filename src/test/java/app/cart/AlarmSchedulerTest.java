/*
 * Follows cart reminders from start to finish. With one project in the cart, updating alarms arms
 * two, the earliest firing at hour 20, and a saved alarm time is stored. The alarm receiver then
 * posts the cart notice, and after every alarm is cancelled the boot receiver arms two again. Once
 * the cart is empty, an update removes every alarm and resets the saved time to 0. The shadow
 * alarm manager records schedules without firing them, so receivers are called directly.
 */
package app.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.core.AppPrefs;
import hd.tintint.l.android.R;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Cart;
import hd.tintint.l.android.service.TTCartAlarmReceiver;
import hd.tintint.l.android.service.TTRebootReceiver;
import localserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    @Test
    public void aProjectInTheCartArmsTwoRemindersThatPostANoticeAndAnEmptyCartCancelsThem() throws Exception {
        TestServer.get();
        // The start flow runs only for its side effects; the intent it returns is not used here.
        hd.tintint.l.android.StartTest.launch(R.id.btn_next_time);
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(manager);
        ContentValues project = new ContentValues();
        project.put("project_id", "p1");
        project.put("product", "squarebook");
        project.put("title", "My book");
        DBAgent.ProjectDao.addProject(app, project);
        // The cart item is built from the stored squarebook product and tied to project p1,
        // inserted above.
        Cart cart = new Cart(DBAgent.ProductDao.findByName(app, "squarebook"));
        cart.projectId = "p1";
        DBAgent.CartDao.addCart(app, cart);

        CartHelper.updateCartAlarms(app);
        assertEquals(2, alarms.getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        // peekNextScheduledAlarm gives the earliest alarm; Calendar reads its trigger time in the
        // default time zone to check the hour.
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(AppPrefs.getCartAlarmTime(app) > 0);

        new TTCartAlarmReceiver().onReceive(app, new Intent(app, TTCartAlarmReceiver.class));
        // The notice is expected under notification id 0.
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(app.getString(R.string.notification_cart_tips_title), notice.extras.getString(NotificationCompat.EXTRA_TITLE));

        // After a reboot the alarms are armed again from the saved time.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) manager.cancel(a.operation);
        // Every alarm is cancelled by its operation first, so the two alarms counted afterwards
        // can only come from the boot receiver re-arming from the saved time.
        new TTRebootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Removes the only cart row, leaving the cart empty.
        DBAgent.CartDao.deleteCart(app, DBAgent.CartDao.listCarts(app).get(0));
        CartHelper.updateCartAlarms(app);
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, AppPrefs.getCartAlarmTime(app));
    }
}
