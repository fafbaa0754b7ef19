/*
 * Converts between bytes and chars, and changes case for ASCII letters only. Behavior is
 * independent of locale and leaves every non-ASCII character untouched. A static initializer
 * resolves the platform line separator once at class load, with two fallbacks.
 */
package text;

import java.security.AccessController;
import java.security.PrivilegedAction;

public final class AsciiUtils {
    private static String LINE_SEPARATOR;

    // Maps each byte to the char with the same unsigned value.
    public static char[] toChars(byte[] bs) {
        char[] cs = new char[bs.length];
        for (int i = 0; i != cs.length; i++) {
            // Masking with 0xff stops sign extension, so byte -1 becomes char 255 rather than
            // 65535.
            cs[i] = (char) (bs[i] & 0xff);
        }
        return cs;
    }

    static public String bytesToString(byte[] bytes) {
        return new String(toChars(bytes));
    }

    // Only ASCII letters are converted; the original string is returned if nothing changed.
    public static String toLowerAscii(String orig) {
        char[] cs = orig.toCharArray();
        boolean changed = false;
        for (int i = 0; i != cs.length; i++) {
            int c = cs[i];
            // Letters such as 'Ä' are left unchanged, unlike String.toLowerCase, and the result
            // does not depend on locale.
            if ('A' <= c && 'Z' >= c) {
                cs[i] = (char) (c - 'A' + 'a');
                changed = true;
            }
        }
        return changed ? new String(cs) : orig;
    }

    public static String toUpperAscii(String orig) {
        char[] cs = orig.toCharArray();
        boolean changed = false;
        for (int i = 0; i != cs.length; i++) {
            int c = cs[i];
            if ('a' <= c && 'z' >= c) {
                cs[i] = (char) (c - 'a' + 'A');
                changed = true;
            }
        }
        return changed ? new String(cs) : orig;
    }

    static {
        // Reads the property inside a privileged action. If that throws, it falls back to the %n
        // format, then to a bare "\n".
        try {
            LINE_SEPARATOR = AccessController.doPrivileged(new PrivilegedAction<String>() {
                public String run() {
                    return System.getProperty("line.separator");
                }
            });
        } catch (Exception e) {
            try {
                LINE_SEPARATOR = String.format("%n");
            } catch (Exception e1) {
                LINE_SEPARATOR = "\n";
            }
        }
    }
}
