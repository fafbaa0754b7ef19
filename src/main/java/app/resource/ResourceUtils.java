package app.resource;

import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Resource look-ups by name and the small string helpers the editor shares.
 */
public class ResourceUtils {

    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * A drawable's id by name, 0 when there is none.
     */
    public static int getResourceId(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean endsWith(String s, String suffix) {
        return s != null && s.endsWith(suffix);
    }

    /**
     * True for an empty path or one naming a folder (ending with the given separator).
     */
    public static boolean matches(String path, String separator) {
        return isEmpty(path) || path.endsWith(separator);
    }

    public static boolean isInvalidPath(String path) {
        return matches(path, "/");
    }

    /**
     * The MD5 of the text as 32 hex digits.
     */
    public static String toCacheKey(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    public static String computeHash(String text) {
        return toCacheKey(text);
    }

    /**
     * Random letters and digits of the given length.
     */
    public static String generateId(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * The current time in a pattern written with Y, M, D, H, m, S for year, month, day, hour,
     * minute and second, e.g. "Y-M-D H:m:S" gives "2024-01-31 09:05:07".
     */
    public static String formatNow(String pattern) {
        String javaPattern = pattern.replace("Y", "yyyy").replace("M", "MM").replace("D", "dd")
                .replace("H", "HH").replace("m", "mm").replace("S", "ss");
        return new SimpleDateFormat(javaPattern, Locale.US).format(new Date());
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float dpToPixel(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dpToPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
