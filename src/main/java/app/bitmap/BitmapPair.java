/*
 * Keeps a placeholder bitmap and a fallback bitmap, each with a fill color, and hands either one
 * out copied onto a power-of-two sized canvas. The constructor runs initialize(), which sets both
 * colors and calls reset() to put a 1x1 solid bitmap in each slot and clear the ready flag.
 * setBitmap() fills one or both slots and marks the pair ready, and getBitmap() then copies the
 * chosen slot through drawToPowerOfTwo().
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

public class BitmapPair {

    // Variant codes accepted by getFillColor(), getBitmap() and setBitmap().
    private static final int VARIANT_PLACEHOLDER = 1;

    /**
     * getFillColor() and getBitmap() treat every code other than VARIANT_PLACEHOLDER like this
     * one.
     */
    private static final int VARIANT_FALLBACK = 2;

    // Both bitmaps are replaced by the same one.
    private static final int VARIANT_SAME = 3;

    private Bitmap primaryBitmap;
    private Bitmap secondaryBitmap;
    private int placeholderColor;
    private int fallbackColor;
    private boolean hasBitmap;

    public BitmapPair() {
        initialize();
    }

    // Copies the bitmap onto a power-of-two sized bitmap and stores the used fraction in usedPortionOfBitmap.
    private Bitmap drawToPowerOfTwo(Bitmap bitmap, RectF usedPortionOfBitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int oldWidth = width;
        int oldHeight = height;
        width = nextPowerOfTwo(width);
        height = nextPowerOfTwo(height);
        // A new bitmap in the source's config is made on every call, so the stored slot is left
        // unchanged and the caller owns the result.
        Bitmap powerOfTwoBitmap = Bitmap.createBitmap(
                width, height, bitmap.getConfig());
        Canvas canvas = new Canvas(powerOfTwoBitmap);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        // The source sits at the top-left corner; for 300x200 the copy is 512x256 and the
        // rectangle becomes (0, 0, 0.5859375, 0.78125).
        usedPortionOfBitmap.set(0f, 0f,
                (float) oldWidth / width, (float) oldHeight / height);
        return powerOfTwoBitmap;
    }

    public int getFillColor(int variant) {
        return (variant == VARIANT_PLACEHOLDER)
                ? placeholderColor : fallbackColor;
    }

    public Bitmap getBitmap(RectF usedPortionOfBitmap, int variant) {
        return drawToPowerOfTwo(
                (variant == VARIANT_PLACEHOLDER)
                        ? primaryBitmap
                        : secondaryBitmap,
                usedPortionOfBitmap);
    }

    public boolean isReady() { return hasBitmap; }

    public boolean isChanged() {
        // Returns false when both slots hold the same object, as after setBitmap() with
        // VARIANT_SAME.
        return (!primaryBitmap.equals(secondaryBitmap));
    }

    public void reset() {
        if (primaryBitmap != null) {
            primaryBitmap.recycle();
        }
        // Each slot becomes a 1x1 RGB_565 bitmap of its own fill color, so neither slot is null
        // after this call.
        primaryBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        primaryBitmap.eraseColor(placeholderColor);
        if (secondaryBitmap != null) {
            secondaryBitmap.recycle();
        }
        secondaryBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        secondaryBitmap.eraseColor(fallbackColor);
        hasBitmap = false;
    }

    /**
     * The colors must be set before reset(), because reset() fills the 1x1 bitmaps with them.
     */
    public void initialize() {
        fallbackColor = Color.WHITE;
        placeholderColor = Color.WHITE;
        reset();
    }

    public void setBitmap(Bitmap bitmap, int variant) {
        if (bitmap == null) {
            // A null input becomes a 1x1 bitmap of the fill color; VARIANT_SAME and unknown codes
            // use the placeholder color.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            if (variant == VARIANT_FALLBACK) {
                bitmap.eraseColor(fallbackColor);
            } else {
                bitmap.eraseColor(placeholderColor);
            }
        }
        // What gets stored is then an immutable ARGB_8888 copy, and the caller's own bitmap is not
        // recycled here.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        // An old bitmap is recycled unless the other slot still holds it; a code outside 1 to 3
        // replaces nothing yet still sets hasBitmap.
        switch (variant) {
            case VARIANT_SAME:
                if (primaryBitmap != null) {
                    primaryBitmap.recycle();
                }
                if (secondaryBitmap != null) {
                    secondaryBitmap.recycle();
                }
                primaryBitmap = bitmap;
                secondaryBitmap = bitmap;
                break;
            case VARIANT_FALLBACK:
                if (secondaryBitmap != null && secondaryBitmap != primaryBitmap) {
                    secondaryBitmap.recycle();
                }
                secondaryBitmap = bitmap;
                break;
            case VARIANT_PLACEHOLDER:
                if (primaryBitmap != null && primaryBitmap != secondaryBitmap) {
                    primaryBitmap.recycle();
                }
                primaryBitmap = bitmap;
                break;
        }
        hasBitmap = true;
    }

    // Round up to next highest power of 2, or pick the input if it is already a power of 2.
    private int nextPowerOfTwo(int n) {
        // Copies the top set bit of n-1 into every lower bit, then adds 1: 300 gives 299, then
        // 511, then 512; 256 gives 255 and returns 256; 0 goes to -1 and returns 0.
        --n;
        n |= n >> 1;
        n |= n >> 2;
        n |= n >> 4;
        n |= n >> 8;
        n |= n >> 16;
        n |= n >> 32;
        return ++n;
    }
}
