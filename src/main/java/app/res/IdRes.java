/*
 * View ids exposed through IdRes rather than R.id, listed alphabetically. Each constant is bound
 * to one R.id field, so removing that id breaks this file at compile time. Several names look
 * alike but are distinct ids.
 */
package app.res;

import hd.tintint.l.android.R;

public final class IdRes {
    public static final int backgroundView = R.id.backgroundView;
    public static final int btn_left = R.id.btn_left;
    /**
     * btn_left, btn_right, left_button and right_button are four different ids; findViewById
     * returns null for any id the inflated layout does not declare.
     */
    public static final int btn_right = R.id.btn_right;
    public static final int button = R.id.button;
    public static final int button_area = R.id.button_area;
    public static final int cancel_button = R.id.cancel_button;
    public static final int edit_content = R.id.edit_content;
    public static final int ib_clear = R.id.ib_clear;
    /**
     * ib_error and iv_error are separate ids; looking up one in a layout that declares the other
     * finds nothing.
     */
    public static final int ib_error = R.id.ib_error;
    public static final int image = R.id.image;
    public static final int indicatorView = R.id.indicatorView;
    public static final int input_text = R.id.input_text;
    public static final int iv_close_btn = R.id.iv_close_btn;
    public static final int iv_content_image = R.id.iv_content_image;
    public static final int iv_error = R.id.iv_error;
    public static final int iv_icon = R.id.iv_icon;
    public static final int iv_text = R.id.iv_text;
    public static final int iv_title_img = R.id.iv_title_img;
    public static final int left_button = R.id.left_button;
    public static final int ll_loading_area = R.id.ll_loading_area;
    public static final int ll_toast_area = R.id.ll_toast_area;
    public static final int loading_view = R.id.loading_view;
    /**
     * message, tv_message and tv_dialog_message are three distinct ids, as are title and
     * tv_dialog_title, and text, iv_text and tv_toast_text.
     */
    public static final int message = R.id.message;
    public static final int message_checkbox = R.id.message_checkbox;
    public static final int message_scroll = R.id.message_scroll;
    public static final int options_content = R.id.options_content;
    public static final int options_scroll = R.id.options_scroll;
    public static final int progressBar = R.id.progressBar;
    public static final int right_button = R.id.right_button;
    public static final int root_layout = R.id.root_layout;
    public static final int sub_message = R.id.sub_message;
    public static final int text = R.id.text;
    public static final int title = R.id.title;
    public static final int tv_dialog_message = R.id.tv_dialog_message;
    public static final int tv_dialog_title = R.id.tv_dialog_title;
    public static final int tv_message = R.id.tv_message;
    public static final int tv_percent = R.id.tv_percent;
    public static final int tv_toast_text = R.id.tv_toast_text;
}
