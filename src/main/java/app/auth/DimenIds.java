package app.auth;

import hd.tintint.l.android.R;

/**
 * Dimension ids, each the R.dimen of the same name.
 */
public final class DimenIds {
    public static final int com_tt_editor_editpage_bottom_toolbar_height = R.dimen.com_tt_editor_editpage_bottom_toolbar_height;
    public static final int nav_bar_height = R.dimen.nav_bar_height;
}
