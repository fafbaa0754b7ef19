package app.sticker;

/**
 * An image to download into the cache: its URL, its image id (used as the file-name suffix) and
 * the cache folder.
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
