/*
 * Layout ids of the com_tt_design_ set, exposed through LayoutRes rather than R.layout and listed
 * alphabetically. Each is bound to one R.layout field, so a renamed layout file must be renamed
 * here too.
 */
package app.res;

import hd.tintint.l.android.R;

public final class LayoutRes {
    public static final int com_tt_design_bottom_toast_layout = R.layout.com_tt_design_bottom_toast_layout;
    public static final int com_tt_design_edittext_dialog_layout = R.layout.com_tt_design_edittext_dialog_layout;
    /**
     * edittext_layout and edittext_layout_style2 are two separate files; picking the wrong
     * constant inflates the other layout.
     */
    public static final int com_tt_design_edittext_layout = R.layout.com_tt_design_edittext_layout;
    public static final int com_tt_design_edittext_layout_style2 = R.layout.com_tt_design_edittext_layout_style2;
    /**
     * Three loading layouts follow (button, layout, transparent_layout), then two progress
     * layouts, each its own file.
     */
    public static final int com_tt_design_loading_button = R.layout.com_tt_design_loading_button;
    public static final int com_tt_design_loading_layout = R.layout.com_tt_design_loading_layout;
    public static final int com_tt_design_loading_transparent_layout = R.layout.com_tt_design_loading_transparent_layout;
    public static final int com_tt_design_progress_circle = R.layout.com_tt_design_progress_circle;
    public static final int com_tt_design_progress_loading_layout = R.layout.com_tt_design_progress_loading_layout;
    /**
     * single_options_dialog_item and single_options_dialog_layout are two separate files sharing
     * one stem.
     */
    public static final int com_tt_design_single_options_dialog_item = R.layout.com_tt_design_single_options_dialog_item;
    public static final int com_tt_design_single_options_dialog_layout = R.layout.com_tt_design_single_options_dialog_layout;
    public static final int com_tt_design_text_dialog_layout = R.layout.com_tt_design_text_dialog_layout;
    public static final int com_tt_design_textframe_layout = R.layout.com_tt_design_textframe_layout;
    public static final int com_tt_design_tips_dialog_layout = R.layout.com_tt_design_tips_dialog_layout;
    public static final int com_tt_design_toast_layout = R.layout.com_tt_design_toast_layout;
}
