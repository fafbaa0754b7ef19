/*
 * Exposes the NavigationBar attribute set for reading custom attributes. The int array lists the
 * attribute ids, and each NavigationBar_ constant is an index into it. A view passes the array to
 * obtainStyledAttributes and reads each value from the returned TypedArray at the matching index.
 */
package res;

import hd.tintint.l.android.R;

public final class Styleable {
    /**
     * This must be the array passed to obtainStyledAttributes, because the constants below are
     * positions in it, not attribute ids.
     */
    public static final int[] NavigationBar = R.styleable.NavigationBar;
    /**
     * Each index is read through a typed getter on the TypedArray. An attribute the layout leaves
     * out makes that getter return the default passed to it.
     */
    public static final int NavigationBar_com_tt_editor_navbar_left_marginLeft = R.styleable.NavigationBar_com_tt_editor_navbar_left_marginLeft;
    public static final int NavigationBar_com_tt_editor_navbar_left_size = R.styleable.NavigationBar_com_tt_editor_navbar_left_size;
    public static final int NavigationBar_com_tt_editor_navbar_left_src = R.styleable.NavigationBar_com_tt_editor_navbar_left_src;
    public static final int NavigationBar_com_tt_editor_navbar_left_text = R.styleable.NavigationBar_com_tt_editor_navbar_left_text;
    public static final int NavigationBar_com_tt_editor_navbar_left_textColor = R.styleable.NavigationBar_com_tt_editor_navbar_left_textColor;
    public static final int NavigationBar_com_tt_editor_navbar_left_textSize = R.styleable.NavigationBar_com_tt_editor_navbar_left_textSize;
    public static final int NavigationBar_com_tt_editor_navbar_left_visible = R.styleable.NavigationBar_com_tt_editor_navbar_left_visible;
    /**
     * The right_ indices mirror the left_ ones for the other side, with marginRight in place of
     * marginLeft.
     */
    public static final int NavigationBar_com_tt_editor_navbar_right_marginRight = R.styleable.NavigationBar_com_tt_editor_navbar_right_marginRight;
    public static final int NavigationBar_com_tt_editor_navbar_right_size = R.styleable.NavigationBar_com_tt_editor_navbar_right_size;
    public static final int NavigationBar_com_tt_editor_navbar_right_src = R.styleable.NavigationBar_com_tt_editor_navbar_right_src;
    public static final int NavigationBar_com_tt_editor_navbar_right_text = R.styleable.NavigationBar_com_tt_editor_navbar_right_text;
    public static final int NavigationBar_com_tt_editor_navbar_right_textColor = R.styleable.NavigationBar_com_tt_editor_navbar_right_textColor;
    public static final int NavigationBar_com_tt_editor_navbar_right_textSize = R.styleable.NavigationBar_com_tt_editor_navbar_right_textSize;
    public static final int NavigationBar_com_tt_editor_navbar_right_visible = R.styleable.NavigationBar_com_tt_editor_navbar_right_visible;
    public static final int NavigationBar_com_tt_editor_navbar_title_textColor = R.styleable.NavigationBar_com_tt_editor_navbar_title_textColor;
    public static final int NavigationBar_com_tt_editor_navbar_title_textSize = R.styleable.NavigationBar_com_tt_editor_navbar_title_textSize;
    public static final int NavigationBar_com_tt_editor_navbar_title_text_nav = R.styleable.NavigationBar_com_tt_editor_navbar_title_text_nav;
}
