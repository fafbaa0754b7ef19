package app.auth;

import hd.tintint.l.android.R;

public final class IdRes {
    public static final int edt_edit_input_content = R.id.edt_edit_input_content;
    public static final int ib_edit_input_clear = R.id.ib_edit_input_clear;
    public static final int ll_edit_input_group = R.id.ll_edit_input_group;
    public static final int ll_edit_input_root = R.id.ll_edit_input_root;
    public static final int tv_edit_input_done = R.id.tv_edit_input_done;
}
