/*
 * Holds process-wide SDK settings in static fields: feature switches, a storage path, device
 * facts, the app key, version strings and the shared Application, plus helpers to read them. Class
 * initialization fills the defaults; init then records the Application, app key and debug flag and
 * replaces the version strings from the package manager. getContext dereferences the stored
 * Application, so init must run before it. log writes to logcat only while debugEnabled is true,
 * and getFacebookPermissions reads a saved comma-separated list, falling back to
 * defaultPermissions.
 */
package app.res;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import app.util2.AppUtils;
import photopicker.grouping.AppKeySource;
import photopicker.grouping.GroupedItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TTSdkConfig {

    /**
     * The same list instance is handed out whenever no permissions are saved, so a change a caller
     * makes to it shows up in later results.
     */
    public static final List<String> defaultPermissions;

    public static boolean myWorksAlbumEnabled;
    public static boolean mixpanelTrackingEnabled;
    public static boolean facebookAlbumEnabled;
    public static boolean instagramAlbumEnabled;
    public static boolean pauseMailEnabled;
    public static boolean appUpdateEnabled;
    public static boolean phoneVerifyEnabled;

    private static final String storageRoot;
    public static final String facebookDir;

    public static boolean debugEnabled;

    private static String appKey;
    private static String versionCode;
    private static String versionName;

    public static final String deviceModel;
    public static final String sdkVersion;

    private static boolean initialized;

    public static AppKeySource appKeySource;
    public static GroupedItems cookieStore;

    private static Application application;

    /**
     * One buffer is reused by every log call and emptied at the start of each, so output from one
     * call never carries into the next.
     */
    private static StringBuffer logBuffer = new StringBuffer();

    static {
        // storageRoot is assigned inside this expression; facebookDir ends with a slash so a file
        // name can be appended directly.
        facebookDir = (storageRoot = Environment.getExternalStorageDirectory().getPath()) + "/TTLuzernFacebook/";

        deviceModel = Build.MODEL;
        sdkVersion = String.valueOf(Build.VERSION.SDK_INT);

        defaultPermissions = new ArrayList<>(Arrays.asList("email", "user_photos"));
    }

    static {
        TTSdkConfig.myWorksAlbumEnabled = true;
        TTSdkConfig.mixpanelTrackingEnabled = false;
        TTSdkConfig.facebookAlbumEnabled = true;
        TTSdkConfig.instagramAlbumEnabled = false;
        TTSdkConfig.pauseMailEnabled = false;
        TTSdkConfig.appUpdateEnabled = false;
        TTSdkConfig.phoneVerifyEnabled = false;

        TTSdkConfig.debugEnabled = true;
        // These version values stay in place when init is never called or its package lookup
        // throws.
        TTSdkConfig.versionCode = "-1";
        TTSdkConfig.versionName = "0.0.9";

        TTSdkConfig.initialized = false;

    }

    /**
     * Each non-exception argument is wrapped in brackets and concatenated, so log("load", 3) emits
     * [load][3] under the tag TT_SDK; exceptions print their stack trace and add nothing to the
     * line.
     */
    public static void log(final Object... args) {
        if (!debugEnabled)
            return;
        if (logBuffer.length() > 0) {
            logBuffer.delete(0, logBuffer.length());
        }
        for (final Object arg : args) {
            if (arg instanceof Exception) {
                ((Exception)arg).printStackTrace();
            }
            else {
                logBuffer.append("[" + arg + "]");
            }
        }
        Log.i("TT_SDK", logBuffer.toString());
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getVersionCode() {
        return versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * A saved value of email,user_friends splits into a two-element list, while a value that
     * AppUtils.isNullOrNullString accepts yields defaultPermissions.
     */
    public static List<String> getFacebookPermissions(final Context context) {
        final SharedPreferences settings = context.getSharedPreferences("facebook_permission", Context.MODE_PRIVATE);
        final String result = settings.getString("facebook_permission", "");
        if (AppUtils.isNullOrNullString(result)) {
            return TTSdkConfig.defaultPermissions;
        }
        return new ArrayList<>(Arrays.asList(result.split(",")));
    }

    public static AppKeySource getAppKeySource() {
        return appKeySource;
    }

    public static GroupedItems getCookieStore() {
        return cookieStore;
    }

    /**
     * debugEnabled is set before the package lookup, so a lookup failure is logged only when debug
     * is true; initialized becomes true whether or not the lookup succeeded.
     */
    public static void init(final Application application, final String appKey, final boolean debug) {
        TTSdkConfig.application = application;
        TTSdkConfig.appKey = appKey;
        TTSdkConfig.debugEnabled = debug;

        try {
            final PackageInfo packageInfo = application.getPackageManager().getPackageInfo(TTSdkConfig.application.getPackageName(), 0);
            TTSdkConfig.versionCode = String.valueOf(packageInfo.versionCode);
            TTSdkConfig.versionName = packageInfo.versionName;

        } catch (Exception ex) {
            TTSdkConfig.log(ex);
        }
        TTSdkConfig.initialized = true;
    }

    public static void setAppKeySource(final AppKeySource source) {
        appKeySource = source;
    }

    public static void setCookieStore(final GroupedItems store) {
        cookieStore = store;
    }
}
