/*
 * Keeps one shared, memory-bounded LRU map from string keys to bitmaps, whose budget is measured
 * in kilobytes. initCache must run before get, put, remove or clear, because each of them uses the
 * cache field, which stays null until then.
 */
package app.util2;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapLruCache {
	
	// the cache
    private LruCache<String,Bitmap> cache;
    
    /**
     * Lazily created single instance; getInstance builds it on first call without initialising the
     * cache.
     */
    private static BitmapLruCache instance;
    
    public static BitmapLruCache getInstance() {
    	if(instance == null) {
    		instance = new BitmapLruCache();
    	}
    	return instance;
    }

    public void clear() {
    	cache.evictAll();
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void initCache() {
        
        //cache size in kilobytes
        final int cacheSize = (int)(Runtime.getRuntime().maxMemory()/1024)/8; //1/8th of total space
        
        // init the cache
        cache = new LruCache<String,Bitmap>(cacheSize) {
            // Reports each entry in KB so it uses the same unit as the budget passed to the
            // constructor.
            @Override
            protected int sizeOf(final String key, final Bitmap bitmap) {
                //size of the bitmap in KB
                return bitmap.getByteCount()/1024;
            }
        };
    }

    public void put(String key, Bitmap bitmap) {
        // Null keys or bitmaps are silently ignored rather than stored.
        if(key!=null&&bitmap!=null) {
        	cache.put(key, bitmap);
        }
    }

    public void remove(String key) {
    	cache.remove(key);
    }
}
