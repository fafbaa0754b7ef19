/*
 * Reads a product's raw JSON config to get theme choices and background colors, and turns them
 * into toolbar items and ThemeMenu data. loadThemes parses the "theme" array, and
 * loadBackgroundColors parses the "colors" of the first "background" entry. buildThemeSection and
 * buildBackgroundSection then list those choices and mark the one whose id matches the current
 * value. buildPageOption picks which toolbar item, if any, a page gets from its position among
 * drawn pages, as computed by getPageKind.
 */
package app.editor.helper;

import android.content.Context;
import android.content.res.Resources;
import app.util.ResourceUtils;

import app.card.ProjectEditor;

import com.cyvetra.editor.TTEditorMainActivityV2;
import com.cyvetra.editor.templates.item.Page;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeOptions {
    public static final String[] CALENDAR_TYPES = {"LUNAR_TW", "TW", "LUNAR_HK", "HK", "NONE"};

    // ====================================================
    //              Theme 資料結構
    // ====================================================
    public static class ColorItem {
        public int id = 0;
        public String color = "";

        public ColorItem() {

        }

        /**
         * optInt gives 0 and optString gives "" for missing keys, so absent fields keep the same
         * defaults the field initialisers set.
         */
        public ColorItem(JSONObject jsonItem) {
            this();
            this.id = jsonItem.optInt("id");
            this.color = jsonItem.optString("color");
        }
    }

    public static class ThemeItem {
        public String
                id,
                title,
                thumbnail,
                option,
                image;
        public String
                data1,
                data2,
                data3;

        public ThemeItem() {
            this.id = "";
            this.title = "";
            this.thumbnail = "";
            this.option = "";
            this.image = "";
            this.data1 = "";
            this.data2 = "";
            this.data3 = "";
        }

        /**
         * This constructor does not call this(), so data1 to data3 stay null when "data" is
         * missing, unlike the empty strings set by the no-argument constructor.
         */
        public ThemeItem(JSONObject jsonItem) {
            this.id = jsonItem.optString("id");
            this.title = jsonItem.optString("title");
            this.thumbnail = jsonItem.optString("thumbnail");
            this.option = jsonItem.optString("option");
            this.image = jsonItem.optString("image");
            JSONObject objData = jsonItem.optJSONObject("data");
            if (objData != null) {
                // The three data values come from the string keys "1", "2" and "3" of the nested
                // object.
                this.data1 = objData.optString("1");
                this.data2 = objData.optString("2");
                this.data3 = objData.optString("3");
            }
        }
    }

    // ====================================================
    //              Theme: 對外接口
    //                      buildThemeOption
    //                      buildThemeSection
    // ====================================================
    // build option
    public static TTEditorMainActivityV2.ToolbarItem buildThemeOption(ProjectEditor project) {
        TTEditorMainActivityV2.ToolbarItem ret = new TTEditorMainActivityV2.ToolbarItem();
        ret.viewType = 1;
        ret.type = "diary_theme";
        ret.enabled = true;
        // The + "" turns any theme value into text, so a null theme becomes the string "null".
        ret.value = project.getTheme() + "";

        return ret;
    }

    // 從 json config 取得 theme 的顯示在選單上的資訊 (邊框等的顯示圖片與點選後實際套用的選項資訊)
    public static ArrayList<ThemeItem> loadThemes(Context context, String productId) {
        ArrayList<ThemeItem> ret = new ArrayList<>();

        JSONObject jsonRoot = null;
        try {
            // The resource name replaces hyphens with underscores and adds "_product", so "ab-12"
            // reads "ab_12_product". Only JSONException is caught, and a config that is not valid
            // JSON yields an empty list.
            jsonRoot = new JSONObject(ProjectEditor.readRawTextByName(context, productId.replaceAll("-", "_") + "_product"));

            JSONArray objsTheme = jsonRoot.optJSONArray("theme");
            if (objsTheme != null && objsTheme.length() > 0) {
                for (int i = 0; i < objsTheme.length(); i++) {
                    JSONObject tmpJsonTheme = objsTheme.optJSONObject(i);
                    ThemeItem tmpTheme = new ThemeItem(tmpJsonTheme);
                    ret.add(tmpTheme);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    // build theme option menu
    public static TTEditorMainActivityV2.ThemeMenu buildThemeSection(Context context, String fileName, ArrayList<ThemeItem> themes) {
        // findTheme gives an empty ThemeItem when nothing matches, in which case the resource name
        // becomes just "com_tt_editor_".
        ThemeItem curTheme = findTheme(fileName, themes);
        TTEditorMainActivityV2.ThemeMenu ret = new TTEditorMainActivityV2.ThemeMenu();
        ret.id = "diary_theme";
        String themeTitle = "com_tt_editor_" + curTheme.title;
        try {
            // Resources.getString throws NotFoundException for an unknown id. It is caught here,
            // and ret.title is then left unset.
            ret.title = context.getResources().getString(ResourceUtils.getResourceId(context, themeTitle, "string"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        ret.groupIndex = 0;

        TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup group = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup();
        ArrayList<TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem> groupItems = new ArrayList<>();
        for(int i = 0; i < themes.size(); i++) {
            TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem item = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem();
            // value and option hold resource ids written as decimal strings, not the resource
            // names from the config.
            item.value = ResourceUtils.getResourceId(context, themes.get(i).thumbnail) + "";
            item.option = ResourceUtils.getResourceId(context, themes.get(i).option) + "";
            groupItems.add(item);
            // The selection is matched on the theme id from the config, not on the resource ids.
            if (themes.get(i).id.equals(fileName)) {
                ret.itemIndex = i;
            }
        }
        group.items = groupItems;
        ret.groups.add(group);

        return ret;
    }

    // 從傳入的 filename 對應的 ThemeItem (buildThemeSection 中使用)
    public static ThemeItem findTheme(String fileName, ArrayList<ThemeItem> themes) {
        // Returns a fresh empty ThemeItem rather than null when nothing matches; the first match
        // wins.
        ThemeItem ret = new ThemeItem();
        for (ThemeItem t : themes) {
            if (t.id.equals(fileName)) {
                ret = t;
                break;
            }
        }

        return ret;
    }

    // 依頁面位置取得對應的選項: 倒數第 2~4 頁為 theme，最後一頁為 background，其他頁沒有
    public static TTEditorMainActivityV2.ToolbarItem buildPageOption(ProjectEditor project, int pageIndex) {
        // Kind 10 and any unknown kind give null, 11 gives the theme item, and 12 gives the
        // background item.
        int pageKind = getPageKind(project, pageIndex);
        if (pageKind == 10) {
            return null;
        }
        if (pageKind == 11) {
            return buildThemeOption(project);
        }
        if (pageKind == 12) {
            return buildBackgroundOption(project);
        }
        return null;
    }

    // 移除不繪製的頁面後判斷位置: 10 = 一般頁, 11 = 倒數第 2~4 頁, 12 = 最後一頁
    public static int getPageKind(ProjectEditor project, int pageIndex) {
        // Pages with draw false are dropped from the list returned by getPages. Walking backwards
        // keeps removals from shifting indices still to visit. pageIndex is then compared with the
        // count of drawn pages only.
        ArrayList<Page> pages = project.getPages();
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (!pages.get(i).draw) {
                pages.remove(i);
            }
        }
        int size = pages.size();
        // With 10 drawn pages, index 9 gives 12, indices 6 to 8 give 11, and the rest give 10.
        // With 3 drawn pages, index 0 equals size - 3 and gives 11, and index 2 gives 12.
        if (pageIndex != size - 2 && pageIndex != size - 3 && pageIndex != size - 4) {
            if (pageIndex == size - 1) {
                return 12;
            }
            return 10;
        }
        return 11;
    }

    // ====================================================
    //              Background color: 對外接口
    //                      buildBackgroundOption
    //                      buildBackgroundSection
    //
    //              使用 product config 裡 background 的 colors 來當可以選擇的背景色
    // ====================================================
    // build option
    public static TTEditorMainActivityV2.ToolbarItem buildBackgroundOption(ProjectEditor project) {
        TTEditorMainActivityV2.ToolbarItem ret = new TTEditorMainActivityV2.ToolbarItem();
        ret.viewType = 1;
        ret.type = "diary_background";
        ret.enabled = true;
        // The background page is found by edit index faceList size + 1; that lookup must return a
        // page. Its backgroundColor becomes the item value as text.
        ret.value = project.findPageByEditIdx(project.getFaceList().size() + 1).backgroundColor + "";

        return ret;
    }

    // 依 id 取得背景色，找不到時回傳 "000000"
    public static String findBackgroundColor(String backgroundId, ArrayList<ColorItem> colors) {
        // Ids are compared as strings, and the first match wins; "000000" has no "#" prefix.
        for (ColorItem c : colors) {
            if (String.valueOf(c.id).equals(backgroundId)) {
                return c.color;
            }
        }
        return "000000";
    }

    // 從 product config 取得 backgroundColor 資訊 (彩色圓點) 並轉成 ArrayList
    public static ArrayList<ColorItem> loadBackgroundColors(Context context, String productId) {
        ArrayList<ColorItem> ret = new ArrayList<>();

        JSONObject jsonRoot = null;
        try {
            jsonRoot = new JSONObject(ProjectEditor.readRawTextByName(context, productId.replaceAll("-", "_") + "_product"));

            JSONArray objData = jsonRoot.optJSONArray("background");
            // Only the first background entry's colors are read. A missing level gives null, and
            // the list stays empty.
            JSONObject objFirst = objData != null ? objData.optJSONObject(0) : null;
            JSONArray objsColor = objFirst != null ? objFirst.optJSONArray("colors") : null;

            if (objsColor != null && objsColor.length() > 0) {
                for (int i = 0; i < objsColor.length(); i++) {
                    JSONObject tmpJsonColor = objsColor.optJSONObject(i);
                    ColorItem tmpColor = new ColorItem(tmpJsonColor);
                    ret.add(tmpColor);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    // build color option menu
    public static TTEditorMainActivityV2.ThemeMenu buildBackgroundSection(Context context, String backgroundId, ArrayList<ColorItem> colors) {
        TTEditorMainActivityV2.ThemeMenu ret = new TTEditorMainActivityV2.ThemeMenu();
        ret.id = "diary_background";
        ret.groupIndex = 0;

        TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup group = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup();
        ArrayList<TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem> groupItems = new ArrayList<>();
        for(int i = 0; i < colors.size(); i++) {
            TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem item = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem();
            // The item value is the raw color string from the config, and itemIndex is the
            // position of the color whose id matches backgroundId.
            item.value = colors.get(i).color;
            groupItems.add(item);
            if (String.valueOf(colors.get(i).id).equals(backgroundId)) {
                ret.itemIndex = i;
            }
        }
        group.items = groupItems;
        ret.groups.add(group);

        return ret;
    }
}
