/*
 * Checks LoadingView's visibility cycle inside a real activity's content frame. Hiding gives GONE,
 * showBlurred over that frame gives VISIBLE, and hiding again gives GONE.
 */
package app.loading;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {
    @Test
    public void showsOverTheContentAndHides() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        LoadingView loading = new LoadingView(activity);
        content.addView(loading);
        // Hiding first means the later VISIBLE comes from showBlurred, not from the view's
        // starting state.
        loading.hideLoading(false);
        assertEquals(View.GONE, loading.getVisibility());

        loading.showBlurred(content, false);
        assertEquals(View.VISIBLE, loading.getVisibility());

        loading.hideLoading(false);
        assertEquals(View.GONE, loading.getVisibility());
    }
}
