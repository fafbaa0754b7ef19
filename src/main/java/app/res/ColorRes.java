/*
 * Colour resource ids, each bound to its R.color field.
 */
package app.res;

import hd.tintint.l.android.R;

public final class ColorRes {
    public static final int bottom_toast_color_error = R.color.bottom_toast_color_error;
    public static final int bottom_toast_color_warn = R.color.bottom_toast_color_warn;
}
