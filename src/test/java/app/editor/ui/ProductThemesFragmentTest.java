package app.editor.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvetra.editor.EditorScreens;
import com.cyvetra.editor.TTContainerActivity;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductThemesFragmentTest {

    @Test
    public void pickingTheSecondThemeSetsTheProjectTheme() throws Exception {
        // A desk calendar starts with its themes (request 903), listed from POST /product/theme.
        ShadowActivity.IntentForResult started = EditorScreens.start("desk-calendar", "Trip", null);
        assertEquals(903, started.requestCode);
        TTContainerActivity themes = Robolectric.buildActivity(TTContainerActivity.class, started.intent).setup().get();
        RecyclerView list = themes.findViewById(R.id.recyclerView);
        EditorScreens.waitFor(() -> list.getAdapter().getItemCount() == 2);
        EditorScreens.idle();
        hd.tintint.l.android.StartTest.shot(themes, "product_themes");

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // Done drops taps within a second of boot
        themes.findViewById(R.id.action_done).performClick();
        ShadowActivity shadow = Shadows.shadowOf(themes);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());

        // The launcher's host takes the result and the project gets theme 2.
        Shadows.shadowOf(EditorScreens.host).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("2", ProjectEditor.getInstance().getTheme());
    }
}
