package com.cyvetra.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.bookshelf.ProductDetailFragment;
import app.task.Task2;
import app.task.TaskCallback;
import hd.tintint.l.android.MainView;
import hd.tintint.l.android.R;
import hd.tintint.l.android.StartTest;
import localserver.TestServer;

/**
 * Starts a new project as the user does: the app's start (AppLaunch's chain against the local
 * server stores the catalogue), the product's page in MainView and its "Start" button, with the
 * title typed or the first start month picked where the page asks; then opens the editor activity
 * the launcher asks for.
 */
public final class EditorScreens {

    /** The launcher's host; its started activities show where the launcher went. */
    public static MainView host;

    /** The screen the launcher asked for last, and its request code. */
    public static ShadowActivity.IntentForResult started;
    public static int requestCode;

    public static TTEditorMainActivityV2 open(String product, String title) throws Exception {
        return openEditor(start(product, title));
    }

    /** The editor from the launcher's request (600), once its page previews are drawn. */
    public static TTEditorMainActivityV2 openEditor(ShadowActivity.IntentForResult started) throws Exception {
        requestCode = started.requestCode;
        TTEditorMainActivityV2 editor = Robolectric.buildActivity(TTEditorMainActivityV2.class, started.intent).setup().get();
        // The page previews draw on; back is refused until they are done.
        waitFor(() -> !app.card.ProjectEditor.getInstance().hasPreviewDrawing());
        return editor;
    }

    /** The card's Start, its theme picker's newest theme, then the editor the launcher goes on to. */
    public static TTEditorMainActivityV2 openCard(String title) throws Exception {
        ShadowActivity.IntentForResult picking = start("greeting-folded-card", title);
        return openCardEditor(picking.intent, pickCardTheme(picking.intent, 0));
    }

    /** Opens the picker from the launcher's intent and picks the theme of that cell (0, the newest). */
    public static TTCardThemePickerActivity pickCardTheme(Intent intent, int cell) throws Exception {
        TTCardThemePickerActivity picker = Robolectric.buildActivity(TTCardThemePickerActivity.class, intent).setup().get();
        waitFor(() -> {
            RecyclerView grid = picker.findViewById(R.id.recyclerView);
            if (grid == null || grid.getAdapter() == null || grid.getAdapter().getItemCount() < 2) return false;
            grid.measure(0, 0);
            grid.layout(0, 0, 1000, 1000);
            return grid.getChildCount() > 0;
        });
        StartTest.shot(picker, "card_themes");
        ((RecyclerView) picker.findViewById(R.id.recyclerView)).getChildAt(cell).performClick();
        waitFor(() -> picker.getSupportFragmentManager().findFragmentByTag("CardThemeProcessFragment") != null
                && picker.getSupportFragmentManager().findFragmentByTag("CardThemeProcessFragment").getView() != null);
        picker.getSupportFragmentManager().findFragmentByTag("CardThemeProcessFragment").getView().findViewById(R.id.btn_confirm).performClick();
        waitFor(picker::isFinishing);
        return picker;
    }

    /** Back on the product page with the picker's answer, the launcher goes on to the editor. */
    public static TTEditorMainActivityV2 openCardEditor(Intent picking, TTCardThemePickerActivity picker) throws Exception {
        Shadows.shadowOf(host).receiveResult(picking, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        waitFor(() -> Shadows.shadowOf(host).peekNextStartedActivityForResult() != null);
        return openEditor(Shadows.shadowOf(host).getNextStartedActivityForResult());
    }

    /** Taps the product's Start and returns the first screen the launcher asked for. */
    public static ShadowActivity.IntentForResult start(String product, String title) throws Exception {
        TestServer.get();
        host = Robolectric.buildActivity(MainView.class, StartTest.launch(R.id.btn_next_time)).setup().get();
        host.showProduct(product);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> detail() != null && detail().getView() != null);
        detail().getView().findViewById(R.id.start_btn).performClick();
        waitFor(() -> {
            FragmentManager dialogs = detail().getChildFragmentManager();
            Dialog titleDialog = shown(dialogs, "ENTER_PROJECTNAME");
            if (titleDialog != null) {
                ((EditText) titleDialog.findViewById(R.id.input_text)).setText(title);
                titleDialog.findViewById(R.id.right_button).performClick();
            }
            Dialog months = shown(dialogs, "SELECT_START_MOTH");
            if (months != null) ((android.view.ViewGroup) months.findViewById(R.id.options_content)).getChildAt(0).performClick();
            return Shadows.shadowOf(host).peekNextStartedActivityForResult() != null;
        });
        started = Shadows.shadowOf(host).getNextStartedActivityForResult();
        requestCode = started.requestCode;
        return started;
    }

    /** The product page on top of the products tab. */
    private static ProductDetailFragment detail() {
        Fragment tab = host.getSupportFragmentManager().findFragmentByTag("f2");
        Fragment top = tab == null ? null : tab.getChildFragmentManager().findFragmentById(R.id.content);
        return top instanceof ProductDetailFragment ? (ProductDetailFragment) top : null;
    }

    private static Dialog shown(FragmentManager manager, String tag) {
        DialogFragment fragment = (DialogFragment) manager.findFragmentByTag(tag);
        return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing() ? fragment.getDialog() : null;
    }

    /** Taps the tool at position on the editor's bottom bar, which drops taps within a second of the last. */
    public static void tapTool(TTEditorMainActivityV2 editor, int position) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((RecyclerView) editor.findViewById(R.id.rv_bottom_toolbar)).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Picks the option at position in the row the tool opened above the bar; the pages are redrawn. */
    public static void pickOption(TTEditorMainActivityV2 editor, int position) throws InterruptedException {
        ((RecyclerView) editor.findViewById(R.id.rv_expand_toolbar)).findViewHolderForAdapterPosition(position).itemView.performClick();
        waitFor(() -> !editor.isProcessing());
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

    /** Has the task add "succeeded" or "failed" to results when it ends. */
    public static <T> void recordResult(Task2<T> task, List<String> results) {
        task.setListener(new TaskCallback<T>() {
            @Override
            public void onItemDone(T item) {
            }

            @Override
            public void onTaskSucceeded(Task2<T> task) {
                results.add("succeeded");
            }

            @Override
            public void onTaskFailed(Task2<T> task) {
                results.add("failed");
            }
        });
    }
}
