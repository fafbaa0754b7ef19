/*
 * Loads a product's girdle colour sets from its raw JSON resource, shows them in a grouped toolbar
 * and writes a chosen colour into the project's pages. loadGirdles parses the "girdle" array into
 * Girdle objects, each holding its own GirdleColor list. buildGirdleToolbar turns every Girdle
 * into a toolbar group and every colour into an item, marking the one whose id is selected.
 * applyGirdle writes the picked colour into four fixed layers and records its id, and findColor
 * maps a stored id back to its colour string.
 */
package app.editor.helper;

import android.content.Context;

import app.auth.StringResources;
import app.card.ProjectEditor;
import com.cyvetra.editor.TTEditorMainActivityV2;
import com.cyvetra.editor.templates.item.Layer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 束帶工具模板：資料模型、色彩查找、工具列建構
 */
public class GirdleTemplate {

    // ========== 資料模型 ==========

    public static class Girdle {
        public int idx = -1;
        public String name = "";
        public ArrayList<GirdleColor> colors = new ArrayList<>();

        public static class GirdleColor {
            public int id = -1;
            public String color = "";

            public GirdleColor() {
            }

            public GirdleColor(JSONObject json) {
                this();
                // A null entry, as optJSONObject returns for an element that is not an object,
                // keeps the defaults of id -1 and an empty colour.
                if (json == null) {
                    return;
                }

                this.id = json.optInt("id");
                this.color = json.optString("color");
            }
        }

        public Girdle() {
        }

        public Girdle(JSONObject json) {
            this();
            // Missing keys become 0 and an empty string through optInt and optString, replacing
            // the field defaults.
            this.idx = json.optInt("idx");
            this.name = json.optString("name");

            JSONArray colorsArr = json.optJSONArray("colors");
            if (colorsArr != null && colorsArr.length() > 0) {
                addColors(colorsArr);
            }
        }

        private void addColors(JSONArray jsonArr) {
            for (int i = 0; i < jsonArr.length(); i++) {
                GirdleColor girdleColor = new GirdleColor(jsonArr.optJSONObject(i));
                this.colors.add(girdleColor);
            }
        }
    }

    // ========== 色彩查找 ==========

    public static String findColor(String colorId, ArrayList<Girdle> girdles) {
        for (Girdle girdle : girdles) {
            for (Girdle.GirdleColor c : girdle.colors) {
                // colorId is parsed on every comparison, so a non-numeric id throws
                // NumberFormatException; groups are searched in order and the first matching
                // colour wins.
                if (c.id == Integer.valueOf(colorId)) {
                    return c.color;
                }
            }
        }
        // Fallback colour when no group holds the id, including when the list is empty.
        return "000000";
    }

    // ========== JSON 載入 ==========

    public static ArrayList<Girdle> loadGirdles(Context context, String productName) {
        ArrayList<Girdle> girdles = new ArrayList<>();

        try {
            // Same resource naming as the cloth loader: dashes become underscores and "_product"
            // is appended; a JSONException is logged and leaves the list empty or partly filled.
            JSONObject jo = new JSONObject(
                    ProjectEditor.readRawTextByName(context, productName.replaceAll("-", "_")+"_product"));

            JSONArray jaGirdles = jo.optJSONArray("girdle");
            if (jaGirdles != null && jaGirdles.length() > 0) {
                for (int i = 0; i < jaGirdles.length(); i++) {
                    Girdle girdle = new Girdle(jaGirdles.optJSONObject(i));
                    girdles.add(girdle);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return girdles;
    }

    // ========== 工具列建構 ==========

    public static TTEditorMainActivityV2.ToolState buildGirdleToolbar(
            Context context, int selectedId, ArrayList<Girdle> girdles) {

        TTEditorMainActivityV2.ToolState tState = new TTEditorMainActivityV2.ToolState();

        tState.title = context.getResources().getString(StringResources.com_tt_editor_expand_toolbar_title_girdle);

        tState.key = "girdle";

        for (int groupsIdx = 0; groupsIdx < girdles.size(); groupsIdx++) {
            TTEditorMainActivityV2.ToolState.ToolGroup tGroup = new TTEditorMainActivityV2.ToolState.ToolGroup();

            Girdle girdle = girdles.get(groupsIdx);
            String groupName = girdle.name;
            // Only the names "lively" and "elegant" get a localised title; any other name leaves
            // the group title unset.
            if (groupName.equals("lively")) {
                tGroup.title = context.getResources().getString(StringResources.com_tt_editor_girdle_title_lively);
            }
            else if (groupName.equals("elegant")){
                tGroup.title = context.getResources().getString(StringResources.com_tt_editor_girdle_title_elegant);
            }

            ArrayList<Girdle.GirdleColor> colors = girdle.colors;
            for (int colorsIdx = 0; colorsIdx < colors.size(); colorsIdx++) {
                TTEditorMainActivityV2.ToolState.ToolGroup.ToolItem tItem = new TTEditorMainActivityV2.ToolState.ToolGroup.ToolItem();

                // The selection is written for every matching colour across all groups, so the
                // last match wins; with no match the ToolState defaults remain.
                if (colors.get(colorsIdx).id == selectedId) {
                    tState.selectedGroup = groupsIdx;
                    tState.selectedItem = colorsIdx;
                }

                // Each item carries the raw colour string as its value.
                tItem.value = colors.get(colorsIdx).color;
                tGroup.items.add(tItem);
            }

            tState.groups.add(tGroup);
        }

        return tState;
    }

    public static TTEditorMainActivityV2.ToolbarItem createGirdleItem(
            ProjectEditor pe, int selectedEditIdx) {
        if (!isGirdlePosition(pe, selectedEditIdx)) return null;

        TTEditorMainActivityV2.ToolbarItem girdle = new TTEditorMainActivityV2.ToolbarItem();
        girdle.viewType = 1;
        girdle.key = "girdle";
        girdle.enabled = true;
        girdle.value = String.valueOf(pe.getGirdle());
        return girdle;
    }

    // 判斷是否為束帶頁面
    public static boolean isGirdlePosition(ProjectEditor pe, int selectedEditIdx) {
        // Two edit indexes per face; the first two and last two qualify, e.g. 8 faces give 0, 1,
        // 14 and 15.
        int totalEditIdx = pe.getFaceList().size() * 2;
        pe.countDrawablePages();
        return selectedEditIdx == 0 || selectedEditIdx == 1 || selectedEditIdx == (totalEditIdx - 2) || selectedEditIdx == (totalEditIdx - 1);
    }

    // ========== 束帶套用 ==========

    /**
     * 把 GirdleColor 套到對應的 4 個束帶 layer 上
     */
    public static void applyGirdle(ProjectEditor pe, Girdle.GirdleColor c) {
        // Page and layer indexes are fixed: layer 2 of edit page 0, layer 3 of edit page 1 and of
        // the second-to-last page, and layer 1 of the last page. The last two are counted from
        // getSortedPages(true), so 16 sorted pages give edit indexes 14 and 15. A page with too
        // few layers throws IndexOutOfBoundsException.
        Layer layer = pe.findPageByEditIdx(0).layers.get(2);
        Layer layer0 = pe.findPageByEditIdx(1).layers.get(3);
        Layer layer1 = pe.findPageByEditIdx(pe.getSortedPages(true).size() - 2).layers.get(3);
        Layer layer2 = pe.findPageByEditIdx(pe.getSortedPages(true).size() - 1).layers.get(1);

        // All four layers receive this same string, built by placing the colour between a fixed
        // prefix and suffix.
        String value = "$RECT_" + c.color + "_0_102_-1_45";
        layer.value = value;
        layer0.value = value;
        layer1.value = value;
        layer2.value = value;

        // 紀錄束帶顏色 id
        pe.setBunkoGirdle(c.id);
    }
}
