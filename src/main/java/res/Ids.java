/*
 * Constants for findViewById and similar lookups. A lookup with one of these finds a view only in
 * a hierarchy that declares that id, and returns null otherwise. They are plain ints, so nothing
 * checks that an id belongs to the layout being searched.
 */
package res;

import hd.tintint.l.android.R;

/**
 * View ids, each the R.id of the same name.
 */
public final class Ids {
    public static final int btn_cancel = R.id.btn_cancel;
    public static final int btn_done = R.id.btn_done;
    public static final int fl_preview_group = R.id.fl_preview_group;
    public static final int iv_choice_point = R.id.iv_choice_point;
    public static final int iv_expand_close_btn = R.id.iv_expand_close_btn;
    public static final int iv_image = R.id.iv_image;
    public static final int iv_resource = R.id.iv_resource;
    public static final int iv_text_function_btn = R.id.iv_text_function_btn;
    public static final int root_layout = R.id.root_layout;
    public static final int rv_edit_text_expand_tool_bar = R.id.rv_edit_text_expand_tool_bar;
    public static final int rv_edit_text_function_group = R.id.rv_edit_text_function_group;
    public static final int rv_text_title = R.id.rv_text_title;
    public static final int tv_text_title = R.id.tv_text_title;
    public static final int tv_tips = R.id.tv_tips;
    public static final int zoomlayout_layout_preview = R.id.zoomlayout_layout_preview;
}
