/*
 * Re-exports three style resource ids from the generated R class as constants for this package.
 */
package app.auth;

import hd.tintint.l.android.R;

public final class AuthThemeRes {
    public static final int DialogAnimation = R.style.DialogAnimation;
    public static final int InstagramAuthTheme = R.style.InstagramAuthTheme;
    public static final int loading_dialog = R.style.loading_dialog;
}
