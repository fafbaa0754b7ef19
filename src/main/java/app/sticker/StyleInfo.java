package app.sticker;

import java.util.ArrayList;

/**
 * One layout style: its sort order, key and label, and the layout pages grouped under it.
 */
public class StyleInfo {
    public int order;
    public String key;
    public String label;
    public ArrayList<Page2> pages = new ArrayList<Page2>();

    public StyleInfo(int order, String key, String label) {
        this.order = order;
        this.key = key;
        this.label = label;
    }
}
