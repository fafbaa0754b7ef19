package app.sticker;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Page2Test {

    /** Vertical text puts a character a line, with the marks after it, also after one outside the BMP. */
    @Test
    public void verticalTextKeepsMarksWithTheCharacterBeforeThem() throws Exception {
        Page2.TextFrame2 frame = new Page2.TextFrame2(new JSONObject("{\"textMode\": \"vertical\"}"));
        assertEquals("a\ne\u0301\n\uD83D\uDE00\uFE0F\nb", frame.toVerticalLayout("ae\u0301\uD83D\uDE00\uFE0Fb"));
        assertEquals("a\n\uD83D\uDE00\uFE0F", frame.toVerticalLayout("a\uD83D\uDE00\uFE0F"));
    }
}
