/*
 * Styleable attribute arrays and their index constants, each copied from the R.styleable field of
 * that name.
 */
package app.res;

import hd.tintint.l.android.R;

public final class StyleableRes {
    public static final int[] MaxHeightScrollView = R.styleable.MaxHeightScrollView;
    public static final int MaxHeightScrollView_maxHeight = R.styleable.MaxHeightScrollView_maxHeight;
    public static final int[] TTEditTextViewStyle2 = R.styleable.TTEditTextViewStyle2;
    public static final int TTEditTextViewStyle2_iconImage = R.styleable.TTEditTextViewStyle2_iconImage;
}
