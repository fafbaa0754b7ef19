package app.cart;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import app.core.UserPrefs;
import app.services.EditorServices;

public class PushTokenHelper {
    public static void fetchToken(final Context context){
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> onTokenResult(context, task));
    }
    private static int getVersionCode(Context context){
        // Stays -1 when the package lookup fails.
        int result = -1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return result;
    }

    private static void onTokenResult(Context context, Task task) {
        String token = (String)task.getResult();

        // A null or empty token is never stored or reported.
        if (token!=null && token.length() > 0) {
            reportDeviceInfo(context, token);
        }
    }

    public static void reportDeviceInfo(Context context, String token) {
        int versionCode = getVersionCode(context);
        // The token and version are saved locally before the device is registered remotely.
        UserPrefs.deviceToken = token;
        UserPrefs.deviceTokenVer = String.valueOf(versionCode);
        UserPrefs.save(context);

        EditorServices.deviceApi.registerToken("Android", android.os.Build.VERSION.RELEASE, Build.MODEL, token, UserPrefs.installReferrer, null);
    }
}
