/*
 * Holds process-wide mutable settings as public static fields, including Facebook and Instagram
 * tokens, with no synchronization.
 */
package app.auth;

import com.facebook.AccessToken;

public class AppConfig {

    public static float zoomScale = 1.5f;

    public static String version = "2.6.3";

    public static String deviceName = "";

    public static String instagramAccessToken;

    public static AccessToken accessToken;

    public static boolean debugEnabled = false;
}
