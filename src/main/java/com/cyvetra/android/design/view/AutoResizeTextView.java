/*
 * Shrinks a text view's font so its text fits the measured content area, trying whole pixel sizes
 * between a minimum and the requested size. Size changes, text changes and the line-limit setters
 * call resizeText. resizeText does nothing until onSizeChanged has run once; after that it sets
 * the available bounds and width and asks findTextSize for a size. findTextSize reads a per-text
 * cache or runs a binary search that tests sizes through sizeTester, which lays the text out on a
 * shared TextPaint copy and reports whether it fits. The chosen size is applied through the
 * superclass, so the requested size and the cache stay intact.
 */
package com.cyvetra.android.design.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * <p>
 *      Shrinks the text size so that the text fits inside the view. The size is searched between the minimum size
 *      defined by {@link #setMinTextSize(float)} and the text size set on the view.
 * </p>
 */
public class AutoResizeTextView extends AppCompatTextView {

    /**
     * Scratch rectangle that checkSize overwrites with the measured text extent on each test.
     */
    private RectF textBounds = new RectF();
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    /**
     * Line limit tracked here for getMaxLines: -1 means no limit, and 1 makes checkSize measure a
     * single line.
     */
    private int maxLinesLimit;
    private float minTextSize = 20f;
    private RectF targetBounds;
    private SparseIntArray sizeCache;
    private boolean cacheEnabled = true;
    private TextPaint textPaint;
    /**
     * Requested size in pixels; the search treats it as an exclusive upper bound, so only sizes
     * below it are tested.
     */
    private float defaultTextSize;
    private boolean needsResize;
    /**
     * Content width passed to StaticLayout; resizeText sets it before each search.
     */
    private int layoutWidth;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private final SizeTester sizeTester = new SizeTester() {

        @SuppressWarnings("SuspiciousNameCombination")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public int checkSize(int size, RectF bounds) {
            textPaint.setTextSize(size);
            boolean singleLine = getMaxLines() == 1;
            String text = getText().toString();
            if (singleLine) {

                // On one line, the height is the font's line spacing and the width is the advance
                // of the whole text.
                AutoResizeTextView.this.textBounds.bottom = textPaint.getFontSpacing();
                AutoResizeTextView.this.textBounds.right = textPaint.measureText(text);

            } else {

                StaticLayout layout = new StaticLayout(text, textPaint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);

                // Going over a set line limit counts as not fitting, whatever the bounds.
                if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) return 1;

                AutoResizeTextView.this.textBounds.bottom = layout.getHeight();
                int maxWidth = -1;
                // The width is that of the widest laid-out line, truncated to int.
                for (int i = 0; i < layout.getLineCount(); i++) if (maxWidth < layout.getLineWidth(i)) maxWidth = (int) layout.getLineWidth(i);

                AutoResizeTextView.this.textBounds.right = maxWidth;
            }

            // Moving the rectangle to the origin lets contains compare it with targetBounds, whose
            // left and top stay zero.
            AutoResizeTextView.this.textBounds.offsetTo(0, 0);
            return bounds.contains(textBounds) ? -1 : 1;
        }
    };

    private void resizeText() {

        // All work is skipped until onSizeChanged sets the flag, so calls made before the first
        // size change have no effect.
        if (!needsResize) return;

        // Compound padding includes any drawables, so only the area left for the text is used.
        int height = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        layoutWidth = width;

        targetBounds.right = width;
        targetBounds.bottom = height;

        float textSize = findTextSize((int) minTextSize, (int) defaultTextSize, sizeTester, targetBounds);
        // Calls the superclass directly, because the overrides would replace defaultTextSize and
        // clear the cache.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /** binary search algorithm */
    private static int binarySearchSize(int start, int end, SizeTester sizeTester, RectF bounds) {

        // Example with start 20, end 30 and sizes up to 26 fitting: 24 fits (lastBest 20, lo 25),
        // 27 fails (hi and lastBest 26), 25 fits (lastBest 25, lo 26), 26 fits (lastBest 26, lo
        // 27), so 26 is returned.
        int lastBest = start;
        int lo = start;
        int hi = end - 1;
        int mid;

        while (lo <= hi) {
            mid = (lo + hi) >>> 1;
            int midValCmp = sizeTester.checkSize(mid, bounds);

            if (midValCmp < 0) {
                lastBest = lo;
                lo = mid + 1;
            } else if (midValCmp > 0) {
                hi = mid - 1;
                lastBest = hi;
            } else {
                return mid;
            }
        }

        return lastBest;
    }

    private int findTextSize(int start, int end, SizeTester sizeTester, RectF targetBounds) {

        if (!cacheEnabled) {
            return binarySearchSize(start, end, sizeTester, targetBounds);
        }

        int textSize;

        // The cache key is the hash of the text, so each text normally has its own size.
        int key = getText().toString().hashCode();
        // SparseIntArray returns 0 for a missing key, so 0 marks a text that has not been sized
        // yet.
        int size = sizeCache.get(key);
        if (size != 0) {
            textSize = size;
        } else {
            textSize = binarySearchSize(start, end, sizeTester, targetBounds);
            sizeCache.put(key, textSize);
        }

        return textSize;
    }

    private void init() {
        textPaint = new TextPaint(getPaint());
        defaultTextSize = getTextSize();
        targetBounds = new RectF();
        sizeCache = new SparseIntArray();
        // An unset limit of 0 becomes -1, which checkSize reads as no line limit.
        if (maxLinesLimit == 0) maxLinesLimit = -1;
    }

    @Override
    public int getMaxLines() {
        // Returns the limit tracked here instead of the superclass value, so checkSize sees what
        // the setters stored.
        return maxLinesLimit;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        needsResize = true;
        // Cached sizes depend on the bounds, so any size change discards them.
        sizeCache.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) resizeText();
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        resizeText();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        // Copies are kept so that StaticLayout in checkSize measures with the same spacing as the
        // view.
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        maxLinesLimit = lines;
        resizeText();
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        maxLinesLimit = maxLines;
        resizeText();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        resizeText();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLinesLimit = 1;
        resizeText();
    }
    @Override
    public void setTextSize(float size) {
        // The value is stored as given and treated as pixels, with no unit conversion.
        defaultTextSize = size;
        sizeCache.clear();
        resizeText();
    }
    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) maxLinesLimit = 1; else maxLinesLimit = -1;
        resizeText();
    }

    @Override
    public void setTextSize(int unit, float size) {
        Context context = getContext();
        Resources r;
        // Without a context, the system resources convert the unit using the default display
        // metrics.
        if (context == null) r = Resources.getSystem(); else r = context.getResources();
        defaultTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        sizeCache.clear();
        resizeText();
    }

    private interface SizeTester {

        /** Returns a negative value if the text fits the bounds at the given size, a positive one otherwise. */
        int checkSize(int suggestedSize, RectF targetBounds);
    }
}
