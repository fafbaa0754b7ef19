package app.sticker;

import java.util.HashMap;

/**
 * The check results of one page (face group): entries for its photo frames (primary) and its text
 * frames (secondary), each keyed by the frame index. The id is the page's edit index.
 */
public class EditData {
    public int id;
    public String name;
    public HashMap<Integer, EditEntry> primaryEntries = new HashMap<Integer, EditEntry>();
    public HashMap<Integer, EditEntry> secondaryEntries = new HashMap<Integer, EditEntry>();

    public EditData(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Text entries go to the secondary map, all others to the primary one.
     */
    public void addEntry(EditEntry entry) {
        if (entry.type == EditEntry.TYPE_TEXT) {
            secondaryEntries.put(entry.idx, entry);
        } else {
            primaryEntries.put(entry.idx, entry);
        }
    }

    /**
     * The result of checking one frame. valid stays true until a check fails; level tells how bad
     * a failure is and code which check failed.
     */
    public static class EditEntry {
        public static final int TYPE_DEFAULT = 0;
        public static final int TYPE_PHOTO = 1;
        public static final int TYPE_TEXT = 2;

        public static final int LEVEL_NONE = 0;
        public static final int LEVEL_WARNING = 1;
        public static final int LEVEL_ERROR = 2;

        public static final int CODE_EMPTY_PHOTO = 1;
        public static final int CODE_URL_INVALID = 2;
        public static final int CODE_FORMAT_INVALID = 3;
        public static final int CODE_COLOR_SPACE = 4;
        public static final int CODE_LOW_RESOLUTION = 5;

        public int editIdx;
        public int idx;
        public int type;
        public int level = LEVEL_NONE;
        public int code;
        public boolean valid = true;
        public String message;

        public EditEntry(int editIdx, int idx, int type) {
            this.editIdx = editIdx;
            this.idx = idx;
            this.type = type;
        }
    }
}
