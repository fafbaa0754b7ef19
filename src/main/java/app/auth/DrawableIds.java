/*
 * Exposes drawable resource ids to this package as int fields with no state or logic. The values
 * are ids, not images: callers pass them to the platform's resource or view methods to get the
 * drawable. Because each field reads the generated R class, a renamed or removed drawable fails
 * the build here rather than at run time, and a new drawable must be added here by hand.
 */
package app.auth;

import hd.tintint.l.android.R;

/**
 * Drawable ids, each the R.drawable of the same name.
 */
public final class DrawableIds {
    public static final int bg_btn_fb = R.drawable.bg_btn_fb;
    public static final int bg_btn_tintint2 = R.drawable.bg_btn_tintint2;
    public static final int bg_edit_text_selected = R.drawable.bg_edit_text_selected;
    public static final int logo_fb = R.drawable.logo_fb;
    public static final int logo_fb_wh = R.drawable.logo_fb_wh;
    public static final int logo_ig = R.drawable.logo_ig;
    public static final int logo_ig_wh = R.drawable.logo_ig_wh;
    public static final int no_photo = R.drawable.no_photo;
    public static final int option_canvas_sr_full = R.drawable.option_canvas_sr_full;
    public static final int option_canvas_sr_full_h = R.drawable.option_canvas_sr_full_h;
    public static final int option_canvas_sr_full_v = R.drawable.option_canvas_sr_full_v;
    public static final int option_canvas_sr_half = R.drawable.option_canvas_sr_half;
    public static final int option_canvas_sr_half_h = R.drawable.option_canvas_sr_half_h;
    public static final int option_canvas_sr_half_v = R.drawable.option_canvas_sr_half_v;
    public static final int option_canvas_sr_none1 = R.drawable.option_canvas_sr_none1;
    public static final int option_canvas_sr_none2 = R.drawable.option_canvas_sr_none2;
    public static final int photo_none = R.drawable.photo_none;
    public static final int tt_photos = R.drawable.tt_photos;
}
