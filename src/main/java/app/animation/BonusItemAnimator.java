package app.animation;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The bonus wallet's row animator: rows fade in and out as coupons are claimed or used.
 */
public class BonusItemAnimator extends DefaultItemAnimator {
}
