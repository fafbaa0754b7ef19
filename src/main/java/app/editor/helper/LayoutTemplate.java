/*
 * Builds the layout picker toolbar, the layout button and the bottom main toolbar. getLayoutType
 * sorts each layout id into one of three bleed types. That type then picks a localised label for
 * the picker items and an icon for the layout button. buildBottomToolbar assembles photo, text, a
 * spacer and the layout button in that order; it enables text only when edit page 0 has an
 * editable frame and takes the layout id from the first page.
 */
package app.editor.helper;

import android.content.Context;

import app.auth.DrawableRes;
import app.auth.StringResources;
import app.card.ProjectEditor;
import app.editor.page.TextFrameLocator;
import app.sticker.Page2;
import com.cyvetra.editor.TTEditorMainActivityV2;

import java.util.ArrayList;

/**
 * 出血區域工具模板：佈局類型判斷、排版建構
 */
public class LayoutTemplate {

    // ========== 佈局類型 ==========
    // 100：延伸、101：半延伸、102：不延伸
    private static int getLayoutType(String id) {
        // A non-numeric id throws NumberFormatException; any number not listed below falls through
        // to 102.
        int layoutId = Integer.valueOf(id);
        switch (layoutId) {
            case 6280:
            case 6281:
            case 6284:
            case 6286:
            case 6288:
            case 6290:
                return 100;

            case 6282:
            case 6283:
            case 6285:
            case 6287:
            case 6289:
            case 6291:
                return 101;

            case 6380:
            case 6381:
            case 6384:
            case 6385:
            case 6388:
            case 6389:
                return 100;

            case 6382:
            case 6383:
            case 6386:
            case 6387:
            case 6390:
            case 6391:
                return 101;

            default:
                return 102;
        }
    }

    private static String getCanvasStyleIcon(String id) {
        int typeId = getLayoutType(id);
        // The drawable id is returned as a string; getLayoutType returns only 100, 101 or 102, so
        // one of the three icons is always chosen.
        return String.valueOf(typeId == 100 ?
                DrawableRes.ic_canvas_style_image_extension : typeId == 101 ?
                DrawableRes.ic_canvas_style_half_extension : typeId == 102 ?
                DrawableRes.ic_canvas_style_no_extension : 0);
    }

    // ========== 画布出血 ==========

    private static String getLayoutTypeName(Context context, String id) {
        int typeId = getLayoutType(id);
        // Any type other than 100 or 101 gets the no-extension label.
        return typeId == 100 ?
                context.getResources().getString(StringResources.com_tt_editor_canvas_layout_type_extension) :
                typeId == 101 ?
                        context.getResources().getString(StringResources.com_tt_editor_canvas_layout_type_half_extension) :
                        context.getResources().getString(StringResources.com_tt_editor_canvas_layout_type_no_extension);
    }

    // ========== 排版工具列建構 ==========

    public static TTEditorMainActivityV2.ToolState buildLayoutToolbar(
            Context context, ArrayList<Page2> page2s, String selectedLayoutId) {

        TTEditorMainActivityV2.ToolState tState = new TTEditorMainActivityV2.ToolState();

        tState.title = "";

        tState.key = "layout";

        tState.selectedGroup = 0;

        tState.groups = new ArrayList<>();
        TTEditorMainActivityV2.ToolState.ToolGroup tGroup = new TTEditorMainActivityV2.ToolState.ToolGroup();
        ArrayList<TTEditorMainActivityV2.ToolState.ToolGroup.ToolItem> tItems = new ArrayList<>();
        for (int pagesIdx = 0; pagesIdx < page2s.size(); pagesIdx++) {
            TTEditorMainActivityV2.ToolState.ToolGroup.ToolItem tItem = new TTEditorMainActivityV2.ToolState.ToolGroup.ToolItem();
            // Each item's value is the page id as a string, and its name is the bleed-type label
            // for that id.
            tItem.value = String.valueOf(page2s.get(pagesIdx).getId());
            tItem.name = getLayoutTypeName(context, String.valueOf(page2s.get(pagesIdx).getId()));

            tItems.add(tItem);

            // Matched as strings; with no match selectedItem keeps its default, and with several
            // matches the last one wins.
            if (String.valueOf(page2s.get(pagesIdx).getId()).equals(selectedLayoutId)) {
                tState.selectedItem = pagesIdx;
            }
        }
        tGroup.items = tItems;
        tState.groups.add(tGroup);

        return tState;
    }

    private static TTEditorMainActivityV2.ToolbarItem createLayoutItem(String layoutId) {
        TTEditorMainActivityV2.ToolbarItem item = new TTEditorMainActivityV2.ToolbarItem();
        item.viewType = 1;
        // This key differs from the "layout" key that buildLayoutToolbar puts on its ToolState.
        item.key = "canvas_layout";
        item.value = getCanvasStyleIcon(layoutId);
        item.enabled = true;
        return item;
    }

    // ========== 底部主工具列建構 ==========

    /**
     * 建構底部主工具列（常駐：照片、文字、排版）
     *
     * @param context 用於取得字串資源
     * @param pe      用於取得 layout icon 及判斷文字區域是否預設文字
     * @return 底部工具列 entries
     */
    public static ArrayList<TTEditorMainActivityV2.ToolbarItem> buildBottomToolbar(Context context, ProjectEditor pe) {
        ArrayList<TTEditorMainActivityV2.ToolbarItem> items = new ArrayList<>();

        // 0. 照片（必定啟用）
        TTEditorMainActivityV2.ToolbarItem image = new TTEditorMainActivityV2.ToolbarItem();
        image.key = "photo";
        image.label = context.getResources().getString(StringResources.com_tt_editor_bottom_toolbar_photo);
        image.enabled = true;
        items.add(image);

        // 1. 文字（僅有可編輯文字時啟用）
        TTEditorMainActivityV2.ToolbarItem text = new TTEditorMainActivityV2.ToolbarItem();
        text.key = "text";
        text.label = context.getResources().getString(StringResources.com_tt_editor_bottom_toolbar_text);
        // -2 means the first edit page has no editable frame. Then enabled keeps the ToolbarItem
        // default and the text tool stays disabled. Only edit page 0 is checked.
        if (TextFrameLocator.findFirstEditableFrame(pe.findPageByEditIdx(0), pe) != -2) {
            text.enabled = true;
        }
        items.add(text);

        // 2. spacer
        items.add(ToolbarItems.createSpacerItem());

        // 3. 排版
        String layoutId = pe.getPages().get(0).layoutId;
        items.add(LayoutTemplate.createLayoutItem(layoutId));

        return items;
    }
}
