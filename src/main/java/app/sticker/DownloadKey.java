package app.sticker;

/**
 * One queued text-image download: the page's edit index and the mode as strings, the url, and
 * the text frame it is drawn into.
 */
public class DownloadKey {
    public String editIndex;
    public String mode;
    public String url;
    public Page2.TextFrame2 textFrame;

    public DownloadKey(String editIndex, String mode, String url, Page2.TextFrame2 textFrame) {
        this.editIndex = editIndex;
        this.mode = mode;
        this.url = url;
        this.textFrame = textFrame;
    }
}
