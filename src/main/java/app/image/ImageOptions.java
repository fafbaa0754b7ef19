package app.image;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide request options shared by the screens that load product images.
 */
public class ImageOptions extends RequestOptions {
    /** Keeps both the source and the resized images on disk. */
    public static final RequestOptions DEFAULT = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
}
