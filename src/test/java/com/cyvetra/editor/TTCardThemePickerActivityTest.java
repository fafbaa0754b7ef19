/*
 * Drives a folded greeting card from the launcher into the card theme picker and on into the
 * editor, all in Robolectric, and checks every stage against the shared ProjectEditor singleton.
 * The first pick of a theme writes six images under the app's files dir and sets the project's
 * theme. A second pick of the same theme must leave those files untouched. The editor's style tool
 * then reopens the picker with request 902, and picking the other theme changes the project's
 * theme.
 */
package com.cyvetra.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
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

    @Test
    public void pickingAThemeCachesItsImagesOnceAndAppliesItAndTheEditorsCardStyleChangesIt() throws Exception {
        // start returns the launcher's first started activity-for-result; 902 is the code the card
        // theme picker is opened with, as the restyle step below shows again.
        ShadowActivity.IntentForResult started = EditorScreens.start("greeting-folded-card", "Card");
        assertEquals(902, started.requestCode);

        // Index 0 is the first of the picker's two themes; it turns out to be theme "2", which
        // also names the cache folder below.
        TTCardThemePickerActivity picker = EditorScreens.pickCardTheme(started.intent, 0);
        assertEquals(2, ((RecyclerView) picker.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        // The folder path is the product id followed by img and the picked theme id, so theme "2"
        // caches into greeting-folded-card/img/2.
        File folder = new File(picker.getFilesDir(), "greeting-folded-card/img/2");
        Map<String, Long> cached = new HashMap<>();
        // Each name's lastModified is recorded so that the second pick can show that no file was
        // rewritten.
        for (File f : folder.listFiles()) cached.put(f.getName(), f.lastModified());
        // The names go through a TreeSet so the check does not depend on the order listFiles
        // returns.
        assertEquals(Arrays.asList("appearance.png", "backcover.png", "cover.png", "inside.png", "inside_down.png", "inside_up.png"),
                new java.util.TreeSet<>(cached.keySet()).stream().collect(java.util.stream.Collectors.toList()));
        assertEquals("2", app.card.ProjectEditor.getInstance().getTheme());
        // The message page takes its own template's default text, not the cover's.
        assertEquals("With love", app.card.ProjectEditor.getInstance().findPageByEditIdx(1).texts.get(0).value);

        // The same theme again: the server confirms the cached images' hash, nothing is fetched.
        Thread.sleep(20);
        // The short sleep above this line exists so that a rewritten file could show a new
        // timestamp.
        picker = EditorScreens.pickCardTheme(started.intent, 0);
        // A file absent from the first listing gets null from cached and fails here, with its name
        // as the message.
        for (File f : folder.listFiles()) assertEquals(f.getName(), cached.get(f.getName()), (Long) f.lastModified());
        // Equal counts plus equal times mean no image was added, dropped or refetched.
        assertTrue(cached.size() == folder.listFiles().length);

        // Back on the product page the launcher goes on to the editor, which shows the card's pages.
        TTEditorMainActivityV2 editor = EditorScreens.openCardEditor(started.intent, picker);
        // 600 is the request code the editor is opened with, unlike the picker's 902.
        assertEquals(600, EditorScreens.requestCode);
        StartTest.shot(editor, "editor_greeting_card");
        assertEquals("Greeting card (2)", ((android.widget.TextView) editor.findViewById(R.id.txt_action_title)).getText().toString());

        // The bar's card style tool opens the picker again (902); the other theme changes the design.
        EditorScreens.tapTool(editor, 3);
        // Tool index 3 on the editor's bar is the card style tool, and it must start the picker
        // with the same 902.
        ShadowActivity.IntentForResult restyle = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(902, restyle.requestCode);
        picker = EditorScreens.pickCardTheme(restyle.intent, 1);
        // Only the picker's result code is handed back, with null data; the editor applies the
        // change itself.
        Shadows.shadowOf(editor).receiveResult(restyle.intent, Shadows.shadowOf(picker).getResultCode(), null);
        // The theme change runs while isProcessing is true, so the assertion waits until that flag
        // clears.
        EditorScreens.waitFor(() -> !editor.isProcessing());
        assertEquals("1", app.card.ProjectEditor.getInstance().getTheme());
        StartTest.shot(editor, "editor_card_style");
    }
}
