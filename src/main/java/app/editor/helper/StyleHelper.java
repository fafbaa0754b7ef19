package app.editor.helper;

import android.content.Context;

import com.cyvetra.editor.TTEditorMainActivityV2.ToolbarItem;
import com.cyvetra.editor.TTEditorMainActivityV2.ToolState;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.TextFrame;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sticker.Page2;
import app.card.ProjectEditor;
import app.util.ResourceUtils;

/**
 * Helper class to handle flipbook style operations such as loading styles,
 * finding styles by ID, building tool state and applying a style.
 */
public class StyleHelper {

    /** Represents a style item from the product JSON. */
    public static class StyleItem {
        public String id;
        public String icon;
        public String fontColor;
        public String background;
        public boolean enable;

        public StyleItem() {
            this.id = "";
            this.icon = "";
            this.fontColor = "";
            this.background = "";
            this.enable = true;
        }

        /**
         * Missing keys read as empty strings, and a missing "enable" reads as false, so such a
         * style is dropped by loadStyles. The JSON object must not be null.
         */
        public StyleItem(JSONObject json) {
            this();
            this.id = json.optString("id");
            this.icon = json.optString("icon");
            this.fontColor = json.optString("fontColor");
            this.background = json.optString("background");
            this.enable = json.optBoolean("enable");
        }
    }

    /**
     * Loads the list of enabled styles for the given product.
     *
     * @param context Android context
     * @param product Product name
     * @return List of enabled StyleItem
     */
    public static ArrayList<StyleItem> loadStyles(Context context, String product) {
        ArrayList<StyleItem> result = new ArrayList<>();
        try {
            // The raw resource name is the product name with hyphens turned to underscores, e.g.
            // "framed-prints-15s" gives "framed_prints_15s_product".
            String json = ProjectEditor.readRawTextByName(
                    context, product.replaceAll("-", "_") + "_product");
            // Malformed JSON lands in the catch below and yields an empty list.
            JSONObject obj = new JSONObject(json);
            JSONArray arr = obj.optJSONArray("style");

            if (arr != null && arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    StyleItem item = new StyleItem(arr.optJSONObject(i));
                    if (item.enable) {
                        result.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Finds a StyleItem by its id.
     */
    public static StyleItem findStyle(ArrayList<StyleItem> items, String id) {
        // The first match wins, and an unknown id returns null.
        for (StyleItem item : items) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Builds one group with one icon per style, in list order, so selectedIndex points into items.
     * With duplicate ids the last match is selected. With no match, selectedIndex keeps the value
     * ToolState gives it.
     */
    public static ToolState buildFlipbookStyleToolbar(Context ctx, String currentStyleId, ArrayList<StyleItem> items) {
        ToolState state = new ToolState();
        state.title = "";
        state.type = "flipbook_style";
        state.mode = 0;
        state.groups = new ArrayList<>();
        ToolState.ToolGroup group = new ToolState.ToolGroup();
        ArrayList<ToolState.ToolGroup.ToolItem> groupData = new ArrayList<>();
        for(int i = 0; i < items.size(); ++i) {
            ToolState.ToolGroup.ToolItem toolItem = new ToolState.ToolGroup.ToolItem();
            final int resourceId = ResourceUtils.getResourceId(ctx, items.get(i).icon);

            toolItem.value = String.valueOf(resourceId);
            groupData.add(toolItem);
            if (items.get(i).id.equals(currentStyleId)) {
                state.selectedIndex = i;
            }
        }
        group.items = groupData;
        state.groups.add(group);

        return state;
    }

    public static ToolbarItem buildFlipbookStyleItem(Context ctx, ArrayList<StyleItem> items, String currentStyleId) {
        ToolbarItem entry = new ToolbarItem();
        entry.viewType = 1;
        entry.type = "flipbook_style";
        entry.enabled = true;
        // If the current id matches no style, value is left unset.
        StyleItem style = findStyle(items, currentStyleId);
        if (style != null) {
            final int resourceId = ResourceUtils.getResourceId(ctx, style.icon);
            entry.value = String.valueOf(resourceId);
        }
        return entry;
    }

    /**
     * Builds a ToolState for the multiple page layout menu, one item per layout id,
     * with nothing selected.
     */
    public static ToolState buildMultiplePageLayoutToolbar(ArrayList<Page2> layouts) {
        ToolState state = new ToolState();
        state.title = "";
        state.type = "multiple_page_layout";
        state.mode = 0;
        state.selectedIndex = -1;
        state.groups = new ArrayList<>();
        ToolState.ToolGroup group = new ToolState.ToolGroup();
        ArrayList<ToolState.ToolGroup.ToolItem> groupData = new ArrayList<>();
        for (int i = 0; i < layouts.size(); ++i) {
            ToolState.ToolGroup.ToolItem toolItem = new ToolState.ToolGroup.ToolItem();
            toolItem.value = String.valueOf(layouts.get(i).getId());
            groupData.add(toolItem);
        }
        group.items = groupData;
        state.groups.add(group);

        return state;
    }

    /**
     * Applies a style to the project editor: sets the style ID
     * and updates the font color of all applicable page text frames.
     *
     * @param editor The ProjectEditor instance
     * @param style  The selected style to apply
     */
    public static void applyStyle(app.card.ProjectEditor editor, StyleItem style) {
        // The style id is recorded even when no page gets a color change. Cover pages and pages
        // with applyStyle off keep their text colors.
        editor.setStyle(style.id);

        for (Page p : editor.getPages()) {
            if (!p.applyStyle || p.type.equals("cover")) {
                continue;
            }
            for (TextFrame text : p.texts) {
                text.setFontColor(style.fontColor);
            }
        }
    }
}
