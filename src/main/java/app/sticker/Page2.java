/*
 * Parses one page of a layout from JSON into its size, bleed and binding margins, identifiers,
 * lists of text frames, photo frames, thumbnails and stickers, and the ids of the themes that
 * support it. The JSON constructor first runs the no-arg constructor, so every list, themeIds
 * included, exists before parsing adds to it. The printing constructor builds on the JSON one: it
 * grows the page by its bleed and moves frames and stickers by the left/top binding (text and
 * photo frames stay put on two fixed page ids). It then zeroes bleed and binding, keeping the old
 * values in the original* fields. The getters hand out the page's own lists, so changes through
 * them, translate or setX/setY act on the page itself.
 */
package app.sticker;

import java.util.ArrayList;
import java.util.List;

import app.util2.AppUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Page2 {


    /**
     * Binding margins from the "binding" object; the printing constructor adds left and top to
     * frame and sticker positions and then sets all four to 0.
     */
    private float bindingBottom;
    private float bindingLeft;
    private float bindingRight;
    private float bindingTop;
    /**
     * Bleed margins around the page; the printing constructor adds them to width and height and
     * then sets all four to 0.
     */
    private float bleedBottom;
    private float bleedLeft;
    private float bleedRight;
    private float bleedTop;
    /**
     * Page size; width and height are NaN when the JSON lacks them, because optDouble without a
     * default returns NaN.
     */
    private float height;
    private int id;
    private String image;
    private String imageId;
    private String name;
    private String defaultValue;
    private int pageId;
    private int masterId;
    private int pairId;
    private int mirrorId;
    private int photosCount;
    private int textsCount;
    private String style;

    private float width;
    /**
     * Copies of the bleed taken by the printing constructor before it zeroes the bleed; they stay
     * 0 for pages built any other way.
     */
    private float originalBleedLeft;
    private float originalBleedTop;
    private float originalBleedRight;
    private float originalBleedBottom;

    private float originalBindingLeft;
    private float originalBindingTop;
    private float originalBindingRight;
    private float originalBindingBottom;

    /**
     * Theme ids parsed from the comma-separated "support_themes_id"; the list is created by the
     * no-arg constructor, which every JSON parse runs first, and setThemeIds replaces it.
     */
    private ArrayList<Integer> themeIds;

    /**
     * These initialisers are replaced by fresh lists in the no-arg constructor, which every Page2
     * constructor reaches.
     */
    private ArrayList<PhotoFrame2> photoFrames = new ArrayList<PhotoFrame2>();
    private ArrayList<Sticker> stickers = new ArrayList<Sticker>();
    private ArrayList<TextFrame2> textFrames = new ArrayList<TextFrame2>();
    private ArrayList<Thumbnail> thumbnails = new ArrayList<Thumbnail>();

    /**
     * Returns the page's own list, so edits to it change the page; thumbnails are not moved by
     * translate or by the binding shift.
     */
    public ArrayList<Thumbnail> getThumbnails() {
        return thumbnails;
    }

    /**
     * Builds the page from JSON and, when isPrinting is true, folds bleed into the size and
     * binding into the positions. Example: width 200 with left and right bleed 3 gives width 206,
     * both bleeds 0 and getOriginalBleedLeft 3. A text frame at x 10 with bindingLeft 5 moves to x
     * 15, and bindingLeft becomes 0. With isPrinting false the result equals the JSON
     * constructor's.
     */
    public Page2(JSONObject jsonPage, boolean isPrinting) {
        this(jsonPage);
        if (isPrinting) {
            // Fold the bleed into the page size and keep the original values
            width = width + bleedLeft + bleedRight;
            height = height + bleedTop + bleedBottom;
            // The originals must be saved before the bleeds are zeroed below; reversing the order
            // would store 0.
            originalBleedLeft = bleedLeft;
            originalBleedRight = bleedRight;
            originalBleedTop = bleedTop;
            originalBleedBottom = bleedBottom;
            bleedLeft = 0f;
            bleedRight = 0f;
            bleedTop = 0f;
            bleedBottom = 0f;

            // Shift frames by the binding offset; pages 3547 and 3548 keep their frames in place
            for (TextFrame2 textFrame : textFrames) {
                // The id test is inside the loop, so on those pages the first pass breaks out and
                // no frame moves; with no frames the body never runs.
                if (id == 3547 || id == 3548) {
                    break;
                } else {
                    textFrame.setX(textFrame.getX() + bindingLeft);
                    textFrame.setY(textFrame.getY() + bindingTop);
                }
            }

            for (PhotoFrame2 photoFrame : photoFrames) {
                if (id == 3547 || id == 3548) {
                    break;
                } else {
                    photoFrame.setX(photoFrame.getX() + bindingLeft);
                    photoFrame.setY(photoFrame.getY() + bindingTop);
                }
            }

            // Stickers are shifted on every page, including the two ids whose text and photo
            // frames stay in place.
            for (Sticker sticker : stickers) {
                sticker.setX(sticker.getX() + bindingLeft);
                sticker.setY(sticker.getY() + bindingTop);
            }

            // Saved before zeroing, as with the bleed; afterwards only getOriginalBinding* report
            // the margins, and getBinding* return 0.
            originalBindingLeft = bindingLeft;
            originalBindingTop = bindingTop;
            originalBindingRight = bindingRight;
            originalBindingBottom = bindingBottom;
            bindingLeft = 0f;
            bindingTop = 0f;
            bindingRight = 0f;
            bindingBottom = 0f;
        }

    }

    /**
     * Reads every field with opt* calls, so a missing key gives a default instead of throwing: 0
     * for ints, the given default for strings, NaN for doubles read without one. A null json
     * leaves the empty page from the no-arg constructor.
     */
    public Page2(JSONObject json) {
        // Must run first: it creates themeIds and the frame lists that the parsing below adds to.
        // Without it themeIds would be null and the first theme id would throw.
        this();

        if (json == null) {
            // null checking
            return;
        }

        id = json.optInt("id");
        width = (float) json.optDouble("width");
        height = (float) json.optDouble("height");
        name = json.optString("name", "");
        image = json.optString("image", "");
        imageId = json.optString("image_id", "");
        pageId = json.optInt("page_id", 0);
        defaultValue = json.optString("default", "");
        masterId = json.optInt("master_id", 0);
        pairId = json.optInt("pair_id", 0);
        mirrorId = json.optInt("mirror_id", 0);
        photosCount = json.optInt("photos_count", 0);
        textsCount = json.optInt("texts_count", 0);
        style = json.optString("style", "");

        JSONObject bleed = json.optJSONObject("bleed");
        // With no "bleed" object the sides stay 0, but a present object that lacks a side gives
        // NaN for that side; the binding block below behaves the same way.
        if (bleed != null) {
            bleedLeft = (float) bleed.optDouble("left");
            bleedTop = (float) bleed.optDouble("top");
            bleedRight = (float) bleed.optDouble("right");
            bleedBottom = (float) bleed.optDouble("bottom");
        }

        JSONObject binding = json.optJSONObject("binding");
        if (binding != null) {
            bindingLeft = (float) binding.optDouble("left");
            bindingTop = (float) binding.optDouble("top");
            bindingRight = (float) binding.optDouble("right");
            bindingBottom = (float) binding.optDouble("bottom");
        }

        // Each element must be a JSON object, since optJSONObject returns null for anything else
        // and the frame constructors call methods on their argument. Frames keep JSON order, which
        // decides what findTextFrame and findPhotoFrame return for a repeated index.
        JSONArray textframes = json.optJSONArray("textframe");
        if (textframes != null && textframes.length() != 0) {
            for (int i = 0; i < textframes.length(); i++) {
                TextFrame2 textFrame = new TextFrame2(textframes.optJSONObject(i));
                this.textFrames.add(textFrame);
            }
        }

        JSONArray photoframes = json.optJSONArray("photoframe");
        if (photoframes != null && photoframes.length() != 0) {
            for (int i = 0; i < photoframes.length(); i++) {
                // PhotoFrame2, Thumbnail and Sticker are inner classes, so each new instance here
                // is bound to this Page2.
                PhotoFrame2 photoFrame = new PhotoFrame2(photoframes.optJSONObject(i));
                this.photoFrames.add(photoFrame);
            }
        }

        JSONArray thumbnails = json.optJSONArray("thumbnail");
        if (thumbnails != null && thumbnails.length() != 0) {
            for (int i = 0; i < thumbnails.length(); i++) {
                Thumbnail thumbnail = new Thumbnail(thumbnails.optJSONObject(i));
                this.thumbnails.add(thumbnail);
            }
        }

        JSONArray stickers = json.optJSONArray("sticker");
        if (stickers != null && stickers.length() != 0) {
            for (int i = 0; i < stickers.length(); i++) {
                Sticker sticker = new Sticker(stickers.optJSONObject(i));
                this.stickers.add(sticker);
            }
        }

        // Example: "3,7" gives [3, 7] and "5" gives [5]; split drops a trailing comma, but an
        // empty or padded piece, as in "3,,7" or "3, 7", makes parseInt throw
        // NumberFormatException out of the constructor.
        String themeIdsString = json.optString("support_themes_id", "");
        if (!AppUtils.isNullOrNullString(themeIdsString)) {
            if (themeIdsString.contains(",")) {
                String[] themeIds = themeIdsString.split(",");
                for (String id : themeIds) {
                    int themeId = Integer.parseInt(id);
                    this.themeIds.add(themeId);
                }
            } else {
                int themeId = Integer.parseInt(themeIdsString);
                this.themeIds.add(themeId);
            }
        }
    }

    /**
     * Gives the empty page that every other constructor starts from: numbers 0, strings "", and
     * new empty lists.
     */
    public Page2() {
        this.id = 0;
        this.width = 0f;
        this.height = 0f;
        this.name = "";
        this.image = "";
        this.imageId = "";
        this.pageId = 0;
        this.defaultValue = "";
        this.masterId = 0;
        this.pairId = 0;
        this.mirrorId = 0;
        this.photosCount = 0;
        this.textsCount = 0;
        this.style = "";
        this.bleedLeft = 0f;
        this.bleedTop = 0f;
        this.bleedRight = 0f;
        this.bleedBottom = 0f;
        this.bindingLeft = 0f;
        this.bindingTop = 0f;
        this.bindingRight = 0f;
        this.bindingBottom = 0f;
        this.textFrames = new ArrayList<TextFrame2>();
        this.photoFrames = new ArrayList<PhotoFrame2>();
        this.thumbnails = new ArrayList<Thumbnail>();
        this.stickers = new ArrayList<Sticker>();
        this.themeIds = new ArrayList<Integer>();
    }

    /**
     * One photo slot on the page; its position is its only mutable state, changed through
     * setX/setY by the printing constructor and translate.
     */
    public class PhotoFrame2 {
        private float height;
        private int index;
        private String link;
        private int masterIndex;
        private boolean rotatable;
        private float width;
        private float x;
        private float y;
        private int extraIndex;
        /**
         * json must be non-null; idx and m_idx default to 0, position and size to NaN, link to ""
         * and rotatable to true.
         */
        public PhotoFrame2(JSONObject json) {
            this.index = json.optInt("idx");
            this.masterIndex = json.optInt("m_idx");
            this.x = (float) json.optDouble("x");
            this.y = (float) json.optDouble("y");
            this.width = (float) json.optDouble("width");
            this.height = (float) json.optDouble("height");
            this.link = json.optString("link", "");
            this.rotatable = json.optBoolean("rotatable", true);
        }

        public float getHeight() {
            return this.height;
        }

        public int getIndex() {
            return this.index;
        }

        public String getLink() {
            return this.link;
        }

        public int getMasterIndex() {
            return this.masterIndex;
        }

        public int getExtraIndex() {
            return this.extraIndex;
        }

        public float getWidth() {
            return this.width;
        }

        public float getX() {
            return this.x;
        }

        public float getY() {
            return this.y;
        }

        public boolean isRotatable(){
            return this.rotatable;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    /**
     * A placed image with position and size; the no-arg constructor leaves image and imageId as ""
     * and the numbers 0.
     */
    public class Sticker {
        private float height;
        private String image = "";
        private String imageId = "";
        private int index;
        private int masterIndex;
        private float width;
        private float x;
        private float y;

        public Sticker() {
        }

        /**
         * Missing image and image_id both end as "", missing position and size as NaN, missing idx
         * and m_idx as 0.
         */
        public Sticker(JSONObject json) {
            this();
            this.index = json.optInt("idx");
            this.masterIndex = json.optInt("m_idx");
            this.x = (float) json.optDouble("x");
            this.y = (float) json.optDouble("y");
            this.width = (float) json.optDouble("width");
            this.height = (float) json.optDouble("height");
            this.image = json.optString("image");
            this.imageId = json.optString("image_id", "");
        }

        public float getHeight() {
            return this.height;
        }

        public String getImage() {
            return this.image;
        }

        public String getImageId() {
            return this.imageId;
        }

        public int getMasterIndex() {
            return this.masterIndex;
        }

        public float getWidth() {
            return this.width;
        }

        public float getX() {
            return this.x;
        }

        public float getY() {
            return this.y;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    /**
     * A preview slot from the "thumbnail" array; it has no setters, so neither translate nor the
     * printing constructor moves it.
     */
    public class Thumbnail {
        private int editIndex;
        private float height;
        private int index;
        private String scaleType = "";
        private float width;
        private float x;
        private float y;

        public Thumbnail() {
        }

        /**
         * scaleType is "" when absent; idx and editIdx are 0.
         */
        public Thumbnail(JSONObject json) {
            this();
            this.index = json.optInt("idx");
            this.x = (float) json.optDouble("x");
            this.y = (float) json.optDouble("y");
            this.width = (float) json.optDouble("width");
            this.height = (float) json.optDouble("height");
            this.editIndex = json.optInt("editIdx");
            this.scaleType = json.optString("scaleType");
        }

        public int getEditIndex() {
            return this.editIndex;
        }

        public float getHeight() {
            return this.height;
        }

        public int getIndex() {
            return this.index;
        }

        public String getScaleType() {
            return this.scaleType;
        }

        public float getWidth() {
            return this.width;
        }

        public float getX() {
            return this.x;
        }

        public float getY() {
            return this.y;
        }
    }

    /**
     * Unlike the other frame classes it is static, so it can be created and cloned without a
     * Page2; only position and fontColor can change after construction.
     */
    public static class TextFrame2 {
        private boolean editable;
        private float fontSize;
        private boolean propertiesLock;
        private float height;
        private int index;
        private float leading;
        private int masterIndex;
        private String name;
        private String textName;
        private String resource;
        private int rotation;
        private String fontColor;
        private boolean autoColor;
        private String fontFamily;
        private String sync;
        private float width;
        private float x;
        private float y;
        private int maxLines;
        private int maxCharPerLine;
        private String textMode;
        private String textAlign;

        /**
         * In vertical mode, puts each character on its own line; any other mode returns the input
         * unchanged. Each base character, in the BMP or outside it, gets a line of its own with the
         * combining marks that follow it. textMode must be non-null. The JSON
         * constructor and clone set it; the no-arg constructor does not.
         */
        public String toVerticalLayout(String string) {
            String result = string;
            if(textMode.equals("vertical")) {
                string.codePointCount(0, string.length());
                int length = string.length();
                List<String> strings = new ArrayList<>();
                // nonWordIndex is where the open segment starts; isNonWord turns true at the first
                // base character and stays true, telling each later base character that a segment
                // is waiting to be closed.
                int nonWordIndex = 0;
                boolean isNonWord = false;
                for (int offset = 0; offset < length; ) {
                    // codePointAt joins a surrogate pair into one code point, and charCount is
                    // then 2, so the offset steps over both chars.
                    final int cp = string.codePointAt(offset);
                    final int charCount = Character.charCount(cp);
                    final int letterType = Character.getType(cp);

                    // Combining marks stay attached to the preceding character; a surrogate pair
                    // always starts a segment, like any other base character.
                    final boolean isCombiningMark = charCount == 1 && (letterType == Character.NON_SPACING_MARK || letterType == Character.COMBINING_SPACING_MARK);
                    if (!isCombiningMark) {
                        if (isNonWord) {
                            strings.add(string.substring(nonWordIndex, offset));
                        }
                        // Start of a new segment
                        nonWordIndex = offset;
                        isNonWord = true;
                    }
                    // The last character closes the pending segment here, because the loop makes
                    // no further pass.
                    if (offset + charCount == length) {
                        strings.add(string.substring(nonWordIndex, length));
                    }

                    // Next offset
                    offset += charCount;
                }

                // Segments are joined with newlines, but a segment that is itself a line break
                // gets none before it: a, newline, b gives the segments "a", "\n", "b", which join
                // to "a\n\nb".
                StringBuilder sb = new StringBuilder();
                int stringSize = strings.size();
                for (int i = 0; i < stringSize; i++) {
                    final String curText = strings.get(i);
                    if (i != 0 && !curText.equals("\n")) {
                        sb.append("\n");
                    }
                    sb.append(curText);
                }

                // Example: "ab" gives "a\nb"; an e followed by a combining acute accent and then x
                // gives two lines, the accented e and x; an empty string gives "".
                result = sb.toString();
            }


            return result;

        }

        public TextFrame2() {

        }

        /**
         * Copies each field one by one into a frame built by the no-arg constructor; the strings
         * are shared but immutable, so moving or recolouring the clone leaves this frame
         * unchanged.
         */
        @Override
        public TextFrame2 clone() {
            TextFrame2 clone = new TextFrame2();
            clone.index = this.index;
            clone.masterIndex = this.masterIndex;
            clone.x = this.x;
            clone.y = this.y;
            clone.width = this.width;
            clone.height = this.height;
            clone.fontFamily = this.fontFamily;
            clone.fontColor = this.fontColor;
            clone.autoColor = this.autoColor;
            clone.fontSize = this.fontSize;
            clone.leading = this.leading;
            clone.rotation = this.rotation;
            clone.editable = this.editable;
            clone.name = this.name;
            clone.textName = this.textName;
            clone.resource = this.resource;
            clone.sync = this.sync;
            clone.propertiesLock = this.propertiesLock;
            clone.maxLines = this.maxLines;
            clone.maxCharPerLine = this.maxCharPerLine;
            clone.textMode = this.textMode;
            clone.textAlign = this.textAlign;
            return clone;
        }

        /**
         * Reads the frame with opt* defaults: idx, m_idx, rotation and maxLines 0, position and
         * size NaN, strings "" except fontFamily, which falls back to a fixed family name, and
         * editable true.
         */
        public TextFrame2(JSONObject json) {
            this.index = json.optInt("idx");
            this.masterIndex = json.optInt("m_idx");
            this.x = (float) json.optDouble("x");
            this.y = (float) json.optDouble("y");
            this.width = (float) json.optDouble("width");
            this.height = (float) json.optDouble("height");
            this.fontFamily = json.optString("fontFamily", "Uhei00m");
            this.fontColor = json.optString("fontColor");
            // A layout that gives no fontColor leaves the colour to follow the page background.
            this.autoColor = this.fontColor.length() == 0;
            // Read with optInt, so a fractional size is truncated: 12.5 becomes 12, stored as the
            // float 12.0.
            this.fontSize = json.optInt("fontSize");
            this.leading = (float) json.optDouble("leading");
            this.rotation = json.optInt("rotation");
            this.editable = json.optBoolean("editable", true);
            this.name = json.optString("name");
            this.textName = json.optString("textName", "");
            this.resource = json.optString("resource");
            this.sync = json.optString("sync");
            // The JSON key is spelt "propertysLock"; a frame without it is unlocked.
            this.propertiesLock = json.optBoolean("propertysLock", false);
            this.maxLines = json.optInt("maxLines");
            // Without a limit in the JSON, the per-line limit is Integer.MAX_VALUE, which no line
            // reaches, while maxLines falls to 0.
            this.maxCharPerLine = json.optInt("maxCharPerLine", Integer.MAX_VALUE);
            try {
                // textMode and textAlign accept either a nested object, whose "default" entry is
                // used, or a plain value; absent, or any exception while reading, means "", which
                // toVerticalLayout treats as not vertical.
                if (json.optJSONObject("textMode") != null) {
                    this.textMode = json.optJSONObject("textMode").optString("default");
                } else {
                    this.textMode = json.optString("textMode");
                }
            } catch (Exception e) {
                this.textMode = "";
            }
            try {
                if (json.optJSONObject("textAlign") != null) {
                    this.textAlign = json.optJSONObject("textAlign").optString("default");
                } else {
                    this.textAlign = json.optString("textAlign");
                }
            } catch (Exception e) {
                this.textAlign = "";
            }

        }

        public String getFontColor() {
            return this.fontColor;
        }

        public String getFontFamily() {
            return this.fontFamily;
        }

        public float getFontSize() {
            return this.fontSize;
        }

        public float getHeight() {
            return this.height;
        }

        public int getIndex() {
            return this.index;
        }

        public float getLeading() {
            return this.leading;
        }

        public int getMasterIndex() {
            return this.masterIndex;
        }

        public int getMaxCharPerLine() {
            return this.maxCharPerLine;
        }

        public String getName() {
            return this.name;
        }

        /**
         * Returns the primitive autoboxed, so it is never null.
         */
        public Boolean getPropertiesLock() {
            return this.propertiesLock;
        }

        public String getResource() {
            return this.resource;
        }

        public String getSync() {
            return this.sync;
        }

        public String getTextAlign() {
            return this.textAlign;
        }

        public String getTextMode() {
            return this.textMode;
        }

        public String getTextName() {
            return this.textName;
        }

        public float getWidth() {
            return this.width;
        }

        public float getX() {
            return this.x;
        }

        public float getY() {
            return this.y;
        }

        public boolean isEditable() {
            return this.editable;
        }

        public void setFontColor(String fontColor) {
            this.fontColor = fontColor;
        }

        /**
         * True when the layout JSON gave this frame no fontColor; stays so after a colour is set.
         */
        public boolean isAutoColor() {
            return this.autoColor;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    public ArrayList<Integer> getThemeIds() {
        return themeIds;
    }

    /**
     * Replaces the whole list, dropping earlier ids; input that AppUtils.isNullOrNullString
     * accepts leaves it empty, and parsing and exceptions match the JSON constructor.
     */
    public void setThemeIds(String themeIdsString) {
        this.themeIds = new ArrayList<Integer>();
        if (!AppUtils.isNullOrNullString(themeIdsString)) {
            if (themeIdsString.contains(",")) {
                String[] themeIds = themeIdsString.split(",");
                for (String id : themeIds) {
                    int themeId = Integer.parseInt(id);
                    this.themeIds.add(themeId);
                }
            } else {
                int themeId = Integer.parseInt(themeIdsString);
                this.themeIds.add(themeId);
            }
        }
    }

    /**
     * Filled only by the printing constructor; 0 otherwise.
     */
    public float getOriginalBindingBottom() {
        return this.originalBindingBottom;
    }

    public float getOriginalBindingLeft() {
        return this.originalBindingLeft;
    }

    public float getOriginalBindingRight() {
        return this.originalBindingRight;
    }

    public float getOriginalBindingTop() {
        return this.originalBindingTop;
    }

    /**
     * The bleed and size setters take int and store it widened to float, so no fractional value
     * can be set through them.
     */
    public void setBleedBottom(int newBleedBottom) {
        this.bleedBottom = newBleedBottom;
    }

    public void setBleedLeft(int newBleedLeft) {
        this.bleedLeft = newBleedLeft;
    }

    public void setBleedRight(int newBleedRight) {
        this.bleedRight = newBleedRight;
    }

    public void setBleedTop(int newBleedTop) {
        this.bleedTop = newBleedTop;
    }

    public void setHeight(int newHeight) {
        this.height = newHeight;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setName(String newName) {
        this.name = newName;
    }

    public void setPageId(int newPageId) {
        this.pageId = newPageId;
    }

    public void setWidth(int newWidth) {
        this.width = newWidth;
    }

    public float getOriginalBleedBottom() {
        return this.originalBleedBottom;
    }

    public float getOriginalBleedLeft() {
        return this.originalBleedLeft;
    }

    public float getOriginalBleedRight() {
        return this.originalBleedRight;
    }

    public float getOriginalBleedTop() {
        return this.originalBleedTop;
    }

    public float getWidth() {
        return this.width;
    }

    /**
     * Moves every text frame, photo frame and sticker by dx and dy with no page-id exception;
     * thumbnails, size and margins stay as they are. Example: dx 4, dy -2 takes a frame at (10,
     * 10) to (14, 8).
     */
    public void translate(float dx, float dy, float dw, float dh) {
        for (TextFrame2 textFrame : this.textFrames) {
            textFrame.setX(textFrame.getX() + dx);
            textFrame.setY(textFrame.getY() + dy);
        }
        for (PhotoFrame2 photoFrame : this.photoFrames) {
            photoFrame.setX(photoFrame.getX() + dx);
            photoFrame.setY(photoFrame.getY() + dy);
        }
        for (Sticker sticker : this.stickers) {
            sticker.setX(sticker.getX() + dx);
            sticker.setY(sticker.getY() + dy);
        }
    }

    /**
     * 0 after the printing constructor, which moved the left/top binding into the frame positions.
     */
    public float getBindingBottom() {
        return this.bindingBottom;
    }

    public float getBindingLeft() {
        return this.bindingLeft;
    }

    public float getBindingRight() {
        return this.bindingRight;
    }

    public float getBindingTop() {
        return this.bindingTop;
    }

    /**
     * The bands the photo editor measures a frame against (ProductHelper's bleed and crop margins).
     * Frame positions are trim-relative; adding the offset gives the position on the page with its
     * bleed. The area runs from the left/top bleed's width to the trim's right/bottom edge, so a frame
     * reaching past the trim on the left or top overlaps the area's band there, and one past
     * areaX + areaWidth lies in the right/bottom bleed (space). The margins are the bands inside
     * the trim's right and bottom edges, as wide as the bleed there.
     */
    public float getOffsetX() {
        return this.bleedLeft;
    }

    /**
     * The getters from here to the bleed getters read plain page fields; after the printing
     * constructor the bleed-backed ones return 0 and getAreaX/getAreaY return the size with the
     * bleed added.
     */
    public float getOffsetY() {
        return this.bleedTop;
    }

    public float getAreaX() {
        return this.width;
    }

    public float getAreaY() {
        return this.height;
    }

    public float getAreaWidth() {
        return this.bleedLeft;
    }

    public float getAreaHeight() {
        return this.bleedTop;
    }

    public float getMarginX() {
        return this.bleedRight;
    }

    public float getMarginY() {
        return this.bleedBottom;
    }

    public float getSpaceX() {
        return this.bleedRight;
    }

    public float getSpaceY() {
        return this.bleedBottom;
    }

    public float getBleedBottom() {
        return this.bleedBottom;
    }

    public float getBleedLeft() {
        return this.bleedLeft;
    }

    public float getBleedRight() {
        return this.bleedRight;
    }

    public float getBleedTop() {
        return this.bleedTop;
    }

    public float getHeight() {
        return this.height;
    }

    public int getId() {
        return this.id;
    }

    public String getImage() {
        return this.image;
    }

    public String getImageId() {
        return this.imageId;
    }

    public int getMasterId() {
        return this.masterId;
    }

    public int getMirrorId() {
        return this.mirrorId;
    }

    public String getName() {
        return this.name;
    }

    public int getPageId() {
        return this.pageId;
    }

    public int getPairId() {
        return this.pairId;
    }

    /**
     * Linear search in JSON order: with repeated indices the first frame wins, and an unknown
     * index gives null.
     */
    public PhotoFrame2 findPhotoFrame(int index) {
        for (PhotoFrame2 frame : this.photoFrames) {
            if (frame.getIndex() == index) {
                return frame;
            }
        }

        return null;
    }

    public ArrayList<PhotoFrame2> getPhotoFrames() {
        return this.photoFrames;
    }

    public int getPhotosCount() {
        return this.photosCount;
    }

    public ArrayList<Sticker> getStickers() {
        return this.stickers;
    }

    public String getStyle() {
        return this.style;
    }

    /**
     * Same first-match search as findPhotoFrame, over this page's text frames.
     */
    public TextFrame2 findTextFrame(int index) {
        for (TextFrame2 frame : this.textFrames) {
            if (frame.getIndex() == index) {
                return frame;
            }
        }

        return null;
    }

    /**
     * Searches the given list instead of this page's and reads no page state; source must be
     * non-null, and an empty list gives null.
     */
    public TextFrame2 findTextFrameIn(int index, ArrayList<TextFrame2> source) {
        for (TextFrame2 frame : source) {
            if (frame.getIndex() == index) {
                return frame;
            }
        }

        return null;
    }

    public ArrayList<TextFrame2> getTextFrames() {
        return this.textFrames;
    }

}
