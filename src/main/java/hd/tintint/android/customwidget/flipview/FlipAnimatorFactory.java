package hd.tintint.android.customwidget.flipview;

import overflip.FlipAnimator;
import overflip.GlowAnimator;
import overflip.OverFlipMode;
import overflip.RubberBandAnimator;

public class FlipAnimatorFactory {

    /**
     * Only GLOW gets the view. Any other mode returns null, so callers must allow for no animator.
     */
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
