package app.res2;

import hd.tintint.l.android.R;

public final class ColorRes {
    public static final int colorOrg = R.color.colorOrg;
}
