/*
 * Checks the keyed cache built with a case-insensitive comparator. After "Photo" then "photo" are
 * stored, the earlier spelling finds nothing, the later one returns the second bitmap and one key
 * remains. This shows that a key comparing equal replaces the entry instead of adding a slot.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyedBitmapCacheTest {
    @Test
    public void putGetReturnsSameBitmapAndEqualKeysShareASlot() {
        KeyedBitmapCache cache = new KeyedBitmapCache(new WeakBitmapCache(), String.CASE_INSENSITIVE_ORDER);
        Bitmap first = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        cache.put("Photo", first);
        assertSame(first, cache.get("Photo"));

        cache.put("photo", second);
        assertNull(cache.get("Photo"));
        assertSame(second, cache.get("photo"));
        assertEquals(1, cache.keys().size());
    }
}
