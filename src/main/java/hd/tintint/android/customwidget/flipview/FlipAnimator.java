package hd.tintint.android.customwidget.flipview;

import android.graphics.Canvas;

/**
 * Draws the over-flip effect of a {@link FlipView} while a drag goes past either end.
 */
public interface FlipAnimator {

    /**
     * @param distance dragged distance past the end in pixels; negative before the first page,
     *                 positive after the last one
     */
    void overFlip(float distance);

    void overFlipEnded();

    /**
     * Called before the page is drawn, on a canvas the flip view restores afterwards.
     */
    void onDrawPage(Canvas canvas);

    /**
     * Called after the page is drawn.
     *
     * @return true while the effect needs more frames
     */
    boolean draw(Canvas canvas);
}
