/*
 * Maps the flip view's over-flip calls onto two platform EdgeEffect glows, one for each end.
 * overFlip feeds each step of the drag as a fraction of the view height, and overFlipEnded
 * releases both glows. draw paints whichever glow is still active and reports whether more frames
 * are needed.
 */
package hd.tintint.android.customwidget.flipview;

import android.graphics.Canvas;
import android.widget.EdgeEffect;

/**
 * Shows the platform edge glow at the side the user drags past.
 */
public class GlowAnimator implements FlipAnimator {

    private final FlipView flipView;
    private final EdgeEffect startGlow;
    private final EdgeEffect endGlow;
    /**
     * Holds the distance from the previous overFlip call, so each pull uses only the change since
     * then.
     */
    private float lastDistance;

    public GlowAnimator(FlipView flipView) {
        this.flipView = flipView;
        startGlow = new EdgeEffect(flipView.getContext());
        endGlow = new EdgeEffect(flipView.getContext());
    }

    @Override
    public void overFlip(float distance) {
        int size = flipView.getHeight();
        if (size <= 0) {
            return;
        }
        // overFlip receives the running total, so only the increment is pulled. For example,
        // totals of 30 then 50 on a height of 400 pull 20 / 400 = 0.05 on the second call.
        float delta = distance - lastDistance;
        lastDistance = distance;
        if (distance < 0) {
            startGlow.onPull(-delta / size);
        } else if (distance > 0) {
            endGlow.onPull(delta / size);
        }
    }

    @Override
    public void overFlipEnded() {
        lastDistance = 0;
        startGlow.onRelease();
        endGlow.onRelease();
    }

    @Override
    public void onDrawPage(Canvas canvas) {
    }

    @Override
    public boolean draw(Canvas canvas) {
        int w = flipView.getWidth();
        int h = flipView.getHeight();
        boolean more = false;

        if (!startGlow.isFinished()) {
            startGlow.setSize(w, h);
            more |= startGlow.draw(canvas);
        }

        if (!endGlow.isFinished()) {
            int restore = canvas.save();
            // the end glow grows up from the bottom edge
            canvas.rotate(180, w / 2f, h / 2f);
            endGlow.setSize(w, h);
            more |= endGlow.draw(canvas);
            canvas.restoreToCount(restore);
        }
        return more;
    }
}
