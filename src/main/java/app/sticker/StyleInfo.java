package app.sticker;

import java.util.ArrayList;

/**
 * A layout style from the server's styles map: its position, key and label, and the layouts
 * grouped under it.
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
