/*
 * Colour resource ids bound to R.color fields. These are ids, not ARGB values, so they must be
 * resolved through Resources before they are used for drawing.
 */
package app.res2;

import hd.tintint.l.android.R;

public final class ColorRes {
    public static final int black = R.color.black;
    public static final int colorGray6V2 = R.color.colorGray6V2;
    public static final int colorGray8V2 = R.color.colorGray8V2;
    public static final int colorOrg = R.color.colorOrg;
    public static final int colorOrgExtraLight = R.color.colorOrgExtraLight;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int colorRed = R.color.colorRed;
    public static final int colorSecondary = R.color.colorSecondary;
    public static final int white = R.color.white;
}
