package app.editor.ui;

import static org.junit.Assert.assertEquals;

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
    public void aDeskCalendarStartsOnItsFirstMonthWithThePickedThemeAndOpensTheEditor() throws Exception {
        // Start on the desk calendar offers the catalogue's start months (the first is picked),
        // then its themes (request 903), listed from POST /product/theme.
        ShadowActivity.IntentForResult started = EditorScreens.start("desk-calendar", "Trip");
        assertEquals(903, started.requestCode);
        ShadowActivity shadow = pickTheme(started.intent, 1);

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
        ShadowActivity picked = pickTheme(themes.intent, 0);
        Shadows.shadowOf(editor).receiveResult(themes.intent, picked.getResultCode(), picked.getResultIntent());
        assertEquals("1", ProjectEditor.getInstance().getTheme());
        EditorScreens.waitFor(() -> Shadows.shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult formats = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(904, formats.requestCode);

        // The format picker lists each of the catalogue's two formats once.
        TTContainerActivity picker = Robolectric.buildActivity(TTContainerActivity.class, formats.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        EditorScreens.waitFor(() -> list.getAdapter() != null);
        StartTest.shot(picker, "calendar_formats");
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** The theme list the intent opens: the theme at position is picked, then Done. */
    public static ShadowActivity pickTheme(Intent intent, int position) throws Exception {
        TTContainerActivity themes = Robolectric.buildActivity(TTContainerActivity.class, intent).setup().get();
        RecyclerView list = themes.findViewById(R.id.recyclerView);
        EditorScreens.waitFor(() -> list.getAdapter().getItemCount() == 2);
        EditorScreens.idle();
        StartTest.shot(themes, "product_themes");
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // Done drops taps within a second of boot
        themes.findViewById(R.id.action_done).performClick();
        ShadowActivity shadow = Shadows.shadowOf(themes);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow;
    }
}
