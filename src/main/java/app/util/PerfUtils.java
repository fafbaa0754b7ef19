/*
 * Static helpers used around performance logging: an argument check that throws
 * IllegalArgumentException, a cached lookup of a boolean application meta-data flag, URL cleanup
 * through OkHttp's HttpUrl, and a long-to-int clamp. The URL helpers fall back to plain string
 * handling when HttpUrl cannot parse the input.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.logging.PerfLogger;
import okhttp3.HttpUrl;

public class PerfUtils {

    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Null until the flag is first read. A successful read is cached for later calls; a failed
     * read is not cached, so it is retried next time.
     */
    private static Boolean perfLogcatEnabled = null;

    public static boolean isPerfLogcatEnabled(Context ctx) {
        if (perfLogcatEnabled != null) return perfLogcatEnabled;


        try {
            Bundle metaData = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            perfLogcatEnabled = metaData.getBoolean("firebase_performance_logcat_enabled", false);
            return perfLogcatEnabled;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            PerfLogger.getInstance().log("No perf logcat meta data found " + e.getMessage());
            return false;
        }
    }

    /**
     * Drops username, password, query and fragment. Input that HttpUrl cannot parse is returned
     * unchanged.
     */
    public static String stripQuery(String uri) {

        HttpUrl builtUri = HttpUrl.parse(uri);
        if (builtUri == null) {

            return uri;
        }
        return builtUri.newBuilder().username("").password("").query(null).fragment(null).toString();
    }

    public static String truncatePath(String uri, int maxLength) {
        if (uri.length() <= maxLength) {
            return uri;
        }
        if (uri.charAt(maxLength) == '/') {
            return uri.substring(0, maxLength);
        }

        HttpUrl builtUri = HttpUrl.parse(uri);
        if (builtUri == null) {
            return uri.substring(0, maxLength);
        }
        if (builtUri.encodedPath().lastIndexOf('/') >= 0) {
            int lastSeparatorIndex = uri.lastIndexOf('/', maxLength - 1);
            if (lastSeparatorIndex >= 0) {
                return uri.substring(0, lastSeparatorIndex);
            }
        }

        return uri.substring(0, maxLength);
    }

    /**
     * For example 3000000000L gives Integer.MAX_VALUE, while values already in int range are cast
     * unchanged.
     */
    public static int clampToInt(long value) {
        return value > Integer.MAX_VALUE ? Integer.MAX_VALUE :
                value < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) value;
    }
}
