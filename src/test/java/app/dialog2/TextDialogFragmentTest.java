/*
 * Shows a TextDialogFragment in a bare FragmentActivity and checks its message text and its two
 * buttons. The listener records a name and the passed fragment for each click in two lists. That
 * lets the order of clicks and the identity of the fragment handed back be asserted afterwards.
 */
package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.IdRes;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class TextDialogFragmentTest {
    @Test
    public void buttonsReachTheButtonListener() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Final locals, so the anonymous listener can add to them.
        final List<String> calls = new ArrayList<>();
        final List<DialogFragment> fragments = new ArrayList<>();
        TextDialogFragment dialog = TextDialogFragment.newInstance("Title", "Message", "No", "Yes", new ButtonListener() {
            @Override
            public void onLeftClick(DialogFragment fragment) {
                calls.add("left");
                fragments.add(fragment);
            }

            @Override
            public void onRightClick(DialogFragment fragment) {
                calls.add("right");
                fragments.add(fragment);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "text");
        // Idling the main looper lets the fragment transaction commit, so getDialog() returns the
        // shown dialog below.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Message", ((TextView) dialog.getDialog().findViewById(IdRes.message)).getText().toString());
        hd.tintint.l.android.StartTest.shot(dialog.getDialog().getWindow().getDecorView(), "text_dialog");
        ((Button) dialog.getDialog().findViewById(IdRes.right_button)).performClick();
        ((Button) dialog.getDialog().findViewById(IdRes.left_button)).performClick();

        // Right is clicked before left, so a listener wired to swapped buttons would give the
        // reverse order.
        assertEquals(List.of("right", "left"), calls);
        // Only the first recorded fragment is checked; it must be the very instance that was
        // shown.
        assertSame(dialog, fragments.get(0));
    }
}
