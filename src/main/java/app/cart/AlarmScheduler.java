/*
 * Schedules and cancels two kinds of AlarmManager broadcasts: per-notification alarms sent to
 * TTActivityAlarmReceiver, and a pair of cart reminders sent to TTCartAlarmReceiver at 20:00 seven
 * and fourteen days ahead. An alarm is found again only through its PendingIntent request code and
 * receiver, so each cancel method must rebuild the same code as its schedule method. Activity
 * alarms use the notification id plus 257, and the two cart alarms use the two fixed codes.
 * scheduleAllAlarms stores the current time in AppPrefs before rescheduling the cart pair, and
 * scheduleCartAlarms first cancels any pending cart alarms.
 */
package app.cart;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import app.core.AppPrefs;
import app.notification.NotificationData;
import hd.tintint.l.android.service.TTActivityAlarmReceiver;
import hd.tintint.l.android.service.TTCartAlarmReceiver;

import java.util.Calendar;

public class AlarmScheduler {
    /**
     * Request code of the seven-day cart alarm. It differs from REQ_CODE_FIRST_STAGE, so both cart
     * alarms can be pending at once.
     */
    private static final int REQ_CODE_ALARM = 153;
    private static final int REQ_CODE_FIRST_STAGE = 256;

    /**
     * Stores now as the cart alarm time before scheduling. cancelCartAlarms resets this value to 0
     * only when isUserAction is true.
     */
    public static void scheduleAllAlarms(final Context context) {
        final Long time = System.currentTimeMillis();
        AppPrefs.setCartAlarmTime(context, time);
        scheduleCartAlarms(context, time);
    }

    /**
     * Looks up the PendingIntent that scheduleActivityAlarm made for the same notification and
     * cancels it. FLAG_NO_CREATE only looks it up and never creates one. Matching uses the request
     * code and the receiver, not the Intent extras, so the JSON extra here need not equal the
     * scheduled one.
     */
    public static void cancelActivityAlarm(final Context context, final NotificationData notificationData) {
        final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmMgr == null) return;

        int nId = -1;
        try {
            // A null or non-numeric id throws here and leaves nId at -1, so the method returns at
            // the next check. Negative ids are skipped the same way.
            nId = Integer.parseInt(notificationData.getId());
        } catch (final Exception e) {
            e.printStackTrace();
        }

        if (nId < 0) return;

        // Must stay equal to the offset in scheduleActivityAlarm. For example, id 5 gives request
        // code 262. Any id from 0 up lands at 257 or higher, above the cart codes 153 and 256.
        nId += 257;

        // intent to receive the alarm broadcast
        final Intent intent = new Intent(context, TTActivityAlarmReceiver.class);
        final Gson gson = new Gson();
        final String data = gson.toJson(notificationData);
        intent.putExtra("NotificationHelper.NOTIFICATION_ACTIVITY_DATA_TAG", data);

        PendingIntent pIntent;
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ) {
            pIntent = PendingIntent.getBroadcast(context, nId, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
        } else {
            pIntent = PendingIntent.getBroadcast(context, nId, intent,
                    PendingIntent.FLAG_NO_CREATE);
        }

        // Null means no matching PendingIntent exists, so there is nothing to cancel.
        if (pIntent != null) pIntent.cancel();
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm that delivers the notification, serialized as JSON, after
     * its delay. Scheduling the same id again reuses the same PendingIntent, so the newer alarm
     * replaces the older one.
     */
    public static void scheduleActivityAlarm(final Context context, final NotificationData notificationData) {
        final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmMgr == null) return;

        int nId = -1;
        try {
            nId = Integer.parseInt(notificationData.getId());
        } catch (final Exception e) {
            e.printStackTrace();
        }

        if (nId < 0) return;

        nId += 257;

        // intent to receive the alarm broadcast
        final Intent intent = new Intent(context, TTActivityAlarmReceiver.class);
        final Gson gson = new Gson();
        final String data = gson.toJson(notificationData);
        intent.putExtra("NotificationHelper.NOTIFICATION_ACTIVITY_DATA_TAG", data);

        PendingIntent pIntent;
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ) {
            // FLAG_UPDATE_CURRENT rewrites the extras of an existing PendingIntent with this code,
            // so the receiver gets the latest notification data.
            pIntent = PendingIntent.getBroadcast(context, nId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pIntent = PendingIntent.getBroadcast(context, nId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Multiplying by 1000L does the arithmetic in long. For example, a delay of 3600 fires one
        // hour from now.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + notificationData.getDelaySeconds() * 1000L, pIntent);
    }

    /**
     * Cancels both cart alarms, if they exist, by looking up their PendingIntents.
     * scheduleCartAlarms passes false here, so the stored alarm time is kept.
     */
    public static void cancelCartAlarms(final Context context, final boolean isUserAction) {
        if (isUserAction) AppPrefs.setCartAlarmTime(context, 0l);

        final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmMgr == null) return;

        // intent to receive the alarm broadcast
        final Intent intent = new Intent(context, TTCartAlarmReceiver.class);

        PendingIntent operation;
        // PendingIntent.FLAG_IMMUTABLE is available from API level 23
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ) {
            operation = PendingIntent.getBroadcast(context, REQ_CODE_ALARM, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
        } else {
            operation = PendingIntent.getBroadcast(context, REQ_CODE_ALARM, intent,
                    PendingIntent.FLAG_NO_CREATE);
        }
        if (operation != null) alarmMgr.cancel(operation);

        // PendingIntent.FLAG_IMMUTABLE is available from API level 23
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ) {
            operation = PendingIntent.getBroadcast(context, REQ_CODE_FIRST_STAGE, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
        } else {
            operation = PendingIntent.getBroadcast(context, REQ_CODE_FIRST_STAGE, intent,
                    PendingIntent.FLAG_NO_CREATE);
        }
        if (operation != null) alarmMgr.cancel(operation);
    }

    /**
     * Two PendingIntents share one intent but have different request codes, so they are separate
     * alarms. They are set for 20:00 local time seven and fourteen days from today.
     */
    public static void scheduleCartAlarms(final Context context, final Long time) {
        cancelCartAlarms(context, false);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmMgr == null) return;

        // intent to receive the alarm broadcast
        final Intent intent = new Intent(context, TTCartAlarmReceiver.class);

        PendingIntent operation, operationFirstStage;

        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ) {
            operation = PendingIntent.getBroadcast(context, REQ_CODE_ALARM, intent,
                    PendingIntent.FLAG_IMMUTABLE);
            operationFirstStage = PendingIntent.getBroadcast(context, REQ_CODE_FIRST_STAGE, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            operation = PendingIntent.getBroadcast(context, REQ_CODE_ALARM, intent,
                    0);
            operationFirstStage = PendingIntent.getBroadcast(context, REQ_CODE_FIRST_STAGE, intent,
                    0);
        }

        final long firstAlarmTime = getAlarmTimeMillis(7);
        final long secondAlarmTime = getAlarmTimeMillis(14);

        // An alarm is set only if its computed time is still in the future.
        if (firstAlarmTime > System.currentTimeMillis()) alarmMgr.set(AlarmManager.RTC_WAKEUP, firstAlarmTime, operation);
        if (secondAlarmTime > System.currentTimeMillis()) alarmMgr.set(AlarmManager.RTC_WAKEUP, secondAlarmTime, operationFirstStage);
    }

    /**
     * Returns 20:00:00.000 local time offsetDays days from today. For example, called on a Monday
     * at 22:30 with 7, it gives the next Monday at 20:00. An offset of 0 ignores that result and
     * returns ten seconds from now instead.
     */
    public static Long getAlarmTimeMillis(int offsetDays) {
        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.DAY_OF_YEAR, offsetDays);
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (offsetDays == 0) {
            calendar = Calendar.getInstance();
            calendar.add(Calendar.SECOND, 10);
        }

        return calendar.getTimeInMillis();
    }
}
