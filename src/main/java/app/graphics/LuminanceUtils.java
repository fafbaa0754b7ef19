package app.graphics;

import android.graphics.Color;

/**
 * Relative luminance of a colour, as WCAG defines it for sRGB.
 */
public final class LuminanceUtils {

    private LuminanceUtils() {
    }

    /**
     * 0 for black up to 1 for white; alpha is ignored.
     */
    public static double luminance(int color) {
        return 0.2126 * linear(Color.red(color)) + 0.7152 * linear(Color.green(color)) + 0.0722 * linear(Color.blue(color));
    }

    private static double linear(int channel) {
        double c = channel / 255.0;
        return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }
}
