package app.sticker;

/**
 * An image to cache: its url, the suffix added to the url for the cache key, and the cache
 * subfolder.
 */
public class ImageItem {
    public String imageUrl;
    public String nameSuffix;
    public String folder;

    public ImageItem(String imageUrl, String nameSuffix, String folder) {
        this.imageUrl = imageUrl;
        this.nameSuffix = nameSuffix;
        this.folder = folder;
    }
}
