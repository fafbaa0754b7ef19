package app.span;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextHighlighterTest {
    @Test
    public void keywordBecomesOneClickableSpanReachingTheListener() {
        AtomicInteger clicks = new AtomicInteger();
        SpannableStringBuilder text = TextHighlighter.HighlightHelper.highlight(
                RuntimeEnvironment.getApplication(), "Read the terms here", "terms", clicks::incrementAndGet);

        assertEquals("Read the terms here", text.toString());
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(9, text.getSpanStart(spans[0]));
        assertEquals(14, text.getSpanEnd(spans[0]));

        spans[0].onClick(new View(RuntimeEnvironment.getApplication()));
        assertEquals(1, clicks.get());
    }
}
