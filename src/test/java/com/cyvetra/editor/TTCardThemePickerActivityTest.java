package com.cyvetra.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import hd.tintint.l.android.R;
import hd.tintint.l.android.StartTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TTCardThemePickerActivityTest {

    /** Opens the picker from the launcher's intent and picks the newest theme (first cell). */
    private TTCardThemePickerActivity pick(Intent intent) throws Exception {
        TTCardThemePickerActivity picker = Robolectric.buildActivity(TTCardThemePickerActivity.class, intent).setup().get();
        EditorScreens.waitFor(() -> {
            RecyclerView grid = picker.findViewById(R.id.recyclerView);
            if (grid == null || grid.getAdapter() == null || grid.getAdapter().getItemCount() < 2) return false;
            grid.measure(0, 0);
            grid.layout(0, 0, 1000, 1000);
            return grid.getChildCount() > 0;
        });
        RecyclerView grid = picker.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        hd.tintint.l.android.StartTest.shot(picker, "card_themes");
        grid.getChildAt(0).performClick();
        EditorScreens.waitFor(() -> picker.getSupportFragmentManager().findFragmentByTag("CardThemeProcessFragment") != null
                && picker.getSupportFragmentManager().findFragmentByTag("CardThemeProcessFragment").getView() != null);
        picker.getSupportFragmentManager().findFragmentByTag("CardThemeProcessFragment").getView().findViewById(R.id.btn_confirm).performClick();
        EditorScreens.waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        return picker;
    }

    @Test
    public void pickingAThemeCachesItsImagesOnceAndAppliesIt() throws Exception {
        ShadowActivity.IntentForResult started = EditorScreens.start("greeting-folded-card", "Card");
        assertEquals(902, started.requestCode);

        TTCardThemePickerActivity picker = pick(started.intent);
        File folder = new File(picker.getFilesDir(), "greeting-folded-card/img/2");
        Map<String, Long> cached = new HashMap<>();
        for (File f : folder.listFiles()) cached.put(f.getName(), f.lastModified());
        assertEquals(Arrays.asList("appearance.png", "backcover.png", "cover.png", "inside.png", "inside_down.png", "inside_up.png"),
                new java.util.TreeSet<>(cached.keySet()).stream().collect(java.util.stream.Collectors.toList()));
        assertEquals("2", app.card.ProjectEditor.getInstance().getTheme());

        // The same theme again: the server confirms the cached images' hash, nothing is fetched.
        Thread.sleep(20);
        picker = pick(started.intent);
        for (File f : folder.listFiles()) assertEquals(f.getName(), cached.get(f.getName()), (Long) f.lastModified());
        assertTrue(cached.size() == folder.listFiles().length);

        // Back on the product page the launcher goes on to the editor, which shows the card's pages.
        Shadows.shadowOf(EditorScreens.host).receiveResult(started.intent, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        EditorScreens.waitFor(() -> Shadows.shadowOf(EditorScreens.host).peekNextStartedActivityForResult() != null);
        TTEditorMainActivityV2 editor = EditorScreens.openEditor(Shadows.shadowOf(EditorScreens.host).getNextStartedActivityForResult());
        assertEquals(600, EditorScreens.requestCode);
        StartTest.shot(editor, "editor_greeting_card");
    }
}
