/*
 * Makes the base reference cache hold bitmaps weakly, so the garbage collector may clear them.
 */
package app.cache;

import android.graphics.Bitmap;

import bitmap.cache.ReferenceBitmapCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class WeakBitmapCache extends ReferenceBitmapCache {
    @Override
    protected Reference<Bitmap> createReference(Bitmap value) {
        return new WeakReference<Bitmap>(value);
    }
}
