/*
 * Checks under Robolectric that constants in the app.res and app.res2 resource classes equal the
 * generated R ids of the same names. It also resolves some of them through the Context, to show
 * the ids lead to real resources and not just to matching integers.
 */
package app.auth;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import hd.tintint.l.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numeric resource classes keep the ids that the resource build gives the same names. */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourcesTest {
    @Test
    public void numericIdsResolveToTheirResources() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(R.string.app_name, app.res2.StringResources.app_name);
        assertEquals(R.string.sign_up_user_name_tips, app.res2.StringResources.sign_up_user_name_tips);
        assertEquals(R.string.abc_action_bar_home_description, app.res.StringResources.abc_action_bar_home_description);
        // Reading the string through the Context proves the constant names this exact text.
        assertEquals("Navigate home", c.getString(StringResources.abc_action_bar_home_description));
        assertEquals(R.drawable.photo_none_square, DrawableRes.photo_none_square);
        // A raw resource id is kept in LayoutRes2, and a string-array id and an array id in
        // MiscRes.
        assertEquals(R.raw.wall_calendar_template, LayoutRes2.wall_calendar_template);
        // Resolving the id as a string array shows it points at an array resource with 13 entries.
        assertEquals(13, c.getResources().getStringArray(MiscRes.com_tt_editor_is_calendar_page_name).length);
        assertEquals(R.array.progress_colors, MiscRes.progress_colors);
    }
}
