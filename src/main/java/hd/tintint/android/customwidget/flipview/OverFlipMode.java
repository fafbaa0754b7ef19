package hd.tintint.android.customwidget.flipview;

/**
 * What the flip view shows when the user drags past the first or the last page.
 */
public enum OverFlipMode {
    GLOW, RUBBER_BAND
}
