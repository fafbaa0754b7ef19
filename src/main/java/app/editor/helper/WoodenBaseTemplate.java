/*
 * Provides the wooden-base page style picker. loadPageStyles reads the project's "pagestyle"
 * appearance array into id and path pairs. buildWoodenToolbar lists their paths in one group and
 * marks the selected id. createWoodenItem offers the button only at edit index 16, showing the
 * path of the current page style found through getPagePath.
 */
package app.editor.helper;

import android.content.Context;

import app.card.ProjectEditor;
import com.cyvetra.editor.TTEditorMainActivityV2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 木箱工具模板：資料模型、JSON 載入、工具列建構
 */
public class WoodenBaseTemplate {

    public final static String[] regions = {"TW", "HK", "NONE"};

    // ========== 資料模型 ==========

    public static class PageStyle {

        public String id = "";
        public String path = "";
    }

    // ========== JSON 載入 ==========

    public static ArrayList<PageStyle> loadPageStyles(Context context, ProjectEditor pe) {
        ArrayList<PageStyle> pageStyles = new ArrayList<>();

        JSONArray pageStyle = pe.getAppearances("pagestyle");
        if (pageStyle != null && pageStyle.length() > 0) {
            for (int i = 0; i < pageStyle.length(); i++) {
                JSONObject jo = pageStyle.optJSONObject(i);
                PageStyle ps = new PageStyle();
                // Missing keys become empty strings through optString.
                ps.id = jo.optString("id");
                ps.path = jo.optString("path");
                pageStyles.add(ps);
            }
        }

        return pageStyles;
    }

    // ========== 工具列建構 ==========

    public static TTEditorMainActivityV2.ToolState buildWoodenToolbar(
            Context context, String selectedPageId, String productName, ArrayList<PageStyle> pageStyles) {

        TTEditorMainActivityV2.ToolState tState = new TTEditorMainActivityV2.ToolState();

        tState.title = "";

        tState.key = "wooden_base";

        tState.selectedGroup = 0;

        tState.groups = new ArrayList<>();
        TTEditorMainActivityV2.ToolState.ToolGroup tGroup = new TTEditorMainActivityV2.ToolState.ToolGroup();
        ArrayList<TTEditorMainActivityV2.ToolState.ToolGroup.ToolItem> tItems = new ArrayList<>();
        for (int pagesIdx = 0; pagesIdx < pageStyles.size(); pagesIdx++) {
            TTEditorMainActivityV2.ToolState.ToolGroup.ToolItem tItem = new TTEditorMainActivityV2.ToolState.ToolGroup.ToolItem();
            PageStyle ps = pageStyles.get(pagesIdx);
            String path = ps.path;
            // The item displays the style's path, while selection is matched on its id.
            tItem.value = path;
            tItems.add(tItem);

            // If no id matches, selectedItem keeps its default; with several matches the last one
            // wins.
            if (ps.id.equals(selectedPageId)) {
                tState.selectedItem = pagesIdx;
            }

        }
        tGroup.items = tItems;
        tState.groups.add(tGroup);

        return tState;
    }

    /**
     * 取得木箱圖案對應的 path
     */
    public static String getPagePath(ProjectEditor pe, String pageStyleId) {
        JSONObject jo = pe.findAppearance("pagestyle", pageStyleId);
        // Returns null when the style id is not found, so the button value can be null.
        return jo != null ? jo.optString("path") : null;
    }

    public static TTEditorMainActivityV2.ToolbarItem createWoodenItem(
            ProjectEditor pe, int selectedEditIdx) {
        // Only this edit index gets the button; every other index returns null.
        if (selectedEditIdx == 16) {
            TTEditorMainActivityV2.ToolbarItem bg = new TTEditorMainActivityV2.ToolbarItem();
            bg.viewType = 1;
            bg.key = "wooden_base";
            bg.enabled = true;
            bg.value = getPagePath(pe, pe.getAppearancePageStyle());
            return bg;
        }
        return null;
    }
}
