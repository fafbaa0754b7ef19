/*
 * Drives a FlipView over a three-item adapter with synthetic vertical drags. It records, in order,
 * the flip listener's calls and the hardcover listener's start and end calls. A one-element flag
 * lets the hardcover listener refuse forward flips partway through the test. Each drag must move
 * at most one page and may not go past the first page.
 */
package hd.tintint.android.customwidget.flipview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlipViewTest {

    /**
     * Sends down, move and up at x = 50, with the move 50 ms and the up 100 ms after the down.
     * Every drag in this test therefore travels 300 px vertically within 100 ms.
     */
    private static void drag(FlipView view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, toY, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void dragFlipsOnePageAndHardcoverListenerCanRefuse() {
        final List<String> events = new ArrayList<>();
        // An array is used so that the anonymous listener can read a value the test changes later,
        // which a reassigned local could not do.
        final boolean[] allowForward = {true};
        FlipView view = new FlipView(RuntimeEnvironment.getApplication());
        view.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        view.setOnFlipListener((v, page, id) -> events.add("flipped " + page));
        view.setOnHardcoverFlipListener(new FlipView.OnHardcoverFlipListener() {
            @Override
            public void onHardcoverFlip(FlipView hardcover, int page, boolean onFinish, long count) {
                events.add((onFinish ? "end " : "start ") + page);
            }

            @Override
            public boolean canFlipForward() {
                return allowForward[0];
            }

            @Override
            public boolean canFlipBackward() {
                return true;
            }
        });

        drag(view, 400, 100);   // up: next
        assertEquals(1, view.getCurrentPage());
        // A single forward flip gives the hardcover start, then its end, then the flip listener,
        // all with the new page 1.
        assertEquals(Arrays.asList("start 1", "end 1", "flipped 1"), events);

        allowForward[0] = false;
        // With canFlipForward returning false, the same upward drag leaves the view on page 1.
        drag(view, 400, 100);
        assertEquals(1, view.getCurrentPage());

        drag(view, 100, 400);   // down: previous
        assertEquals(0, view.getCurrentPage());
        // Page 0 has no page before it, so the backward drag changes nothing even though
        // canFlipBackward returns true.
        drag(view, 100, 400);   // nothing before the first page
        assertEquals(0, view.getCurrentPage());
        assertEquals(3, view.getPageCount());
    }
}
