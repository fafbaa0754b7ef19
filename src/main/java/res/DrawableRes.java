/*
 * Holds drawable resource ids, each copying the R.drawable field of the same name. A caller turns
 * one into a drawable with a Context, for example through ContextCompat.getDrawable.
 */
package res;

import hd.tintint.l.android.R;

public final class DrawableRes {
    public static final int bg_frame_border_tintint1 = R.drawable.bg_frame_border_tintint1;
    public static final int bg_frame_dotted_line_gray4 = R.drawable.bg_frame_dotted_line_gray4;
    public static final int bg_frame_small_dotted_line_error = R.drawable.bg_frame_small_dotted_line_error;
    public static final int bg_frame_small_dotted_line_gray4 = R.drawable.bg_frame_small_dotted_line_gray4;
    public static final int com_tt_design_progress_loading_hud_bg = R.drawable.com_tt_design_progress_loading_hud_bg;
}
