package bitmap.cache;

import android.graphics.Bitmap;

import java.util.Collection;

public interface BitmapCache {

    /**
     * A listed key can still yield null from get in reference-backed implementations.
     */
    Collection<String> keys();


    boolean put(String key, Bitmap bitmap);
    /**
     * Retrieves {@link Bitmap} for specified image {@code imageUri}.
     *
     * @return The cached {@link Bitmap} or <b>null</b> if image isn't cached.
     */
    Bitmap get(String imageUri);


    Bitmap remove(String key);

}
