/*
 * Holds one style resource id, copied from R.style under the same name.
 */
package res;

import hd.tintint.l.android.R;

public final class StyleRes {
    public static final int TTDesign_Progress_Loading = R.style.TTDesign_Progress_Loading;
}
