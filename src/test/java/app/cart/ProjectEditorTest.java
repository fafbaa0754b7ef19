/*
 * Opens the editor for a squarebook titled Trip through the test helper and checks the result. The
 * start used request code 600, the first sorted page is the cover, and the project XML written to
 * tmp_project.xml holds the title in a CDATA section after the PROJECT_TITLE__ marker.
 */
package app.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvetra.editor.EditorScreens;
import com.cyvetra.editor.TTEditorMainActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import hd.tintint.l.android.StartTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectEditorTest {

    @Test
    public void squarebookTripOpensTheEditorOnTheCover() throws Exception {
        TTEditorMainActivityV2 editor = EditorScreens.open("squarebook", "Trip");

        assertEquals(600, EditorScreens.requestCode);
        assertEquals("cover", app.card.ProjectEditor.getInstance().getSortedPages(true).get(0).type);
        String xml = new String(Files.readAllBytes(new File(editor.getFilesDir(), "tmp_project.xml").toPath()), "UTF-8");
        // (?s) lets . match newlines, so the marker and the CDATA may sit on different lines; the
        // lazy .*? stops at the first CDATA holding exactly Trip.
        assertTrue(xml, xml.matches("(?s).*PROJECT_TITLE__.*?<!\\[CDATA\\[Trip]]>.*"));
        StartTest.shot(editor, "editor_squarebook");
    }
}
