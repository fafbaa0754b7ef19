/*
 * Shows one adapter page as a child and turns drags into page flips. showPage hands the old child
 * to the recycler and asks the adapter for the new page, offering a matching scrap view. flipTo
 * wraps that swap in listener calls and a flip count. onTouchEvent records the down point and
 * passes drags beyond the first or last page to the animator as over-flip. On release it flips one
 * page if the drag passed the slop, and dispatchDraw lets the animator shift the page and then
 * paint its effect on top.
 */
package hd.tintint.android.customwidget.flipview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Shows one page of an adapter at a time. A drag up or left flips to the next page, a drag down
 * or right to the previous one.
 */
public class FlipView extends FrameLayout {

    public interface OnFlipListener {
        void onFlippedTo(FlipView flipView, int page, long id);
    }

    /**
     * Asked before each flip the user starts, and told when a flip starts and when it ends.
     */
    public interface OnHardcoverFlipListener {
        /**
         * Called twice for each flipTo: with onFinish false before the page is swapped and true
         * after it, both times with the same count.
         */
        void onHardcoverFlip(FlipView hardcover, int page, boolean onFinish, long count);

        boolean canFlipForward();

        boolean canFlipBackward();
    }

    private final ViewRecycler recycler = new ViewRecycler();
    /**
     * The smallest drag, in pixels scaled for the device, that a release turns into a flip.
     */
    private final int touchSlop;

    private ListAdapter adapter;
    private int currentPage;
    private View currentView;
    private FlipAnimator animator;
    private OnFlipListener onFlipListener;
    private OnHardcoverFlipListener onHardcoverFlipListener;
    /**
     * Counts flipTo calls for the hardcover listener; setAdapter does not reset it.
     */
    private long flipCount;
    private ObjectAnimator hint;

    private float downX;
    private float downY;
    /**
     * Set once a move passes an end, so endOverFlip tells the animator only when an over-flip
     * really happened.
     */
    private boolean overFlipping;

    public FlipView(Context context) {
        this(context, null);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOverFlipMode(OverFlipMode.GLOW);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unlike showPage, this drops the old child without handing it to the recycler.
        if (currentView != null) {
            stopHint();
            removeView(currentView);
            currentView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            recycler.setViewTypeCount(adapter.getViewTypeCount());
        }
        currentPage = 0;
        showPage(0);
    }

    public int getPageCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setOverFlipMode(OverFlipMode mode) {
        animator = FlipAnimatorFactory.createAnimator(this, mode);
    }

    public void setOnFlipListener(OnFlipListener listener) {
        onFlipListener = listener;
    }

    public void setOnHardcoverFlipListener(OnHardcoverFlipListener listener) {
        onHardcoverFlipListener = listener;
    }

    /**
     * Nudges the current page toward the next one and back, once or (with once false) until the
     * user touches the view.
     */
    public void showFlipHint(final boolean once) {
        // No hint is shown without a current page, or on the last page, where there is no next
        // page to point toward.
        if (currentView == null || currentPage >= getPageCount() - 1) {
            return;
        }
        // Posted so that getHeight is read later on the UI thread. The page may be gone by then,
        // hence the second null check.
        post(new Runnable() {
            @Override
            public void run() {
                if (currentView == null) {
                    return;
                }
                if (hint != null) {
                    hint.cancel();
                }
                // Moves the page up by an eighth of the height and back within 600 ms; for
                // example, 80 px in a 640 px tall view.
                hint = ObjectAnimator.ofFloat(currentView, View.TRANSLATION_Y,
                        0, -getHeight() / 8f, 0);
                hint.setDuration(600);
                hint.setRepeatCount(once ? 0 : ValueAnimator.INFINITE);
                hint.start();
            }
        });
    }

    public void flipTo(int page) {
        if (page < 0 || page >= getPageCount()) {
            throw new IllegalArgumentException("page " + page + " out of range 0.." + (getPageCount() - 1));
        }
        // The count goes up before the first callback, so the before and after callbacks of one
        // flip report the same number.
        flipCount++;
        if (onHardcoverFlipListener != null) {
            onHardcoverFlipListener.onHardcoverFlip(this, page, false, flipCount);
        }
        showPage(page);
        if (onHardcoverFlipListener != null) {
            onHardcoverFlipListener.onHardcoverFlip(this, page, true, flipCount);
        }
        if (onFlipListener != null) {
            // adapter cannot be null here: with no adapter the page count is 0, so the range check
            // above throws.
            onFlipListener.onFlippedTo(this, page, adapter.getItemId(page));
        }
    }

    private void showPage(int page) {
        if (currentView != null) {
            stopHint();
            removeView(currentView);
            recycler.addScrapView(currentView, currentPage, adapter == null ? 0 : viewTypeOf(currentPage));
            currentView = null;
        }
        currentPage = page;
        // With no adapter, or a page at or past the count, currentPage is still recorded but no
        // child is shown. setAdapter with an empty adapter asks for page 0 and ends up here.
        if (adapter == null || page >= adapter.getCount()) {
            return;
        }
        int viewType = viewTypeOf(page);
        ViewRecycler.ScrapView scrap = recycler.getScrapView(page, viewType);
        currentView = adapter.getView(page, scrap == null ? null : scrap.view, this);
        addView(currentView);
    }

    private int viewTypeOf(int page) {
        // A single view type, or a page out of range, gives type 0 without asking the adapter.
        return adapter.getViewTypeCount() == 1 || page >= adapter.getCount() ? 0 : adapter.getItemViewType(page);
    }

    private void stopHint() {
        if (currentView == null) {
            return;
        }
        if (hint != null) {
            hint.cancel();
            hint = null;
        }
        currentView.setTranslationY(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopHint();
                downX = event.getX();
                downY = event.getY();
                // Consuming the down event is what keeps the rest of the gesture's move and up
                // events coming to this view.
                return true;

            case MotionEvent.ACTION_MOVE: {
                float delta = dragDelta(event);
                boolean pastStart = delta > 0 && currentPage == 0;
                boolean pastEnd = delta < 0 && currentPage >= getPageCount() - 1;
                if (animator != null && (pastStart || pastEnd)) {
                    overFlipping = true;
                    // Negated to match overFlip's sign. Dragging 90 px down on page 0 gives a
                    // delta of 90 and passes -90, meaning before the first page.
                    animator.overFlip(-delta);
                    invalidate();
                }
                return true;
            }

            case MotionEvent.ACTION_UP: {
                endOverFlip();
                float delta = dragDelta(event);
                // A release needs a drag beyond the slop and a page to move to. With a slop of 24,
                // a delta of -30 flips forward while -20 leaves the page. At most one page moves
                // per release.
                if (delta < -touchSlop && currentPage < getPageCount() - 1
                        && (onHardcoverFlipListener == null || onHardcoverFlipListener.canFlipForward())) {
                    flipTo(currentPage + 1);
                } else if (delta > touchSlop && currentPage > 0
                        && (onHardcoverFlipListener == null || onHardcoverFlipListener.canFlipBackward())) {
                    flipTo(currentPage - 1);
                }
                return true;
            }

            case MotionEvent.ACTION_CANCEL:
                endOverFlip();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** The drag along its longer axis; negative is up or left (toward the next page). */
    private float dragDelta(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        // The longer axis wins: dx 40 with dy -60 yields -60, a drag toward the next page.
        return Math.abs(dx) > Math.abs(dy) ? dx : dy;
    }

    private void endOverFlip() {
        if (overFlipping && animator != null) {
            animator.overFlipEnded();
            invalidate();
        }
        overFlipping = false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animator == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // Only the page drawing sits between save and restore, so a transform from onDrawPage
        // moves the page but not the effect drawn afterwards.
        int restore = canvas.save();
        animator.onDrawPage(canvas);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(restore);
        if (animator.draw(canvas)) {
            postInvalidateOnAnimation();
        }
    }
}
