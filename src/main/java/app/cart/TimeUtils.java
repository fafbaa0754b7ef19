/*
 * Converts between epoch seconds and display text. currentTimeSeconds truncates the clock to whole
 * seconds. formatTimestamp renders a seconds value as year/month/day hour:minute in the default
 * locale and time zone, and timeAgo picks a relative or dated label.
 */
package app.cart;

import android.content.Context;

import hd.tintint.l.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtils {
    public static long currentTimeSeconds() {
        Calendar calendar = Calendar.getInstance();
        long milliSecondsSinceEpoch = calendar.getTimeInMillis();
        return milliSecondsSinceEpoch / 1000;
    }

    public static String formatTimestamp(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000);
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(calendar.getTime());
    }

    public static String timeAgo(Context context, long timestamp) {

        Calendar now = Calendar.getInstance();

        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp * 1000);
        // diff is the elapsed time in whole seconds; a timestamp in the future gives a negative
        // diff and a null result.
        int diff = (int)(now.getTimeInMillis() / 1000 - timestamp);
        if (diff < 0) {
            return null;
        } else if (diff < 60) {
            return context.getString(R.string.unit_sec_ago, diff);
        } else if (diff < 60 * 60) {
            return context.getString(R.string.unit_minute_ago, diff / 60);
        } else if (diff < 3600 * 6 /* 六小時內 */) {
            int hour = (diff / 60) / 60;
            return context.getString(hour <= 1 ? R.string.unit_hour_ago : R.string.unit_hours_ago, hour);
        } else if (diff < 86400) {
            // Between six and 24 hours old, the same day of month shows hours, otherwise
            // yesterday.
            if (now.get(Calendar.DAY_OF_MONTH) == then.get(Calendar.DAY_OF_MONTH)) {
                int hour = (diff / 60) / 60;
                return context.getString(hour <= 1 ? R.string.unit_hour_ago : R.string.unit_hours_ago, hour);
            } else {
                return context.getString(R.string.unit_yesterday);
            }
        } else {
            // Older than a day: now moves back one day, so an exact year, month and day match
            // means the timestamp fell on yesterday's date. Other dates show month/day within the
            // current year, or a two-digit year form otherwise.
            now.add(Calendar.DAY_OF_MONTH, -1);

            if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR) &&
                    now.get(Calendar.MONTH) == then.get(Calendar.MONTH) &&
                    now.get(Calendar.DAY_OF_MONTH) == then.get(Calendar.DAY_OF_MONTH)) {
                return context.getString(R.string.unit_yesterday);
            }

            if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
                return new SimpleDateFormat("MM/dd").format(then.getTime()); // 07/22
            } else {
                return new SimpleDateFormat("yy/MM/dd").format(then.getTime()); // 15/07/22
            }

        }

    }

}
