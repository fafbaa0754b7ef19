package app.auth;

import hd.tintint.l.android.R;

public final class LayoutRes {
    public static final int com_tt_editor_input_bar = R.layout.com_tt_editor_input_bar;
}
