package hd.tintint.android.customwidget.flipview;

import android.graphics.Canvas;

/**
 * Lets the page follow a drag past the end at a third of the finger's distance, and snap back
 * when the drag ends.
 */
public class RubberBandAnimator implements FlipAnimator {

    private float offset;

    @Override
    public void overFlip(float distance) {
        offset = distance / 3f;
    }

    @Override
    public void overFlipEnded() {
        offset = 0;
    }

    @Override
    public void onDrawPage(Canvas canvas) {
        canvas.translate(0, -offset);
    }

    @Override
    public boolean draw(Canvas canvas) {
        return false;
    }
}
