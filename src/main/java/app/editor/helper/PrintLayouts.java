/*
 * Helpers for photo print layouts: a total-copies limit check, page removal that renumbers pages
 * and rebuilds their string overrides, theme menus for layouts and backgrounds, a background
 * toolbar item, and small drawn preview icons. buildLayoutGroup reads the static parallel lists
 * layoutKeys and layoutValues, so callers must fill them before building the menu.
 * multiplePageLayoutGroup and createPrintIcon share the same layout keys and background ids, and
 * every id the menu offers for a layout has a matching drawing branch in createPrintIcon.
 */
package app.editor.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.card.ProjectEditor;
import app.auth.StringResources;
import app.util2.AppUtils;
import app.util2.BitmapUtils;

import com.cyvetra.editor.TTEditorMainActivityV2;
import com.cyvetra.editor.templates.item.Page;

import java.util.ArrayList;
import java.util.HashMap;

public class PrintLayouts {

    public static final int[] iconIds = {4820, 4821, 4825, 4826};
    /**
     * layoutKeys and layoutValues are read by the same index in buildLayoutGroup, so entry i of
     * each describes one layout, and layoutValues must be at least as long as layoutKeys.
     */
    public static ArrayList<String> layoutKeys = new ArrayList<>();
    public static ArrayList<String> layoutValues = new ArrayList<>();

    // Returns 1 while the summed copies plus the new ones stay within 1000, else 0.
    public static int fitsPageLimit(ProjectEditor projectEditor, int copies) {
        // Only faces 0 up to countExistingPhotos minus one are summed, each copies string parsed.
        // Example: two photos with 500 and 499 copies plus 1 new gives 1000, which is not over the
        // limit, so the result is 1; adding 2 instead gives 0.
        int totalPhotos = projectEditor.countExistingPhotos();
        int totalCopies = 0;
        for(int i = 0; i < totalPhotos; i++){
            totalCopies += Integer.parseInt(projectEditor.getFaceCopies(i));
        }
        return totalCopies + copies > 1000 ? 0 : 1;
    }

    public static void removePage(ProjectEditor projectEditor, int index){
        // Removing the face first shifts later faces down one place; the override map is then
        // rebuilt from scratch for the remaining pages.
        projectEditor.getFaceList().remove(index);
        ArrayList<Page> pages = projectEditor.getPages();
        HashMap<String, String> stringOverrides = new HashMap<>();
        // Renumber the remaining pages and move their overrides to the new indexes.
        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            // Both override parts are read under the page's old editIdx, which must happen before
            // editIdx is reassigned below.
            String part1 = projectEditor.getStringOverride(String.valueOf(page.editIdx));
            String part2 = projectEditor.getStringOverrideFor(String.valueOf(page.editIdx), "2");
            page.editIdx = i;
            // Keys are the new index followed by "1" or "2". Example: a page moving from index 3
            // to 2 stores its parts under "21" and "22".
            stringOverrides.put(String.valueOf(page.editIdx) + "1", part1);
            stringOverrides.put(String.valueOf(page.editIdx) + "2", part2);
        }
        // The rebuilt map replaces the previous overrides, so only the remaining pages keep
        // entries.
        projectEditor.setStringOverrides(stringOverrides);
        projectEditor.refreshSelectedPhotos();
    }

    public static TTEditorMainActivityV2.ThemeMenu buildLayoutGroup(String selectedId, String id) {
        TTEditorMainActivityV2.ThemeMenu newThemeMenu = new TTEditorMainActivityV2.ThemeMenu();
        newThemeMenu.title = "";
        newThemeMenu.type = id;
        newThemeMenu.selectedGroup = 0;
        newThemeMenu.groups = new ArrayList<>();
        // The menu always has exactly one group, selected as group 0, holding one item per layout.
        TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup newThemeMenuGroup = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup();
        ArrayList<TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem> layoutItems = new ArrayList<>();
        for (int i = 0; i < layoutKeys.size(); i++) {
            TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem newThemeMenuItem = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem();
            newThemeMenuItem.value = layoutValues.get(i);
            layoutItems.add(newThemeMenuItem);
            // If several keys match selectedId, the last one wins; if none match, selectedIndex is
            // not set here.
            if(layoutKeys.get(i).equals(selectedId)) newThemeMenu.selectedIndex = i;
        }
        // For the multiple-page background menu, any match found above is discarded, so no item
        // starts selected.
        if(id.equals("multiple_page_background")) newThemeMenu.selectedIndex = -1;
        newThemeMenuGroup.items = layoutItems;
        newThemeMenu.groups.add(newThemeMenuGroup);
        return newThemeMenu;
    }

    public static TTEditorMainActivityV2.ToolbarItem photoPrintsBackgroundItem(Context context){
        TTEditorMainActivityV2.ToolbarItem toolbarItem = new TTEditorMainActivityV2.ToolbarItem();
        toolbarItem.type = "photo_prints_background";
        toolbarItem.title = context.getResources().getString(StringResources.com_tt_editor_bottom_toolbar_background);
        // Unlike the layout item in the editor toolbar, this item always offers options.
        toolbarItem.hasOptions = true;
        return toolbarItem;
    }

    public static TTEditorMainActivityV2.ThemeMenu multiplePageLayoutGroup(String selectedLayout) {
        TTEditorMainActivityV2.ThemeMenu themeMenu = new TTEditorMainActivityV2.ThemeMenu();
        themeMenu.title = "";
        themeMenu.type = "multiple_page_layout";
        themeMenu.selectedGroup = 0;
        // No background starts selected in this menu.
        themeMenu.selectedIndex = -1;
        themeMenu.groups = new ArrayList<>();
        TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup themeMenuGroup = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup();
        ArrayList<TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem> backgroundItems = new ArrayList<>();
        // Each known layout key gets a fixed list of background ids whose order is the menu order;
        // for example "photoprints-4x6" yields 6356, 6358, 6363, 6357, 6359. An unknown key leaves
        // the single group empty.
        if(selectedLayout.equals("photoprints-4x6")) {
            for (int i = 0; i < 5; i++) {
                TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem themeMenuItem = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem();
                themeMenuItem.value = String.valueOf(i == 0 ? 6356 : i == 1 ? 6358 :
                        i == 2 ? 6363 : i == 3 ? 6357 : 6359);
                backgroundItems.add(themeMenuItem);
            }
        }else if(selectedLayout.equals("photoprints-4x4")){
            for (int i = 0; i < 2; i++) {
                TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem themeMenuItem = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem();
                themeMenuItem.value = String.valueOf(i == 0 ? 6354 : 6355);
                backgroundItems.add(themeMenuItem);
            }
        }else if(selectedLayout.equals("photoprints-4x3")){
            for (int i = 0; i < 3; i++) {
                TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem themeMenuItem = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem();
                themeMenuItem.value = String.valueOf(i == 0 ? 7055 : i == 1 ? 7053 : 7054);
                backgroundItems.add(themeMenuItem);
            }
        }else if(selectedLayout.equals("photoprints-6x8")){
            for (int i = 0; i < 2; i++) {
                TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem themeMenuItem = new TTEditorMainActivityV2.ThemeMenu.ThemeMenuGroup.ThemeMenuItem();
                themeMenuItem.value = String.valueOf(i == 0 ? 7161 : 7162);
                backgroundItems.add(themeMenuItem);
            }
        }
        themeMenuGroup.items = backgroundItems;
        themeMenu.groups.add(themeMenuGroup);
        return themeMenu;
    }

    // Draws a small preview icon for the given print layout.
    public static Bitmap createPrintIcon(Context context, String layoutKey, int resId){
        // The icon is drawn at a fixed 60 by 60 pixels and scaled at the end. A layoutKey and
        // resId pair with no matching branch gets no drawing.
        Bitmap layoutBitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.RGB_565);
        Paint paint =  new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(layoutBitmap);
        if(layoutKey.equals("photoprints-4x6")) {
            if(resId == 6356) {
                canvas.drawColor(Color.WHITE);
                paint.setColor(Color.GRAY);
                // A 60-wide stroke centred on y 30 covers rows 0 to 60, filling the whole icon
                // with gray, and the black bar at y 49 is drawn on top.
                paint.setStrokeWidth(60);
                canvas.drawLine(0, 30, 60, 30, paint);

                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(3);
                canvas.drawLine(7, 49, 53, 49, paint);
            }else if(resId == 6357) {
                canvas.drawColor(Color.WHITE);
                paint.setColor(Color.GRAY);
                paint.setStrokeWidth(44);
                // A 44-wide stroke centred on y 22 covers rows 0 to 44, leaving a white strip at
                // the bottom where the bar at y 49 sits.
                canvas.drawLine(0, 22, 60, 22, paint);

                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(3);
                canvas.drawLine(7, 49, 53, 49, paint);
            }else if(resId == 6358) {
                canvas.drawColor(Color.WHITE);
                paint.setColor(Color.GRAY);
                // A 45-wide stroke centred on y 29 covers rows 6.5 to 51.5. The default butt cap
                // keeps it between x 7 and 53, so a white margin shows around it, and the bar at y
                // 45 lies inside the gray.
                paint.setStrokeWidth(45);
                canvas.drawLine(7, 29, 53, 29, paint);

                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(3);
                canvas.drawLine(11, 45, 49, 45, paint);
            }else if(resId == 6359) {
                canvas.drawColor(Color.WHITE);
                paint.setColor(Color.GRAY);
                // A 37-wide stroke centred on y 25 covers rows 6.5 to 43.5, so the bar at y 49
                // lands below the gray block.
                paint.setStrokeWidth(37);
                canvas.drawLine(7, 25, 53, 25, paint);

                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(3);
                canvas.drawLine(7, 49, 53, 49, paint);
            }else if(resId == 6363) {
                canvas.drawColor(Color.WHITE);
                paint.setColor(Color.GRAY);
                paint.setStrokeWidth(37);
                canvas.drawLine(7, 30, 53, 30, paint);

                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(3);
                canvas.drawLine(11, 43, 49, 43, paint);
                // The paint is still black from the bar above, so the label is drawn in black with
                // its baseline at y 35 inside the gray block.
                paint.setTextSize(15);
                canvas.drawText("3 : 4", 15, 35, paint);
            }
        }else if(layoutKey.equals("photoprints-4x4")){
            if(resId == 6354) {
                canvas.drawColor(Color.WHITE);
                paint.setColor(Color.GRAY);
                paint.setStrokeWidth(60);
                canvas.drawLine(0, 30, 60, 30, paint);

                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(3);
                canvas.drawLine(7, 49, 53, 49, paint);
            }else if(resId == 6355) {
                canvas.drawColor(Color.WHITE);
                paint.setColor(Color.GRAY);
                paint.setStrokeWidth(45);
                canvas.drawLine(7, 29, 53, 29, paint);

                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(3);
                canvas.drawLine(11, 45, 49, 45, paint);
            }
        }else if(layoutKey.equals("photoprints-4x3")) {
            if (resId == 7053) {
                canvas.drawColor(Color.WHITE);
                // The 4x3 icons use light gray and dark gray where the other layouts use gray and
                // black.
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(45);
                canvas.drawLine(7, 29, 53, 29, paint);

                paint.setColor(Color.DKGRAY);
                paint.setStrokeWidth(3);
                canvas.drawLine(11, 45, 49, 45, paint);
            } else if (resId == 7054) {
                canvas.drawColor(Color.WHITE);
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(37);
                canvas.drawLine(7, 25, 53, 25, paint);

                paint.setColor(Color.DKGRAY);
                // This icon draws two bars, a 5-pixel one at y 49 and a 3-pixel one at y 55.
                paint.setStrokeWidth(5);
                canvas.drawLine(7, 49, 53, 49, paint);
                paint.setStrokeWidth(3);
                canvas.drawLine(7, 55, 53, 55, paint);
            } else if (resId == 7055) {
                canvas.drawColor(Color.WHITE);
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(60);
                canvas.drawLine(0, 30, 60, 30, paint);

                paint.setColor(Color.DKGRAY);
                paint.setStrokeWidth(3);
                canvas.drawLine(7, 49, 53, 49, paint);
            }
        }else if(layoutKey.equals("photoprints-6x8")){
            if(resId == 7161) {
                canvas.drawColor(Color.WHITE);
                paint.setColor(Color.GRAY);
                paint.setStrokeWidth(60);
                // The 6x8 icons repeat the full-block and inset-block drawings used for the first
                // two 4x4 backgrounds.
                canvas.drawLine(0, 30, 60, 30, paint);

                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(3);
                canvas.drawLine(7, 49, 53, 49, paint);
            }else if(resId == 7162) {
                canvas.drawColor(Color.WHITE);
                paint.setColor(Color.GRAY);
                paint.setStrokeWidth(45);
                canvas.drawLine(7, 29, 53, 29, paint);

                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(3);
                canvas.drawLine(11, 45, 49, 45, paint);
            }
        }

        // The 60-pixel drawing is scaled to a square whose side is whatever AppUtils.dpToPx
        // returns for 50 on this context.
        int reso = AppUtils.dpToPx(context, 50);
        return BitmapUtils.scaleBitmap(layoutBitmap, reso, reso);
    }
}
