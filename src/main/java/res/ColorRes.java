/*
 * Holds colour resource ids, each copying the R.color field of the same name. Callers can pass,
 * for example, ColorRes.colorWhite wherever a colour resource id is expected.
 */
package res;

import hd.tintint.l.android.R;

public final class ColorRes {
    public static final int colorDark = R.color.colorDark;
    public static final int colorLight = R.color.colorLight;
    public static final int colorLoadingBackgroundDarkAlpha60 = R.color.colorLoadingBackgroundDarkAlpha60;
    public static final int colorLoadingBackgroundLightAlpha40 = R.color.colorLoadingBackgroundLightAlpha40;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int colorTinTint1 = R.color.colorTinTint1;
    public static final int colorTransparent = R.color.colorTransparent;
    public static final int colorWhite = R.color.colorWhite;
}
