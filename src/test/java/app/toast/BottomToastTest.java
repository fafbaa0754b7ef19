package app.toast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.IdRes;

@RunWith(RobolectricTestRunner.class)
public class BottomToastTest {
    @Test
    public void autoHidingToastShowsForAboutTwoSeconds() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        BottomToast toast = new BottomToast(activity);
        activity.setContentView(toast);
        View area = toast.findViewById(IdRes.ll_toast_area);

        toast.show("Saved", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("Saved", toast.getToastMessage());
        assertEquals(View.VISIBLE, area.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertEquals(View.VISIBLE, area.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.INVISIBLE, area.getVisibility());
    }
}
