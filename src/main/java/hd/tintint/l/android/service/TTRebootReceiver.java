/*
 * Re-arms the cart alarms from the saved alarm time; a stored time of zero or less schedules
 * nothing.
 */
package hd.tintint.l.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.cart.AlarmScheduler;

import app.core.AppPrefs;

/**
 * 开机自启动的广播接收, 主要功能来自购物车提醒
 */
public class TTRebootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long time = AppPrefs.getCartAlarmTime(context);
        if (time > 0) {
            AlarmScheduler.scheduleCartAlarms(context, time);
        }
    }
}
