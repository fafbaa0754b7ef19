/*
 * Wraps another BitmapCache so that storing a bitmap first removes an existing key that the
 * supplied comparator ranks equal to the new key, then stores under the new key. Listing, lookup
 * and removal go straight to the delegate with the exact key, so the comparator affects only put.
 */
package app.cache;

import android.graphics.Bitmap;

import bitmap.cache.BitmapCache;

import java.util.Collection;
import java.util.Comparator;

public class KeyedBitmapCache implements BitmapCache {
    private final BitmapCache delegate;
    private final Comparator<String> comparator;

    public KeyedBitmapCache(BitmapCache delegate, Comparator<String> comparator) {
        this.delegate = delegate;
        this.comparator = comparator;
    }

    @Override
    public Collection<String> keys() {
        return delegate.keys();
    }

    @Override
    public boolean put(String key, Bitmap bitmap) {
        // Drop an existing entry whose key the comparator treats as equal before storing
        synchronized (delegate) {
            String foundKey = null;
            for (String candidate : delegate.keys()) {
                // Only the first matching key is removed. For example, with a case-insensitive
                // comparator, putting "A" while "a" is cached removes "a" and then stores "A".
                if (comparator.compare(key, candidate) == 0) {
                    foundKey = candidate;
                    break;
                }
            }
            if (foundKey != null) {
                delegate.remove(foundKey);
            }
        }

        return delegate.put(key, bitmap);
    }

    @Override
    public Bitmap get(String key) {
        // Lookup uses the exact key, so a key the comparator merely ranks equal misses.
        return delegate.get(key);
    }

    @Override
    public Bitmap remove(String key) {
        return delegate.remove(key);
    }
}
