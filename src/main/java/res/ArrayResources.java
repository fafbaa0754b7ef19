package res;

import hd.tintint.l.android.R;

/**
 * String-array ids, each the R.array of the same name.
 */
public final class ArrayResources {
    public static final int com_tt_editor_is_calendar_page_name = R.array.com_tt_editor_is_calendar_page_name;
}
