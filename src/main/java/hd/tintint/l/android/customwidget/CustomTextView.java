/*
 * Text view that draws its own text, wrapping it by character to the content width and painting
 * each line at the left padding, in place of the inherited drawing.
 */
package hd.tintint.l.android.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

public class CustomTextView extends AppCompatTextView {
    private boolean wrapText = true;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Breaks the text character by character into lines no wider than the given width.
    private String[] splitTextToWidth(String text, Paint paint , float width) {
        int textLength = text.length();
        float measuredWidth = paint.measureText(text);

        if (measuredWidth <= width) {
            return new String[]{ text };
        }

        List<String> list = new ArrayList<>();

        // endPos grows one character at a time; when the span reaches the width, the span minus
        // its last character becomes a line and that character starts the next. E.g. width 100, 30
        // per character, "abcde": at endPos 4 the span is 120, so "abc" is added, then "de" is
        // added when endPos reaches the end.
        for (int startPos = 0, endPos = 1; startPos < textLength; ++endPos) {
            float w = paint.measureText(text, startPos, endPos);

            if (w>=width) {
                list.add(text.substring(startPos, endPos-1));
                startPos = endPos-1;
            }
            if (endPos == textLength) {
                list.add(text.substring(startPos, endPos));
                break;
            }
        }

        return list.toArray(new String[0]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only the lines drawn here appear.
        TextPaint textPaint = getPaint();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // One line's height, without leading; the first baseline sits this far below the top padding.
        float fontSpacing = fm.descent - fm.ascent;
        int shownWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        float y = getPaddingTop() + fontSpacing;

        String[] lines = splitTextToWidth(getText().toString(), textPaint, shownWidth);

        for (String line : lines) {
            canvas.drawText(line, getPaddingLeft(), y, textPaint);
            // Later baselines step down by the line height plus the font's leading.
            y += fontSpacing + fm.leading;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
