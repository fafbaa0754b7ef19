/*
 * Exposes the InstagramAuth styleable array and its title attribute index from R to this package.
 */
package app.auth;

import hd.tintint.l.android.R;

public final class AuthStyleableRes {
    public static final int[] InstagramAuth = R.styleable.InstagramAuth;
    public static final int InstagramAuth_instagram_auth_title = R.styleable.InstagramAuth_instagram_auth_title;
}
