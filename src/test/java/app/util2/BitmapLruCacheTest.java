package app.util2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BitmapLruCacheTest {
    /** A legacy bitmap of 256 x h ARGB pixels counts h KB without allocating them. */
    private static Bitmap bitmapOfKb(int kb) {
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        b.setWidth(256);
        b.setHeight(kb);
        return b;
    }

    @Test
    public void overflowEvictsTheEldest() {
        BitmapLruCache cache = BitmapLruCache.getInstance();
        cache.initCache();
        // The cache holds 1/8 of the heap in KB; two entries of half that fill it.
        int halfKb = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8 / 2;
        cache.put("a", bitmapOfKb(halfKb));
        cache.put("b", bitmapOfKb(halfKb));
        assertNotNull(cache.get("a"));

        cache.put("c", bitmapOfKb(halfKb));
        assertNotNull(cache.get("a"));
        assertNull(cache.get("b"));
        assertNotNull(cache.get("c"));
    }
}
