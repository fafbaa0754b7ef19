package com.cyvetra.editor;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import app.book.BookProduct;
import app.cart.ProjectEditor;
import hd.tintint.l.android.TTContainerActivity;
import localserver.TestServer;

/**
 * Starts a new project as ProductDetailFragment's "Start" does (EditorSdk.open, then the launcher
 * app.cart.ProjectEditor.start on its hosting activity) against the local server, and opens the
 * editor activity the launcher asks for. The host is the shell's plain TTContainerActivity: MainView
 * asks Firebase for a push token on create, which has no Play services here.
 */
public final class EditorScreens {

    /** The launcher's host; its started activities show where the launcher went. */
    public static TTContainerActivity host;

    /** The request code the launcher started the editor with. */
    public static int requestCode;

    public static TTEditorMainActivityV2 open(String product, String title, BookProduct book) throws Exception {
        Intent intent = start(product, title, book).intent;
        TTEditorMainActivityV2 editor = Robolectric.buildActivity(TTEditorMainActivityV2.class, intent).setup().get();
        // The page previews draw on; back is refused until they are done.
        waitFor(() -> !app.card.ProjectEditor.getInstance().hasPreviewDrawing());
        return editor;
    }

    /** Starts the project and returns the first screen the launcher asked for. */
    public static ShadowActivity.IntentForResult start(String product, String title, BookProduct book) throws Exception {
        TestServer.get();
        host = Robolectric.buildActivity(TTContainerActivity.class).setup().get();
        app.bookshelf.ProductSync.run();
        EditorSdk.open(host, product, title);
        int[] pages = book == null ? null : book.getPageNumbers();
        String[] names = book == null ? null : book.getPageLabels();
        new ProjectEditor(host, product, title, pages, names, (EditorSdk.ProductInfo[]) null).start();
        waitFor(() -> Shadows.shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = Shadows.shadowOf(host).getNextStartedActivityForResult();
        requestCode = started.requestCode;
        return started;
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server calls and tasks run on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }
}
