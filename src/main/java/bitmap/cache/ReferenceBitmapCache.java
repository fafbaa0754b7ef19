/*
 * Maps string keys to references produced by the subclass's createReference, so a bitmap can be
 * dropped whenever that reference type allows. get and remove return null both for unknown keys
 * and for cleared referents.
 */
package bitmap.cache;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class ReferenceBitmapCache implements BitmapCache {

    private final Map<String, Reference<Bitmap>> references =  Collections.synchronizedMap(new HashMap<String, Reference<Bitmap>>());

    protected abstract Reference<Bitmap> createReference(Bitmap bitmap);

    @Override
    public Collection<String> keys() {
        // Iterating a synchronized map requires holding its lock, so the key set is copied inside
        // the lock and the copy is returned.
        synchronized (references) {
            return new HashSet<String>(references.keySet());
        }
    }

    @Override
    public boolean put(String key, Bitmap bitmap) {

        // Replaces any earlier entry for the key and always reports success.
        references.put(key, createReference(bitmap));

        return true;
    }

    @Override
    public Bitmap get(String id) {

        Reference<Bitmap> bitmapReference = references.get(id);
        return bitmapReference != null ? bitmapReference.get() : null;
    }


    @Override
    public Bitmap remove(String id) {

        Reference<Bitmap> bitmapSoftReference = references.remove(id);
        return bitmapSoftReference == null ? null : bitmapSoftReference.get();
    }
}
