package app.display;

/** Process-wide image loader; holds the configuration set once at start. */
public class ImageLoader {
	private static ImageLoader instance;
	private ImageLoaderConfig config;

	public static synchronized ImageLoader getInstance() {
		if (instance == null) instance = new ImageLoader();
		return instance;
	}

	public synchronized void init(ImageLoaderConfig config) {
		if (this.config == null) this.config = config;
	}
}
