/*
 * Drawable resource ids exposed through DrawableRes instead of R.drawable. Each constant is tied
 * to one R.drawable field, so removing a drawable breaks this file at compile time. Most entries
 * come in state pairs or sets that share a stem.
 */
package app.res2;

import hd.tintint.l.android.R;

/**
 * Drawable ids, each the R.drawable of the same name.
 */
public final class DrawableRes {
    /**
     * Three text-field backgrounds share the bg_text_fields_ stem: focus, frame_error and
     * frame_normal.
     */
    public static final int bg_text_fields_focus = R.drawable.bg_text_fields_focus;
    public static final int bg_text_fields_frame_error = R.drawable.bg_text_fields_frame_error;
    public static final int bg_text_fields_frame_normal = R.drawable.bg_text_fields_frame_normal;
    /**
     * These are checked/normal pairs. Code that chooses by a boolean must take both ids from the
     * same stem, ic_check_ or ic_nav_check_, and not mix them.
     */
    public static final int ic_check_checked = R.drawable.ic_check_checked;
    public static final int ic_check_normal = R.drawable.ic_check_normal;
    public static final int ic_nav_check_checked = R.drawable.ic_nav_check_checked;
    public static final int ic_nav_check_normal = R.drawable.ic_nav_check_normal;
    /**
     * The cloud icon comes in checked and error forms, unlike the check icons, which come in
     * checked and normal.
     */
    public static final int ic_nav_cloud_checked = R.drawable.ic_nav_cloud_checked;
    public static final int ic_nav_cloud_error = R.drawable.ic_nav_cloud_error;
    public static final int ic_nav_info_wh = R.drawable.ic_nav_info_wh;
    public static final int ic_toolbar_arrow_left_dark = R.drawable.ic_toolbar_arrow_left_dark;
    public static final int icon_navigation_info = R.drawable.icon_navigation_info;
    public static final int icon_navigationbar_close_dark = R.drawable.icon_navigationbar_close_dark;
    public static final int icon_uploaded_error = R.drawable.icon_uploaded_error;
    public static final int icon_uploaded_green = R.drawable.icon_uploaded_green;
    /**
     * Five logo_*_circle drawables follow, each with its _gray variant directly after it. Choosing
     * within a pair by a flag needs both ids from the same stem.
     */
    public static final int logo_apple_circle = R.drawable.logo_apple_circle;
    public static final int logo_apple_circle_gray = R.drawable.logo_apple_circle_gray;
    public static final int logo_fb_circle = R.drawable.logo_fb_circle;
    public static final int logo_fb_circle_gray = R.drawable.logo_fb_circle_gray;
    public static final int logo_google_circle = R.drawable.logo_google_circle;
    public static final int logo_google_circle_gray = R.drawable.logo_google_circle_gray;
    public static final int logo_line_circle = R.drawable.logo_line_circle;
    public static final int logo_line_circle_gray = R.drawable.logo_line_circle_gray;
    public static final int logo_tt_circle = R.drawable.logo_tt_circle;
    public static final int logo_tt_circle_gray = R.drawable.logo_tt_circle_gray;
    public static final int material_avator = R.drawable.material_avator;
    public static final int selector_bg_button_style5 = R.drawable.selector_bg_button_style5;
}
