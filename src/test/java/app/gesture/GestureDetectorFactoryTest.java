/*
 * Checks that the detector built by GestureDetectorFactory holds back drags until a finger has
 * moved past the touch slop. Past the slop it reports the move from the down point in a single
 * onDrag call. The test builds plain MotionEvents at the current uptime and feeds them straight to
 * onTouchEvent.
 */
package app.gesture;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// The framework slop is 16 dp; at 80 dpi (density 0.5) it scales to 8 px.
@Config(qualifiers = "80dpi")
public class GestureDetectorFactoryTest {
    /**
     * Down time and event time are the same instant, and the trailing 0 is the meta state.
     */
    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void dragStartsPastTheSlopWithTheFullDistance() {
        // This pins the slop at 8 px, so the 5 px move below stays inside it and the 10 px move
        // goes past it.
        assertEquals(8, ViewConfiguration.get(RuntimeEnvironment.getApplication()).getScaledTouchSlop());
        final List<float[]> drags = new ArrayList<>();
        GestureDetector detector = GestureDetectorFactory.createDetector(RuntimeEnvironment.getApplication(),
                new GestureListener() {
                    public void onDrag(float dx, float dy) {
                        drags.add(new float[] {dx, dy});
                    }
                    public void onFling(float startX, float startY, float velocityX, float velocityY) {}
                });

        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 0));
        // At 5 px the finger is still inside the 8 px slop, so no drag is reported yet.
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 5, 0));
        assertEquals(0, drags.size());
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 10, 0));

        assertEquals(1, drags.size());
        // dx is 10, the whole distance from the down at 0, not the 2 px beyond the slop.
        assertEquals(10f, drags.get(0)[0], 0f);
        assertEquals(0f, drags.get(0)[1], 0f);
    }
}
