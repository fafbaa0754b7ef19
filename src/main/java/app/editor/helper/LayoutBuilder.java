/*
 * Builds the data behind the editor's menus: ThemeMenu objects holding groups of items, where each
 * item value is a page id, an image path or a template image. groupIndex and itemIndex mark the
 * current selection. buildLayoutSection delegates to buildGroupedLayout, which sorts pages into
 * style groups from a map supplied by the caller. buildLayoutV2Section lists the templates of the
 * project's themes. buildTemplateSection and buildThemeLayoutSection each produce one flat group.
 * Image paths come from CacheFiles.buildImagePath and ToolbarItems, so the images must be cached
 * under the same keys. Two standalone helpers make a colored circle icon and map a canvas option
 * id to a background drawable.
 */
package app.editor.helper;

import android.content.Context;
import app.util.ResourceUtils;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import app.auth.DrawableIds;
import app.auth.StringResources;
import app.card.ProjectEditor;
import app.render.BitmapRenderer;
import app.sticker.Page2;
import app.sticker.StyleInfo;
import app.util2.AppUtils;
import app.util2.BitmapUtils;

import com.google.android.gms.common.util.ArrayUtils;
import com.cyvetra.editor.EditorSdk;
import com.cyvetra.editor.TTEditorMainActivityV2;
import com.cyvetra.editor.modal.Theme;
import com.cyvetra.editor.modal.Theme_Template;
import com.cyvetra.editor.templates.item.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class LayoutBuilder {
    // ====================================================
    //              Background: 對外接口
    //                      createColorBitmap
    // ====================================================
    /**
     * 製作背景顏色彩色圓點圖示
     *
     * @param context
     * @param color
     */
    public static Bitmap createColorBitmap(Context context, String color) {
        // 45dp is converted to pixels, and equal width and height give a circle. Color.parseColor
        // accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on other input, so
        // the "#" must be part of color.
        int size = AppUtils.dpToPx(context, 45);
        return BitmapUtils.createCircle(size, size, Color.parseColor(color));
    }

    // 依 option id 取得畫布選項的背景圖
    public static BitmapRenderer.RenderOptions resolveCanvasOption(Context context, String productId, String option) {

        // A RenderOptions is always returned; its background stays unset when no id matches.
        BitmapRenderer.RenderOptions ret = new BitmapRenderer.RenderOptions();

        if(ProductHelper.isCanvasProduct(productId)) {
            // Integer.valueOf throws NumberFormatException when option is not numeric, which
            // matters only for canvas products. Several ids share one drawable, and unlisted ids
            // fall to default with no background.
            switch (Integer.valueOf(option)) {
                case 6280: ret.background = ContextCompat.getDrawable(context, DrawableIds.option_canvas_sr_full_h);break;
                case 6281: ret.background = ContextCompat.getDrawable(context, DrawableIds.option_canvas_sr_full_v);break;
                case 6282: ret.background = ContextCompat.getDrawable(context, DrawableIds.option_canvas_sr_half_h);break;
                case 6283: ret.background = ContextCompat.getDrawable(context, DrawableIds.option_canvas_sr_half_v);break;
                case 6284:
                case 6286:
                case 6288:
                case 6290: ret.background = ContextCompat.getDrawable(context, DrawableIds.option_canvas_sr_full);break;
                case 6285:
                case 6287:
                case 6289:
                case 6291: ret.background = ContextCompat.getDrawable(context, DrawableIds.option_canvas_sr_half);break;

                case 6366: // 第一種 單張
                case 6368:
                case 6370: ret.background = ContextCompat.getDrawable(context, DrawableIds.option_canvas_sr_none1);break;
                case 6367: // 第二種 橫式
                case 6369:
                case 6371: ret.background = ContextCompat.getDrawable(context, DrawableIds.option_canvas_sr_none2);break;
                // 第三種 直式
                case 6380:
                case 6384:
                case 6388: ret.background = ContextCompat.getDrawable(context, DrawableIds.option_canvas_sr_full_v);break;
                case 6382:
                case 6386:
                case 6390: ret.background = ContextCompat.getDrawable(context, DrawableIds.option_canvas_sr_half_v);break;
                case 6381:
                case 6385:
                case 6389: ret.background = ContextCompat.getDrawable(context, DrawableIds.option_canvas_sr_full_h);break;
                case 6383:
                case 6387:
                case 6391: ret.background = ContextCompat.getDrawable(context, DrawableIds.option_canvas_sr_half_h);break;
                default: break;
            }
        } else {
            // Other products look up a drawable named "option_" + option, so option "12" looks for
            // "option_12". An id of 0 is treated as not found and leaves the background unset.
            int resourceId = ResourceUtils.getResourceId(context, "option_" + option);
            if (resourceId != 0) {
                ret.background = context.getResources().getDrawable(resourceId);
            }
        }
        return ret;
    }

    // ====================================================
    //              Layout: 對外接口
    //                      buildLayoutSection
    //                      buildTemplateSection
    //                      buildThemeLayoutSection
    //                      buildLayoutV2Section
    // ====================================================
    // 傳入 pages 去製作依 style 分類的選單
    public static TTEditorMainActivityV2.ThemeMenu buildLayoutSection(Context context, ArrayList<Page2> pages, String curPageId, HashMap<String, StyleInfo> temporaryStyleMap) {
        // Always passes isLayoutMode true, which only affects the ungrouped branch taken when the
        // style map is empty.
        return buildGroupedLayout(context, pages, curPageId, temporaryStyleMap, true);
    }

    /**
     * Mutates temporaryStyleMap: it may add an "others" entry, and it refills every
     * StyleInfo.pages, so after the call the map holds the grouping from this call only.
     */
    public static TTEditorMainActivityV2.ThemeMenu buildGroupedLayout(Context context, ArrayList<Page2> pages, String curPageId, HashMap<String, StyleInfo> temporaryStyleMap,
                                                                      boolean isLayoutMode) {

        TTEditorMainActivityV2.ThemeMenu ret = new TTEditorMainActivityV2.ThemeMenu();
        ret.title = "";
        ret.id = "layout";
        ret.groups = new ArrayList<>();

        // With an empty map, every page goes into one untitled group instead of style groups.
        if (temporaryStyleMap.size() > 0) {
            if (!temporaryStyleMap.containsKey("others")) {
                // The new "others" entry gets an order equal to the map size at that moment, for
                // example 3 when three styles exist.
                StyleInfo newStyleInfo = new StyleInfo(
                        temporaryStyleMap.size(),
                        "others",
                        context.getString(StringResources.com_tt_editor_bottom_toolbar_layout_others)
                );
                temporaryStyleMap.put("others", newStyleInfo);
            }

            for (Map.Entry<String, StyleInfo> entry : temporaryStyleMap.entrySet()) {
                // Clearing before the refill stops pages from piling up across repeated calls.
                temporaryStyleMap.get(entry.getKey()).pages.clear();
            }
            // Stays "others" unless the current page is found with a style that exists in the map.
            // This is the same fallback rule used for placing pages below.
            String selectedGroup = "others";
            for(Page2 currentPage : pages) {
                String currentPageStyle = currentPage.getStyle();
                if (String.valueOf(currentPage.getId()).equals(curPageId)) {
                    selectedGroup = AppUtils.isNullOrNullString(currentPageStyle) || !temporaryStyleMap.containsKey(currentPageStyle) ? "others" : currentPageStyle;
                }

                // Pages whose style is empty or not in the map land in "others".
                if (AppUtils.isNullOrNullString(currentPageStyle)) {
                    temporaryStyleMap.get("others").pages.add(currentPage);
                } else {
                    if (temporaryStyleMap.containsKey(currentPageStyle)) {
                        temporaryStyleMap.get(currentPage.getStyle()).pages.add(currentPage);
                    } else {
                        temporaryStyleMap.get("others").pages.add(currentPage);
                    }
                }
            }

            // HashMap iteration order is unspecified, so the groups are sorted afterwards. Styles
            // left with no pages produce no group.
            for (Map.Entry<String, StyleInfo> entry : temporaryStyleMap.entrySet()) {
                StyleInfo item = entry.getValue();
                if (item != null && item.pages.size() > 0) {
                    TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup group = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup();
                    ArrayList<TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem> groupItems = new ArrayList<>();
                    for (int i = 0; i < item.pages.size(); i++) {
                        TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem groupItem = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem();
                        groupItem.value = String.valueOf(item.pages.get(i).getId());
                        groupItems.add(groupItem);

                        if (String.valueOf(item.pages.get(i).getId()).equals(curPageId)) {
                            // itemIndex is the page's position inside its own group, not in pages.
                            // If ids repeat, the last match seen wins.
                            ret.itemIndex = i;
                        }
                    }
                    group.sortOrder = item.order;
                    group.title = item.label;
                    group.items = groupItems;
                    ret.groups.add(group);
                }
            }

            Collections.sort(ret.groups, new Comparator<TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup>() {
                @Override
                public int compare(TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup o1, TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup o2) {
                    // Ascending by sortOrder, so after sorting the list position is what
                    // groupIndex refers to.
                    return o1.sortOrder - o2.sortOrder;
                }
            });

            // groupIndex is found by matching titles against the label of the selected style; if
            // two styles share a label, the later index wins. If curPageId matches no page and
            // "others" ended up empty, no title matches and groupIndex keeps its default.
            for (int i = 0; i < ret.groups.size(); i++) {
                TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup g = ret.groups.get(i);
                String curTitle = temporaryStyleMap.get(selectedGroup).label;
                if (g.title.equals(curTitle)) {
                    ret.groupIndex = i;
                }
            }
        } else {
            // Flat branch: one group, with itemIndex as the position in pages.
            ret.groupIndex = 0;

            TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup group = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup();
            ArrayList<TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem> groupItems = new ArrayList<>();
            for (int i = 0; i < pages.size(); i++) {
                TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem item = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem();

                item.value = String.valueOf(pages.get(i).getId());
                groupItems.add(item);

                if (String.valueOf(pages.get(i).getId()).equals(curPageId)) {
                    ret.itemIndex = i;
                }
            }
            if (!isLayoutMode) {
                // With isLayoutMode false, itemIndex is forced to -1 whether or not a page
                // matched.
                ret.itemIndex = -1;
            }
            group.items = groupItems;
            ret.groups.add(group);
        }

        return ret;
    }

    // layout v2 選單實作
    public static TTEditorMainActivityV2.ThemeMenu buildLayoutV2Section(Context context, ProjectEditor project, Page currentPage) {
        TTEditorMainActivityV2.ThemeMenu ret = new TTEditorMainActivityV2.ThemeMenu();
        ret.id = "layout_v2";
        ret.groups = new ArrayList<>();

        // Exclusive-theme products show only the project's current theme as one group. Other
        // products get one group per theme.
        if (EditorSdk.getInstance().getDataSource().isThemeExclusive(project.getProduct())) {
            ret.groupIndex = 0;

            TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup group = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup();

            // project.getTheme() must be a numeric string, since parseInt throws otherwise, and
            // must resolve to a theme so that t.templates can be read.
            Theme t = project.findThemeById(Integer.parseInt(project.getTheme()));
            ArrayList<TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem> groupItems = new ArrayList<>();
            for (int i = 0; i < t.templates.size(); i++) {
                TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem groupItem = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem();
                Theme_Template tmpTemplate = t.templates.get(i);
                // The template id is parsed to an int key into the layouts map, where a layout for
                // it must exist.
                Page2 templateLayout = project.getLayoutsMap().get(Integer.parseInt(tmpTemplate.id));
                // Layouts whose id appears in PrintLayouts.iconIds are left out, so item positions
                // can differ from template positions. That is why itemIndex uses groupItems.size()
                // - 1: for templates [A, icon, B] with B current, itemIndex is 1.
                if (!ArrayUtils.contains(PrintLayouts.iconIds, templateLayout.getId())) {
                    groupItem.value = ToolbarItems.getTemplateImagePath(context, templateLayout);
                    groupItems.add(groupItem);

                    if (String.valueOf(templateLayout.getId()).equals(currentPage.getTemplateId())) {
                        ret.itemIndex = groupItems.size() - 1;
                    }

                }
            }
            group.items = groupItems;
            ret.groups.add(group);

        } else {
            ArrayList<Theme> themes = project.getThemes();
            for (int i = 0; i < themes.size(); i++) {
                Theme t = themes.get(i);
                TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup group = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup();

                group.title = t.title;
                // Templates are filtered the same way as in the exclusive branch. The group is
                // added even when no template survives, so a group's position always equals the
                // theme index i.
                for (int j = 0; j < t.templates.size(); j++) {
                    TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem groupItem = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem();
                    Theme_Template tmpTemplate = t.templates.get(j);
                    Page2 templateLayout = project.getLayoutsMap().get(Integer.parseInt(tmpTemplate.id));
                    if (!ArrayUtils.contains(PrintLayouts.iconIds, templateLayout.getId())) {
                        groupItem.value = ToolbarItems.getTemplateImagePath(context, templateLayout);
                        group.items.add(groupItem);

                        if (String.valueOf(templateLayout.getId()).equals(currentPage.getTemplateId())) {
                            ret.itemIndex = i;
                        }

                        // For a match, groupIndex becomes the theme index and itemIndex the
                        // item's position in the group list. This overrides the itemIndex set just above.
                        if (String.valueOf(templateLayout.getId()).equals(currentPage.getTemplateId())) {
                            ret.groupIndex = i;
                            ret.itemIndex = group.items.size() - 1;
                        }
                    }
                }

                ret.groups.add(group);
            }
        }

        return ret;
    }

    /**
     * One group with every page, in order. Each value is resolved from the page id by
     * ToolbarItems.findTemplateImagePath, and itemIndex is the matching page's position.
     */
    public static TTEditorMainActivityV2.ThemeMenu buildTemplateSection(Context context, String currentPageId, ArrayList<Page2> pages) {
        TTEditorMainActivityV2.ThemeMenu ret = new TTEditorMainActivityV2.ThemeMenu();
        ret.title = "";
        ret.id = "template";
        ret.groupIndex = 0;

        ret.groups = new ArrayList<>();

        TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup group = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup();
        ArrayList<TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem> groupItems = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem item = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem();
            Page2 tmpPage = pages.get(i);
            item.value = ToolbarItems.findTemplateImagePath(context, String.valueOf(tmpPage.getId()), pages);
            groupItems.add(item);

            if (String.valueOf(tmpPage.getId()).equals(currentPageId)) {
                ret.itemIndex = i;
            }
        }
        group.items = groupItems;
        ret.groups.add(group);

        return ret;
    }

    /**
     * One group with one item per theme, showing the theme title. itemIndex is the position of the
     * theme whose id, as a string, equals themeId.
     */
    public static TTEditorMainActivityV2.ThemeMenu buildThemeLayoutSection(Context context, String themeId, ArrayList<Theme> themes) {
        TTEditorMainActivityV2.ThemeMenu ret = new TTEditorMainActivityV2.ThemeMenu();
        ret.title = "";
        ret.id = "theme";
        ret.groupIndex = 0;

        ret.groups = new ArrayList<>();

        TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup group = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup();
        ArrayList<TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem> groupItems = new ArrayList<>();
        for (int i = 0; i < themes.size(); i++) {
            TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem item = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem();
            Theme theme = themes.get(i);
            item.title = theme.title;
            // The cache key joins image and imageId by string concatenation, so image "a" with
            // imageId 7 hashes the key "a7". The same key must have been used when the image was
            // cached.
            item.value = CacheFiles.buildImagePath(context, "theme", theme.image + theme.imageId);
            groupItems.add(item);

            if (String.valueOf(theme.id).equals(themeId)) {
                ret.itemIndex = i;
            }
        }
        group.items = groupItems;
        ret.groups.add(group);

        return ret;
    }
}
