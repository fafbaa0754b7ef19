/*
 * Checks how MainView shows news from the local test server. Two text items are added: item 4 of
 * kind "first" and item 5 of kind "common". On the first start only "Welcome aboard" appears in
 * the dialog tagged "NEWS". After that is dismissed, a resume shows "Hello", and a further resume
 * shows nothing, so each item appears once. An image item added later must open a dialog that has
 * an image_close view on the next resume.
 */
package hd.tintint.l.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.dialog2.TextDialogFragment;
import app.http.LocalBackend;
import localserver.LocalServer;
import localserver.TestServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainViewNewsTest {

    /**
     * Returns null while no dialog with the "NEWS" tag has been added.
     */
    private static TextDialogFragment news(MainView main) {
        return (TextDialogFragment) main.getSupportFragmentManager().findFragmentByTag("NEWS");
    }

    /** Resumes MainView again and gives its news request time to answer. */
    private static void resume(ActivityController<MainView> main) throws InterruptedException {
        main.pause().resume();
        // 100 rounds of a 20 ms sleep and a looper idle give about two seconds of real time. This
        // lets the news request answer on its own thread and have its result run on the main
        // thread.
        for (int i = 0; i < 100; i++) { Thread.sleep(20); ShadowLooper.idleMainLooper(); }
    }

    @Test
    public void newsIsShownOnceAndAnImageItemOpensTheImageDialog() throws Exception {
        LocalServer server = TestServer.get();
        server.addNews("4", "first", "", "", "Welcome aboard");
        server.addNews("5", "common", "", "", "Hello");
        ActivityController<MainView> controller = Robolectric.buildActivity(MainView.class).setup();
        MainView main = controller.get();
        LocalBackend.await(() -> news(main) != null);
        assertEquals("Welcome aboard", news(main).getData().message);
        news(main).dismiss();
        ShadowLooper.idleMainLooper();

        resume(controller);
        assertEquals("Hello", news(main).getData().message);
        news(main).dismiss();
        ShadowLooper.idleMainLooper();

        resume(controller);
        // Both items have now been dismissed, so this resume must add no news dialog at all.
        assertNull(news(main));

        server.addNews("6", "common", "image", "{base}/img/placeholder/300x200/news-6.png", "");
        resume(controller);
        // The image item is checked through the latest shown dialog and not through the "NEWS"
        // tag.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.image_close) != null);
        StartTest.shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "image_news");
    }
}
