/*
 * Wraps Firebase Analytics and Crashlytics behind a lazily created singleton. initialize must run
 * first: until then analytics is null, sendEvent drops every event and setUserId does nothing.
 * Each public log method funnels into logEventWithParams, which merges in the app version.
 * sendEvent then copies the map into a Bundle for logEvent. recordException does not depend on
 * initialize; it reads the login status and AccountSession to tag the report.
 */
package app.cart;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core.UserPrefs;
import app.member.model.AccountSession;
import app.util2.AppUtils;

import hd.tintint.l.android.modal.Project;

import java.util.HashMap;

public class AnalyticsTracker {
    private FirebaseAnalytics analytics;
    private FirebaseCrashlytics crashlytics;
    private static AnalyticsTracker instance;

    private AnalyticsTracker() {}

    public static AnalyticsTracker getInstance() {
        if (instance == null) instance = new AnalyticsTracker();
        return instance;
    }

    private void init(Context context) {
        this.analytics = FirebaseAnalytics.getInstance(context);

        // The device id becomes the analytics user id only when AppUtils finds it neither null nor
        // the null string; otherwise no user id is set here.
        String deviceId = AppUtils.getDeviceId();
        if (!AppUtils.isNullOrNullString(deviceId)) {
            this.analytics.setUserId(deviceId);
        }
        this.crashlytics = FirebaseCrashlytics.getInstance();
    }

    private HashMap<String, String> getAppParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            // The value is the version name followed by the version code in parentheses.
            params.put("app_version", info.versionName + "(" + info.versionCode + ")");
        } catch (PackageManager.NameNotFoundException ex) {
        }
        // If the package lookup fails, the exception is ignored and the map comes back empty, so
        // events go out without app_version.
        return params;
    }

    private HashMap<String, String> getProjectParams(Project project) {
        HashMap<String, String> params = new HashMap<>();
        // A null project yields an empty map, so the event still carries the app params.
        if (project == null) return params;

        params.put("product", project.product);
        params.put("project_version", project.appVer);
        return params;
    }

    private void sendEvent(String eventName, HashMap<String, String> params) {
        // Events logged before initialize are dropped without notice.
        if (this.analytics == null) return;

        Bundle bundle = new Bundle();

        // Every value is put as a string, including a null project field.
        for(String k : params.keySet()) bundle.putString(k, params.get(k));
        
        try {
            this.analytics.logEvent(eventName, bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void logEventWithParams(Context context, String eventName, HashMap<String, String> params) {
        // With no caller map, the map from getAppParams is used as is. Otherwise app_version is
        // added into the caller's own map, changing it in place and replacing any app_version key
        // it held.
        if (params == null) params = getAppParams(context);
        else params.putAll(getAppParams(context));
        sendEvent(eventName, params);
    }


    public void initialize(Context context) { init(context);
    }

    public void logEvent(Context context, String eventName) {
        logEventWithParams(context, eventName, null);
    }


    public void logProjectEvent(Context context, String eventName, Project project) {
        logEventWithParams(context, eventName, getProjectParams(project));
    }


    public void logEventWithMap(Context context, String eventName, HashMap<String, String> params) {
        logEventWithParams(context, eventName, params);
    }


    public void recordException(Throwable throwable) {
        // Reads the static loginStatus directly. A value of "1" tags the report with the session
        // username, and anything else sets an empty id. It calls FirebaseCrashlytics.getInstance
        // rather than using the field, so it also works before initialize.
        if(UserPrefs.loginStatus.equals("1")) FirebaseCrashlytics.getInstance().setUserId(AccountSession.INSTANCE.getUsername());
        else                                  FirebaseCrashlytics.getInstance().setUserId("");

        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    public void setUserId(Context context, String userId) {
        // Both ids stay untouched until initialize has set the two fields.
        if (this.analytics == null || this.crashlytics == null) return;

        // A null or null-string id clears both: analytics takes null and Crashlytics an empty
        // string.
        if (AppUtils.isNullOrNullString(userId)) {
            this.analytics.setUserId(null);
            this.crashlytics.setUserId("");
        } else {
            this.analytics.setUserId(userId);
            this.crashlytics.setUserId(userId);
        }
    }
}
