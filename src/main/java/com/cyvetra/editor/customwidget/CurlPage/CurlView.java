package com.cyvetra.editor.customwidget.CurlPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.bitmap.BitmapPair;

/**
 * Shows the pages of a {@link PageProvider} as sheets of a book: in one-page mode the front of the
 * current sheet, in two-page mode the back of the previous sheet on the left and the front of the
 * current sheet on the right. A drag to the left (or a tap on the right half) turns to the next
 * sheet, a drag to the right (or a tap on the left half) back to the previous one.
 */
public class CurlView extends View {

    public static final int SHOW_ONE_PAGE = 1;
    public static final int SHOW_TWO_PAGES = 2;

    // BitmapPair variants of the front and the back of a sheet
    private static final int SIDE_FRONT = 1;
    private static final int SIDE_BACK = 2;

    public interface PageProvider {
        int getPageCount();

        /**
         * Fills the pair with the front (variant 1) and the back (variant 2, given mirrored as seen
         * from the front) of sheet index, rendered for width x height pixels.
         */
        void renderPage(BitmapPair pair, int width, int height, int index);
    }

    public interface SizeChangedObserver {
        void onSizeChanged(int width, int height);
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int touchSlop;

    private PageProvider pageProvider;
    private SizeChangedObserver sizeChangedObserver;
    private int viewMode = SHOW_ONE_PAGE;
    private final RectF margins = new RectF();
    private int currentIndex;
    private boolean paused;

    // the sheets drawn now: the previous one's back on the left, the current one's front
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private final Rect leftSrc = new Rect();
    private final Rect rightSrc = new Rect();
    private boolean pagesValid;

    private float downX;

    public CurlView(Context context) {
        this(context, null);
    }

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageProvider(PageProvider pageProvider) {
        this.pageProvider = pageProvider;
        invalidatePages();
    }

    public void setSizeChangedObserver(SizeChangedObserver observer) {
        this.sizeChangedObserver = observer;
    }

    public void setViewMode(int viewMode) {
        if (this.viewMode != viewMode) {
            this.viewMode = viewMode;
            invalidatePages();
        }
    }

    /**
     * Margins as fractions of the view's width (left, right) and height (top, bottom).
     */
    public void setMargins(float left, float top, float right, float bottom) {
        margins.set(left, top, right, bottom);
        invalidatePages();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        int count = pageProvider == null ? 0 : pageProvider.getPageCount();
        if (pageProvider == null || index < 0) {
            currentIndex = 0;
        } else if (viewMode == SHOW_TWO_PAGES) {
            // past the last sheet only its back is shown, on the left
            currentIndex = Math.min(index, count);
        } else {
            currentIndex = Math.min(index, Math.max(count - 1, 0));
        }
        invalidatePages();
    }

    public void onPause() {
        paused = true;
        recycleBitmaps();
    }

    public void onResume() {
        paused = false;
        invalidatePages();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedObserver != null) {
            sizeChangedObserver.onSizeChanged(w, h);
        }
        invalidatePages();
    }

    private void invalidatePages() {
        pagesValid = false;
        invalidate();
    }

    private void recycleBitmaps() {
        leftBitmap = null;
        rightBitmap = null;
        pagesValid = false;
    }

    /** The area of the pages inside the margins. */
    private RectF pageArea() {
        int w = getWidth();
        int h = getHeight();
        return new RectF(margins.left * w, margins.top * h, w - margins.right * w, h - margins.bottom * h);
    }

    private void loadPages(int pageWidth, int pageHeight) {
        recycleBitmaps();
        pagesValid = true;
        if (pageProvider == null || pageWidth <= 0 || pageHeight <= 0) {
            return;
        }
        int count = pageProvider.getPageCount();
        RectF used = new RectF();

        if (currentIndex < count) {
            BitmapPair pair = new BitmapPair();
            pageProvider.renderPage(pair, pageWidth, pageHeight, currentIndex);
            rightBitmap = pair.getBitmap(used, SIDE_FRONT);
            usedRect(rightBitmap, used, rightSrc);
        }
        if (viewMode == SHOW_TWO_PAGES && currentIndex > 0 && currentIndex - 1 < count) {
            BitmapPair pair = new BitmapPair();
            pageProvider.renderPage(pair, pageWidth, pageHeight, currentIndex - 1);
            leftBitmap = pair.getBitmap(used, SIDE_BACK);
            usedRect(leftBitmap, used, leftSrc);
        }
    }

    private static void usedRect(Bitmap bitmap, RectF used, Rect out) {
        out.set(0, 0, Math.round(bitmap.getWidth() * used.right), Math.round(bitmap.getHeight() * used.bottom));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paused) {
            return;
        }
        RectF area = pageArea();
        RectF left = null;
        RectF right = area;
        if (viewMode == SHOW_TWO_PAGES) {
            left = new RectF(area.left, area.top, area.centerX(), area.bottom);
            right = new RectF(area.centerX(), area.top, area.right, area.bottom);
        }
        if (!pagesValid) {
            loadPages(Math.round(right.width()), Math.round(right.height()));
        }
        if (rightBitmap != null) {
            canvas.drawBitmap(rightBitmap, rightSrc, right, paint);
        }
        if (leftBitmap != null && left != null) {
            // the back comes mirrored, so mirror it again to read it flat
            int restore = canvas.save();
            canvas.scale(-1, 1, left.centerX(), left.centerY());
            canvas.drawBitmap(leftBitmap, leftSrc, left, paint);
            canvas.restoreToCount(restore);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageProvider == null || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;

            case MotionEvent.ACTION_UP: {
                float dx = event.getX() - downX;
                boolean next;
                if (Math.abs(dx) > touchSlop) {
                    next = dx < 0;
                } else {
                    next = event.getX() >= getWidth() / 2f;
                }
                int count = pageProvider.getPageCount();
                int last = viewMode == SHOW_TWO_PAGES ? count : count - 1;
                if (next && currentIndex < last) {
                    setCurrentIndex(currentIndex + 1);
                } else if (!next && currentIndex > 0) {
                    setCurrentIndex(currentIndex - 1);
                }
                return true;
            }
        }
        return true;
    }
}
