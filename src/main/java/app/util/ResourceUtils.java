package app.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * String, id and resource-name helpers shared by the editor.
 */
public class ResourceUtils {
    private static final String ID_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random random = new Random();

    /**
     * 0 when the package has no resource of that name and type.
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceId(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean endsWith(String s, String suffix) {
        return s != null && s.endsWith(suffix);
    }

    public static boolean isInvalidPath(String path) {
        return isNullOrEmpty(path);
    }

    /**
     * Y, M, D, H, m and S in the pattern stand for year, month, day, hour, minute and second.
     */
    public static String formatNow(String pattern) {
        String format = pattern.replace("Y", "yyyy").replace("M", "MM").replace("D", "dd")
                .replace("H", "HH").replace("m", "mm").replace("S", "ss");
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    public static String generateId(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }
}
