/*
 * Reads a product's cloth options from its raw JSON resource and turns them into editor toolbar
 * data. loadClothes parses the "cloth" array into ClothItem objects. buildClothToolbar maps that
 * list into a single-group ToolState, resolving each entry's icon through getClothIcon and marking
 * the entry whose id equals the selected id. createClothItem offers the cloth button only on the
 * edit indexes isClothPosition accepts, and its value is the project's current appearance.
 */
package app.editor.helper;

import android.content.Context;
import app.util.ResourceUtils;

import app.card.ProjectEditor;
import com.cyvetra.editor.TTEditorMainActivityV2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 布套工具模板：資料模型、JSON 載入、工具列建構
 */
public class ClothTemplate {

    // ========== 資料模型 ==========

    public static class ClothItem {

        /**
         * These defaults hold only for the no-argument constructor; the JSON constructor uses
         * optInt and optString, so a missing key gives 0 or an empty string instead.
         */
        public int id = -1;
        public String value = "";
        public int code = -1;

        public ClothItem() {
        }

        public ClothItem(JSONObject jo) {
            this();
            this.id = jo.optInt("id");
            this.value = jo.optString("value");
            this.code = jo.optInt("code");
        }
    }

    // ========== JSON 載入 ==========

    public static ArrayList<ClothItem> loadClothes(Context context, String productName) {
        ArrayList<ClothItem> cloths = new ArrayList<>();

        try {
            // The raw resource name swaps every dash for an underscore and appends "_product",
            // e.g. "mini-a" reads "mini_a_product"; a JSONException is logged and leaves the list
            // empty or partly filled.
            JSONObject jo = new JSONObject(
                    ProjectEditor.readRawTextByName(context, productName.replaceAll("-", "_")+"_product"));

            JSONArray jaCloths = jo.optJSONArray("cloth");
            if (jaCloths != null && jaCloths.length() > 0) {
                for (int i = 0; i < jaCloths.length(); i++) {
                    ClothItem cloth = new ClothItem(jaCloths.optJSONObject(i));
                    cloths.add(cloth);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cloths;
    }

    // ========== 工具列建構 ==========

    public static TTEditorMainActivityV2.ToolState buildClothToolbar(
            Context context, String selectedClothId,
            String productName, ArrayList<ClothItem> cloths) {

        TTEditorMainActivityV2.ToolState tState = new TTEditorMainActivityV2.ToolState();

        tState.title = "";

        tState.key = "cloth";

        tState.selectedGroup = 0;

        tState.groups = new ArrayList<>();
        TTEditorMainActivityV2.ToolState.ToolGroup tGroup = new TTEditorMainActivityV2.ToolState.ToolGroup();
        ArrayList<TTEditorMainActivityV2.ToolState.ToolGroup.ToolItem> tItems = new ArrayList<>();
        for (int clothsIdx = 0; clothsIdx < cloths.size(); clothsIdx++) {
            TTEditorMainActivityV2.ToolState.ToolGroup.ToolItem tItem = new TTEditorMainActivityV2.ToolState.ToolGroup.ToolItem();
            ClothItem cloth = cloths.get(clothsIdx);
            tItem.value = getClothIcon(context , String.valueOf(cloth.id) , productName , cloths);
            tItems.add(tItem);

            // Ids are compared as strings; with no match selectedItem keeps its ToolState default,
            // and with several matches the last one wins.
            if (String.valueOf(cloth.id).equals(selectedClothId)) {
                tState.selectedItem = clothsIdx;
            }

        }
        tGroup.items = tItems;
        tState.groups.add(tGroup);

        return tState;
    }

    /**
     * clothId must match an entry in cloths, since the found item's value is read directly; if
     * several entries match, the last one is used.
     */
    public static String getClothIcon(Context context, String clothId, String productName, ArrayList<ClothItem> cloths) {
        ClothItem ci = null;
        for (ClothItem cloth : cloths) {
            if (String.valueOf(cloth.id).equals(clothId)) {
                ci = cloth;
            }
        }
        // For example, product "mini-a" with value "red" looks up the drawable "mini_a_icon_red";
        // the numeric resource id is returned as a string.
        int resId = ResourceUtils.getResourceId(context, productName.replace("-", "_") + "_icon_" + ci.value);

        return String.valueOf(resId);
    }

    public static TTEditorMainActivityV2.ToolbarItem createClothItem(
            ProjectEditor pe, int selectedEditIdx) {
        if (!isClothPosition(pe, selectedEditIdx)) return null;

        TTEditorMainActivityV2.ToolbarItem cloth = new TTEditorMainActivityV2.ToolbarItem();
        cloth.viewType = 1;
        cloth.key = "cloth";
        cloth.enabled = true;
        cloth.value = String.valueOf(pe.getAppearance());
        return cloth;
    }

    public static boolean isClothPosition(ProjectEditor pe, int selectedEditIdx) {
        // Each face counts for two edit indexes, so with 8 faces the total is 16 and only indexes
        // 0 and 15 qualify.
        int totalEditIdx = pe.getFaceList().size() * 2;
        return selectedEditIdx == 0 || selectedEditIdx == (totalEditIdx - 1);
    }
}
