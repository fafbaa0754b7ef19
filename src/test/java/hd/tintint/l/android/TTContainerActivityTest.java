/*
 * Checks the shared screen layer. A container activity started with type 6 must show a
 * BonusListFragment. After a second fragment is pushed, the first back press pops it and the
 * second closes the activity. A separate test drives a debounced click listener through
 * Robolectric's system clock and checks that the refusal window lasts exactly 1000 ms.
 */
package hd.tintint.l.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import bonus.BonusListFragment;

/** The screen layer's rules: a container shows its type's fragment; back pops before it closes; taps are debounced. */
@RunWith(RobolectricTestRunner.class)
public class TTContainerActivityTest {

    @Test
    public void showsItsTypesFragmentAndBackPopsBeforeClosing() throws Exception {
        // Container 6 lists the promotions it asks the server for.
        localserver.TestServer.get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TTContainerActivity.class)
                .putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 6);
        TTContainerActivity activity = Robolectric.buildActivity(TTContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BonusListFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.content).getClass());

        activity.replaceFragment(BonusListFragment.newInstance());
        shadowOf(Looper.getMainLooper()).idle();
        // Two entries mean that the first fragment went on the back stack as well, which is why
        // one back press leaves a fragment showing.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        // With one entry left, back closes the activity instead of popping it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondTapInsideTheWindowIsRefused() {
        // Moving the clock well past boot makes the first check stand alone, since taps within a
        // second of boot are dropped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        TTCoreActivity.DebouncedClickListener taps = new TTCoreActivity.DebouncedClickListener();
        assertFalse(taps.isTooSoon());
        ShadowSystemClock.advanceBy(Duration.ofMillis(999));
        // A check 999 ms after the accepted one is refused.
        assertTrue(taps.isTooSoon());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        // At exactly 1000 ms after the first accepted check the next one passes again. The refused
        // check at 999 ms therefore did not restart the window, or this one, only 1 ms later,
        // would have been refused.
        assertFalse(taps.isTooSoon());
    }
}
