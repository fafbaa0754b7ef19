/*
 * Runs the app's launch chain under Robolectric and provides helpers that other tests reuse.
 * launch keeps stepping the main looper and real time, answers any version prompt, and collects
 * the prompts in a shared static set until MainView is started. shot lays a view out at a fixed
 * 480×800 size, saves it as a PNG, and prints its visible texts. The tests cover reaching home, a
 * failing server, each tab keeping its own fragment stack, and a skipped version not being offered
 * again.
 */
package hd.tintint.l.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.bookshelf.ProductDetailFragment;
import app.bookshelf.ProductListFragment;
import app.bookshelf.ProjectBookshelfFragment;
import app.bookshelf.PromoFragment;
import app.dialog.VersionCheckDialog;
import app.home.HomeFragment;
import app.member.main.MemberFragment;
import hd.tintint.l.android.database.DBAgent;
import localserver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: TTApp from the manifest, the launcher AppLaunch and its startup chain against
 * the local server, then MainView. Saves target/screens/start.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Starts the launcher and runs the main looper until it starts MainView (up to 30 s); screens
     * started on the way (TTApp's foreground check may relaunch AppLaunch) are passed over. A
     * version prompt on the way is answered by the view with the given id, and counted.
     */
    public static Intent launch(int versionAnswer) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // an earlier screen's starts
        Robolectric.buildActivity(AppLaunch.class).setup();
        // Each round moves the looper clock 100 ms and sleeps 100 ms, so 300 rounds match the 30 s
        // limit. The sleep lets work on other threads, such as server requests, make progress
        // between idles.
        for (int i = 0; i < 300; i++) {
            // the clock moves with real time, as the taps' debounce reads it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The same dialog can still be the latest one in a later round. Because the set holds
            // instances, a prompt found more than once is counted once.
            if (dialog instanceof VersionCheckDialog && dialog.isShowing()) {
                versionPrompts.add(dialog);
                dialog.findViewById(versionAnswer).performClick();
            }
            // Each call consumes one queued start. Intents for other screens, such as a relaunched
            // AppLaunch, are taken here and dropped.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(MainView.class.getName())) {
                shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // its entry for a result too
                return next;
            }
            Thread.sleep(100);
        }
        // Null means MainView was not started within the 300 rounds.
        return null;
    }

    /**
     * This set is static and shared by every test in the JVM, so a test that counts prompts must
     * clear it first.
     */
    static Set<Dialog> versionPrompts = new HashSet<>();

    public static void shot(Activity activity, String name) throws Exception {
        System.out.println("SCREEN " + activity.getClass().getName());
        shot(activity.getWindow().getDecorView(), name);
    }

    /** Saves the given window's root view, e.g. a dialog's decor view, as target/screens/name.png. */
    public static void shot(View root, String name) throws Exception {
        // The exact measure and layout replace whatever size the window had. Every shot is
        // therefore 480×800, and the overflow check in the text dialog test depends on that 800.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If the folder already exists, mkdirs
        // returns false and nothing else happens.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);
    }

    /**
     * Walks the tree depth first and prints each shown TextView with non-empty text. Buttons and
     * EditTexts are TextViews, so their texts are printed as well.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  TEXT " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void launchReachesHome() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        TestServer.get();
        // btn_next_time postpones any version prompt, so the chain carries on to MainView.
        Intent main = launch(R.id.btn_next_time);
        assertEquals(MainView.class.getName(), main.getComponent().getClassName());
        // the catalogue's products are stored for the products tab
        assertEquals("squarebook", DBAgent.ProductDao.findByName(RuntimeEnvironment.getApplication(), "squarebook").name);
        MainView home = Robolectric.buildActivity(MainView.class, main).setup().get();
        // Lets the new home screen's posted work run before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        shot(home, "start");
    }

    @Test
    public void serverDownOffersExitOrRetry() throws Exception {
        TestServer.get();
        System.setProperty("tintint.server", "http://127.0.0.1:1");
        try {
            AppLaunch launcher = Robolectric.buildActivity(AppLaunch.class).setup().get();
            // Polls for up to 100 rounds, about 10 s of looper time and real sleep, until the
            // launcher adds its "READ_PRODUCT_ERR" dialog.
            for (int i = 0; i < 100 && launcher.getSupportFragmentManager().findFragmentByTag("READ_PRODUCT_ERR") == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertTrue(((DialogFragment) launcher.getSupportFragmentManager().findFragmentByTag("READ_PRODUCT_ERR")).getDialog().isShowing());
            // While the error dialog is up, the launcher has queued no next screen.
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            // Runs even when an assertion fails, so TestServer.get() is called again after the
            // property has been changed.
            TestServer.get();
        }
    }

    /** The screen on top of a tab's own stack. */
    static Class<?> tabScreen(MainView home, int tab) {
        // A second of looper time lets pending fragment transactions from a tab switch or a
        // navigation finish before the stack is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each tab's container fragment is tagged "f" plus its index, so tab 2 is "f2", and its
        // child manager holds that tab's stack.
        Fragment container = home.getSupportFragmentManager().findFragmentByTag("f" + tab);
        return container.getChildFragmentManager().findFragmentById(R.id.content).getClass();
    }

    @Test
    public void tabsKeepTheirOwnScreens() throws Exception {
        TestServer.get();
        MainView home = Robolectric.buildActivity(MainView.class, launch(R.id.btn_next_time)).setup().get();
        // The index of each class is the tab whose root it must be.
        Class<?>[] roots = {HomeFragment.class, PromoFragment.class, ProductListFragment.class, ProjectBookshelfFragment.class, MemberFragment.class};
        for (int tab = 0; tab < roots.length; tab++) {
            home.selectTab(tab);
            assertEquals(roots[tab], tabScreen(home, tab));
            shot(home, "tab" + tab);
        }
        // The detail screen is pushed onto tab 2, whose root is the product list.
        home.showProduct("squarebook");
        assertEquals(ProductDetailFragment.class, tabScreen(home, 2));
        // Leaving tab 2 and coming back must keep the detail screen on top.
        home.selectTab(3);
        home.selectTab(2);
        assertEquals(ProductDetailFragment.class, tabScreen(home, 2));
        // on a root, the first back only warns
        home.selectTab(0);
        // Called only for its one-second idle, so the switch to tab 0 is applied before back is
        // pressed.
        tabScreen(home, 0);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void skippedVersionIsNotSuggestedAgain() throws Exception {
        TestServer.get();
        versionPrompts.clear();
        // Skipping the version must still let the launch reach MainView, after exactly one prompt.
        assertEquals(MainView.class.getName(), launch(R.id.tv_skip_this_version).getComponent().getClassName());
        assertEquals(1, versionPrompts.size());
        shot(versionPrompts.iterator().next().getWindow().getDecorView(), "version");
        Thread.sleep(5100); // a prompt is not repeated within 5 s anyway
        assertEquals(MainView.class.getName(), launch(R.id.btn_next_time).getComponent().getClassName());
        // The second launch would have answered a prompt with btn_next_time and added it to the
        // set. The count staying at 1 shows that the skipped version was not offered again.
        assertEquals(1, versionPrompts.size());
    }
}
