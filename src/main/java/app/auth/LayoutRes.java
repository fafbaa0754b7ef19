package app.auth;

import hd.tintint.l.android.R;

public final class LayoutRes {
    public static final int com_tt_editor_color_picker_dialog = R.layout.com_tt_editor_color_picker_dialog;
    public static final int com_tt_editor_fragment_activity = R.layout.com_tt_editor_fragment_activity;
    public static final int com_tt_editor_input_bar = R.layout.com_tt_editor_input_bar;
}
