package app.sticker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The check results of one page (face): its entries, with the errors and the warnings also kept
 * by frame index.
 */
public class EditData {
    public int id;
    public String name;
    public ArrayList<EditEntry> items = new ArrayList<EditEntry>();
    public HashMap<Integer, EditEntry> primaryEntries = new HashMap<Integer, EditEntry>();
    public HashMap<Integer, EditEntry> secondaryEntries = new HashMap<Integer, EditEntry>();

    public EditData(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * A null entry is ignored. Errors go to primaryEntries and warnings to secondaryEntries, photo
     * entries under their frame index (the page's alert icons look them up by it) and text
     * entries under -1 - their frame index, so a text and a photo frame of the same index keep
     * one entry each.
     */
    public void addEntry(EditEntry entry) {
        if (entry == null) return;
        items.add(entry);
        int key = entry.type == EditEntry.TYPE_TEXT ? -1 - entry.idx : entry.idx;
        if (entry.level == EditEntry.LEVEL_ERROR) {
            primaryEntries.put(key, entry);
        } else if (entry.level == EditEntry.LEVEL_WARNING) {
            secondaryEntries.put(key, entry);
        }
    }

    /**
     * One check of one item on a page. level stays LEVEL_NONE when nothing is wrong.
     */
    public static class EditEntry {
        public static final int TYPE_DEFAULT = 0;
        public static final int TYPE_PHOTO = 1;
        public static final int TYPE_TEXT = 2;

        public static final int LEVEL_NONE = 0;
        public static final int LEVEL_WARNING = 1;
        public static final int LEVEL_ERROR = 2;

        public static final int CODE_NONE = 0;
        public static final int CODE_EMPTY_PHOTO = 1;
        public static final int CODE_URL_INVALID = 2;
        public static final int CODE_FORMAT_INVALID = 3;
        public static final int CODE_COLOR_SPACE = 4;
        public static final int CODE_LOW_RESOLUTION = 5;
        public static final int CODE_TEXT_OVERFLOW = 6;
        public static final int CODE_TEXT_DIFF = 7;
        public static final int CODE_TEXT_ILLEGAL = 8;

        public int editIdx;
        public int idx;
        public int type;
        public int level = LEVEL_NONE;
        public int code;
        public String message;
        public boolean valid = true;
        public boolean done;

        public EditEntry(int editIdx, int idx, int type) {
            this.editIdx = editIdx;
            this.idx = idx;
            this.type = type;
        }
    }
}
