/*
 * Exposes colour resource ids to this package as int fields and holds no state or logic. Each
 * field only copies a value from the generated R class, so renaming or deleting one of these
 * colours in resources breaks compilation here. A new colour must be added here by hand before it
 * can be reached through this class.
 */
package app.auth;

import hd.tintint.l.android.R;

/**
 * Colour ids, each the R.color of the same name.
 */
public final class ColorRes {
    public static final int colorBlack = R.color.colorBlack;
    public static final int colorBtnStyle4Hover = R.color.colorBtnStyle4Hover;
    public static final int colorGray1 = R.color.colorGray1;
    public static final int colorGray2 = R.color.colorGray2;
    public static final int colorGray3 = R.color.colorGray3;
    public static final int colorTinTint1 = R.color.colorTinTint1;
    public static final int colorTinTint2 = R.color.colorTinTint2;
    public static final int colorTransparent = R.color.colorTransparent;
    public static final int colorWhite = R.color.colorWhite;
    public static final int com_tt_editor_editpage_editphoto_bg_color = R.color.com_tt_editor_editpage_editphoto_bg_color;
    public static final int com_tt_editor_editphoto_btn_text_press = R.color.com_tt_editor_editphoto_btn_text_press;
    public static final int com_tt_editor_editphoto_error_bg = R.color.com_tt_editor_editphoto_error_bg;
    public static final int com_tt_editor_reorder_photo_background = R.color.com_tt_editor_reorder_photo_background;
}
