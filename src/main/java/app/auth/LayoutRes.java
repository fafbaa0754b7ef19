package app.auth;

import hd.tintint.l.android.R;

public final class LayoutRes {
    public static final int com_tt_editor_color_picker_dialog = R.layout.com_tt_editor_color_picker_dialog;
    public static final int com_tt_editor_edit_project_info_view2 = R.layout.com_tt_editor_edit_project_info_view2;
    public static final int com_tt_editor_fragment_activity = R.layout.com_tt_editor_fragment_activity;
    public static final int com_tt_editor_input_bar = R.layout.com_tt_editor_input_bar;
    public static final int com_tt_editor_main_activity_v2 = R.layout.com_tt_editor_main_activity_v2;
    public static final int com_tt_editor_tmp_bottom_toolbar_big_icon = R.layout.com_tt_editor_tmp_bottom_toolbar_big_icon;
    public static final int com_tt_editor_tmp_bottom_toolbar_normal = R.layout.com_tt_editor_tmp_bottom_toolbar_normal;
    public static final int com_tt_editor_tmp_single_page = R.layout.com_tt_editor_tmp_single_page;
    public static final int com_tt_editor_toolbar_edit_base_transparent = R.layout.com_tt_editor_toolbar_edit_base_transparent;
}
