package app.model;

import com.cyvetra.editor.templates.item.PhotoFrame;

/**
 * Tracks one photo frame and the image files loaded for it.
 */
public class FrameSlot {
    public PhotoFrame frame;
    public int index;
    public boolean loaded;
    public String path;
    public String thumbPath;
    public String name;
    public boolean selected;

    public FrameSlot(PhotoFrame frame, String name) {

        this.frame = frame;
        this.index = 0;
        this.loaded = false;
        this.path = null;
        this.thumbPath = null;
        this.name = name;
        this.selected = false;
    }

    /**
     * Changing the index clears loaded and both paths, so the slot must be loaded again. name and
     * selected are kept.
     */
    public void setIndex(int index) {

        this.index = index;
        this.loaded = false;
        this.path = null;
        this.thumbPath = null;
    }
}
