/*
 * Maps an over-flip mode to the animator a flip view uses: GLOW gets a GlowAnimator bound to the
 * view, RUBBER_BAND a RubberBandAnimator, and any other mode null, so callers must handle a
 * missing animator.
 */
package hd.tintint.android.customwidget.flipview;

import hd.tintint.android.customwidget.flipview.FlipAnimator;
import hd.tintint.android.customwidget.flipview.GlowAnimator;
import hd.tintint.android.customwidget.flipview.OverFlipMode;
import hd.tintint.android.customwidget.flipview.RubberBandAnimator;

public class FlipAnimatorFactory {

    static FlipAnimator createAnimator(FlipView flipView, OverFlipMode mode) {
        switch (mode) {
            case GLOW:
                return new GlowAnimator(flipView);
            case RUBBER_BAND:
                return new RubberBandAnimator();
            default:
                return null;
        }
    }

}
