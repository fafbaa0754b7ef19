/*
 * Checks that TipsDialog hides its left button without left text and shows it with text. It also
 * checks that the left and right clicks reach the listener. The helper shown builds a fresh
 * activity and dialog for each case, while the one calls list records every callback across both.
 */
package app.dialog2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.IdRes;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class TipsDialogTest {
    /**
     * Shared by every dialog built in this class, so clicks on either shown dialog land in one
     * list.
     */
    private final List<String> calls = new ArrayList<>();
    private final TipsDialog.DialogListener listener = new TipsDialog.DialogListener() {
        @Override public void onLeftClick(Dialog dialog) { calls.add("left"); }
        @Override public void onRightClick(Dialog dialog) { calls.add("right"); }
        @Override public void onCloseClick(Dialog dialog) { calls.add("close"); }
    };

    private TipsDialog shown(String leftText) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Only the left text varies between calls; every other argument stays fixed.
        TipsDialog dialog = new TipsDialog(activity, "Title", "Message", "OK", leftText, null, null, false, listener);
        dialog.show();
        return dialog;
    }

    @Test
    public void leftButtonShowsOnlyWithItsTextAndClicksReachTheListener() throws Exception {
        // With null left text the button is GONE, not merely INVISIBLE.
        assertEquals(View.GONE, shown(null).findViewById(IdRes.btn_left).getVisibility());

        TipsDialog dialog = shown("Later");
        hd.tintint.l.android.StartTest.shot(dialog.getWindow().getDecorView(), "tips_dialog");
        View left = dialog.findViewById(IdRes.btn_left);
        assertEquals(View.VISIBLE, left.getVisibility());
        left.performClick();
        dialog.findViewById(IdRes.btn_right).performClick();
        // The close callback is not triggered here, so only left and right appear, in click order.
        assertEquals(List.of("left", "right"), calls);
    }
}
