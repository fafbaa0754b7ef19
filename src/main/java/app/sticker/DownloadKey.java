package app.sticker;

/**
 * One bitmap to load for a page: the page's edit index and preview mode (both as text), the URL,
 * and the text frame drawn from it.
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
