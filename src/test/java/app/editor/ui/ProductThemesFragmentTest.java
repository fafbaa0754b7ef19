package app.editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvetra.editor.EditorScreens;
import com.cyvetra.editor.TTContainerActivity;
import com.cyvetra.editor.TTEditorMainActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.card.ProjectEditor;
import hd.tintint.l.android.R;
import hd.tintint.l.android.StartTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductThemesFragmentTest {

    @Test
    public void aDeskCalendarStartsOnItsFirstMonthWithThePickedThemeAndItsEditorChangesThemeAndFormat() throws Exception {
        // Start on the desk calendar offers the catalogue's start months (the first is picked),
        // then its themes (request 903), listed from POST /product/theme.
        ShadowActivity.IntentForResult started = EditorScreens.start("desk-calendar", "Trip");
        assertEquals(903, started.requestCode);
        ShadowActivity shadow = pick(started.intent, 1, "product_themes");

        // The launcher's host takes the result and the project gets theme 2.
        Shadows.shadowOf(EditorScreens.host).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("2", ProjectEditor.getInstance().getTheme());
        assertEquals("202601", ProjectEditor.getInstance().getStartMonth());

        // The launcher goes on to the editor, which draws the calendar's pages.
        EditorScreens.waitFor(() -> Shadows.shadowOf(EditorScreens.host).peekNextStartedActivityForResult() != null);
        TTEditorMainActivityV2 editor = EditorScreens.openEditor(Shadows.shadowOf(EditorScreens.host).getNextStartedActivityForResult());
        assertEquals(600, EditorScreens.requestCode);
        StartTest.shot(editor, "editor_desk_calendar");

        // The editor's theme tool offers the themes again; a new theme redraws the pages, then
        // the calendar formats of the product are offered.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView tools = editor.findViewById(R.id.rv_bottom_toolbar);
        tools.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowActivity.IntentForResult themes = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(903, themes.requestCode);
        ShadowActivity picked = pick(themes.intent, 0, "product_themes");
        Shadows.shadowOf(editor).receiveResult(themes.intent, picked.getResultCode(), picked.getResultIntent());
        EditorScreens.waitFor(() -> Shadows.shadowOf(editor).peekNextStartedActivityForResult() != null);
        assertEquals("1", ProjectEditor.getInstance().getTheme());
        assertEquals("21", ProjectEditor.getInstance().getAppearancePageStyle()); // set by TemplateSetupTask from theme 1
        StartTest.shot(editor, "editor_theme_switched");
        assertEquals(904, Shadows.shadowOf(editor).getNextStartedActivityForResult().requestCode);

        // The bar's Calendar tool offers the formats too (904); the other format changes the pages.
        EditorScreens.tapTool(editor, 1);
        ShadowActivity.IntentForResult formats = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(904, formats.requestCode);
        String appearance = ProjectEditor.getInstance().getAppearance();
        ShadowActivity format = pick(formats.intent, 1, "calendar_formats");
        Shadows.shadowOf(editor).receiveResult(formats.intent, format.getResultCode(), format.getResultIntent());
        EditorScreens.waitFor(() -> !editor.isProcessing());
        assertNotEquals(appearance, ProjectEditor.getInstance().getAppearance());
        assertEquals(format.getResultIntent().getStringExtra(CalendarFormatsFragment.EXTRA_FORMATS), ProjectEditor.getInstance().getAppearance());
        StartTest.shot(editor, "editor_calendar_format");
    }

    /** The theme or format list the intent opens (two each, each once): the one at position is picked, then Done. */
    public static ShadowActivity pick(Intent intent, int position, String shot) throws Exception {
        TTContainerActivity themes = Robolectric.buildActivity(TTContainerActivity.class, intent).setup().get();
        RecyclerView list = themes.findViewById(R.id.recyclerView);
        EditorScreens.waitFor(() -> list.getAdapter().getItemCount() == 2);
        EditorScreens.idle();
        StartTest.shot(themes, shot);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // Done drops taps within a second of boot
        themes.findViewById(R.id.action_done).performClick();
        ShadowActivity shadow = Shadows.shadowOf(themes);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow;
    }
}
