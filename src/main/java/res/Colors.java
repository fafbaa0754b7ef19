package res;

import hd.tintint.l.android.R;

/**
 * Colour ids, each the R.color of the same name.
 */
public final class Colors {
    public static final int colorEditTextUnselected = R.color.colorEditTextUnselected;
    public static final int colorTinTint1 = R.color.colorTinTint1;
    public static final int colorWhite = R.color.colorWhite;
    public static final int com_tt_editor_editphoto_error_bg = R.color.com_tt_editor_editphoto_error_bg;
}
