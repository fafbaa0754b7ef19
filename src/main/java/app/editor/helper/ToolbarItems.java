/*
 * Builds the editor's bottom toolbar items and the bitmaps shown for them. The create...Item
 * factories fill a ToolbarItem's type, label, enabled flag and sometimes kind. getItemIcon later
 * maps that type string to one of two things: a fixed drawable, or a call to buildItemIcon.
 * buildItemIcon renders the item's value (a color string, a drawable id or a file path) as a
 * rounded tile on a white rounded backing. The theme and template lookups turn a numeric id string
 * into a cached image path through CacheFiles.buildImagePath. All methods are static and keep no
 * state.
 */
package app.editor.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import app.auth.ColorRes;
import app.auth.DrawableRes;
import app.auth.StringResources;
import app.sticker.Page2;
import app.util2.AppUtils;
import app.util2.BitmapUtils;

import com.cyvetra.editor.TTEditorMainActivityV2;
import com.cyvetra.editor.modal.Theme;

import java.util.ArrayList;

public class ToolbarItems {

    /**
     * Fills an iconSize square with the color from Color.parseColor, which throws
     * IllegalArgumentException for a string it cannot parse. The corners are then rounded with the
     * value 10, the same value every tile helper in this class passes.
     */
    private static Bitmap createColorBitmap(Context context, String color, int iconSize) {
        Bitmap result;

        result = BitmapUtils.createSolidColor(iconSize, iconSize, Color.parseColor(color));

        result = BitmapUtils.toRoundedCorners(result, 10);

        return result;
    }

    /**
     * Draws the item's preview centered on a white rounded backing. The backing is size minus an
     * 8dp margin on each side, and the inner tile is 3dp smaller still (1dp × 1.5 × 2), which
     * leaves a 1.5dp white rim. Example at 2 px per dp with size 200: margin 16, backing 168, tile
     * 168 − 6 = 162, drawn at offset (168 − 162) / 2 = 3. Both sizes stay positive only when size
     * exceeds 19dp.
     */
    public static Bitmap buildItemIcon(Context context, TTEditorMainActivityV2.ToolbarItem item, int size) {
        int margin = AppUtils.dpToPx(context, 8);

        int backgroundSize = size - margin * 2;
        int iconSize = backgroundSize - (int)(AppUtils.dpToPx(context, 1) * 1.5f * 2.0f);

        Bitmap background = createWhiteBitmap(context, backgroundSize);

        Bitmap bmp;

        // The value field is read according to type. It is a color string for girdle and
        // diary_background, and a decimal drawable id for canvas_layout, frame, diary_theme,
        // flipbook_style and cloth. It is a file path for frame_laser, theme and wooden_base, and
        // a file path whose border is cropped for card_style. Any other type returns null.
        if (item.type.equals("girdle")) {
            bmp = createColorBitmap(context, item.value, iconSize);
        } else if (item.type.equals("canvas_layout")) {
            bmp = createResourceBitmap(context, item.value, iconSize);
        } else if (item.type.equals("frame")) {
            bmp = createResourceBitmap(context, item.value, iconSize);
        } else if (item.type.equals("frame_laser")) {
            bmp = createFileBitmap(context, item.value, iconSize);
        } else if (item.type.equals("theme")) {
            bmp = createFileBitmap(context, item.value, iconSize);
        } else if (item.type.equals("diary_theme")) {
            bmp = createResourceBitmap(context, item.value, iconSize);
        } else if (item.type.equals("diary_background")) {
            bmp = createColorBitmap(context, item.value, iconSize);
        } else if (item.type.equals("card_style")) {
            bmp = createCardBitmap(context, item.value, iconSize);
        } else if (item.type.equals("flipbook_style")) {
            bmp = createResourceBitmap(context, item.value, iconSize);
        } else if (item.type.equals("cloth")) {
            bmp = createResourceBitmap(context, item.value, iconSize);
        } else if (item.type.equals("wooden_base")) {
            bmp = createFileBitmap(context, item.value, iconSize);
        } else {
            return null;
        }

        // The output takes the backing's size and pixel config, so the result is backgroundSize
        // square, not size; the outer margin is simply left out.
        Bitmap outBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
        Canvas canvas = new Canvas(outBitmap);

        Matrix matrix = new Matrix();
        canvas.drawBitmap(background, matrix, null);
        // Integer division centers the tile; an odd difference puts the extra pixel on the right
        // or bottom, e.g. a difference of 5 gives 2 before and 3 after.
        canvas.drawBitmap(bmp, (background.getWidth() - bmp.getWidth()) / 2, (background.getHeight() - bmp.getHeight()) / 2, new Paint());

        return outBitmap;
    }

    /**
     * Loads the image at absPath through BitmapUtils scaled to iconSize, then rounds it like the
     * other tiles.
     */
    private static Bitmap createFileBitmap(Context context, String absPath, int iconSize) {
        Bitmap bmp = BitmapUtils.loadBitmapScaled(context, absPath, iconSize, iconSize, -1);

        bmp = BitmapUtils.toRoundedCorners(bmp, 10);

        return bmp;
    }

    private static Bitmap createResourceBitmap(Context context, String drawableId, int iconSize) {
        // drawableId must be a decimal integer string; Integer.valueOf throws
        // NumberFormatException otherwise, including for null.
        Bitmap bmp = BitmapUtils.loadBitmapScaledSampled(context, Integer.valueOf(drawableId), iconSize, iconSize, -1);

        bmp = BitmapUtils.toRoundedCorners(bmp, 10);

        return bmp;
    }

    /**
     * Picks the toolbar icon by type string, and item.type must not be null. Fixed tool types load
     * a drawable and ignore size. The eleven previewable types go to buildItemIcon, so this chain
     * and buildItemIcon's must list the same previewable types; a type listed here but missing
     * there gets a null icon. Unknown types return null.
     */
    public static Bitmap getItemIcon(Context context, TTEditorMainActivityV2.ToolbarItem item, int size) {
        if (item.type.equals("girdle")) {
            return buildItemIcon(context, item, size);
        } else if (item.type.equals("add_photo")) {
            return BitmapUtils.loadBitmap(context, DrawableRes.ic_toolbar_add_photo_n);
        } else if (item.type.equals("edit_page_count")) {
            return BitmapUtils.loadBitmap(context, DrawableRes.ic_toolbar_page_set_n);
        } else if (item.type.equals("edit_calendar")) {
            return BitmapUtils.loadBitmap(context, DrawableRes.ic_toolbar_calendar_format_n);
        } else if (item.type.equals("photo")) {
            return BitmapUtils.loadBitmap(context, DrawableRes.ic_toolbar_photo_n);
        } else if (item.type.equals("layout") || item.type.equals("layout_v2") || item.type.equals("template") || item.type.equals("multiple_page_layout")) {
            return BitmapUtils.loadBitmap(context, DrawableRes.ic_toolbar_layout_n);
        } else if (item.type.equals("text") || item.type.equals("multiple_page_text")) {
            return BitmapUtils.loadBitmap(context, DrawableRes.ic_toolbar_text_n);
        } else if (item.type.equals("photo_prints_background") || item.type.equals("multiple_page_background")) {
            return BitmapUtils.loadBitmap(context, DrawableRes.ic_toolbar_background_n);
        } else if (item.type.equals("canvas_layout")) {
            return buildItemIcon(context, item, size);
        } else if (item.type.equals("frame")) {
            return buildItemIcon(context, item, size);
        } else if (item.type.equals("frame_laser")) {
            return buildItemIcon(context, item, size);
        } else if (item.type.equals("theme")) {
            return buildItemIcon(context, item, size);
        } else if (item.type.equals("diary_theme")) {
            return buildItemIcon(context, item, size);
        } else if (item.type.equals("diary_background")) {
            return buildItemIcon(context, item, size);
        } else if (item.type.equals("card_style")) {
            return buildItemIcon(context, item, size);
        } else if (item.type.equals("flipbook_style")) {
            return buildItemIcon(context, item, size);
        } else if (item.type.equals("cloth")) {
            return buildItemIcon(context, item, size);
        } else if (item.type.equals("wooden_base")) {
            return buildItemIcon(context, item, size);
        }

        return null;
    }

    /**
     * Trims 1/14 of the width from every edge of the loaded image and stretches the rest back to
     * full size, cutting off the image's border. Example: a 140 × 140 image gives margin 10, so
     * the source rect (10,10)-(130,130) fills (0,0)-(140,140). The vertical trim also uses the
     * width.
     */
    private static Bitmap createCardBitmap(Context context, String absPath, int iconSize) {
        // 7.14286% margin
        Bitmap cardBitmap = BitmapUtils.loadBitmapScaled(context, absPath, iconSize, iconSize, -1);

        int margin = (int)(cardBitmap.getWidth() * 0.071428575f);

        Bitmap bitmap = Bitmap.createBitmap(cardBitmap.getWidth(), cardBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(cardBitmap, new Rect(margin, margin, cardBitmap.getWidth() - margin, cardBitmap.getHeight() - margin), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);

        // Rescaling makes the tile exactly iconSize square whatever size the loader returned,
        // before the corners are rounded.
        bitmap = BitmapUtils.scaleBitmap(bitmap, iconSize, iconSize);
        bitmap = BitmapUtils.toRoundedCorners(bitmap, 10);

        return bitmap;
    }

    /**
     * The backing color comes from the colorWhite resource, so changing that resource changes
     * every tile's rim and backing.
     */
    private static Bitmap createWhiteBitmap(Context context, int size) {
        Bitmap result;

        int color = context.getResources().getColor(ColorRes.colorWhite);
        result = BitmapUtils.createSolidColor(size, size, color);

        result = BitmapUtils.toRoundedCorners(result, 10);

        return result;
    }

    /**
     * Type multiple_page_background, which getItemIcon maps to the background drawable; always
     * enabled, kind left unassigned.
     */
    public static TTEditorMainActivityV2.ToolbarItem createBackgroundItem(Context context) {
        TTEditorMainActivityV2.ToolbarItem item = new TTEditorMainActivityV2.ToolbarItem();
        item.type = "multiple_page_background";
        item.label = context.getResources().getString(StringResources.com_tt_editor_bottom_toolbar_background);
        item.enabled = true;

        return item;
    }

    /**
     * Type multiple_page_layout, which getItemIcon maps to the layout drawable; always enabled,
     * kind left unassigned.
     */
    public static TTEditorMainActivityV2.ToolbarItem createLayoutItem(Context context) {
        TTEditorMainActivityV2.ToolbarItem item = new TTEditorMainActivityV2.ToolbarItem();
        item.type = "multiple_page_layout";
        item.label = context.getResources().getString(StringResources.com_tt_editor_bottom_toolbar_layout);
        item.enabled = true;

        return item;
    }

    /**
     * Unlike the other tool factories, the caller decides whether the text item is enabled.
     */
    public static TTEditorMainActivityV2.ToolbarItem createTextItem(Context context, boolean enabled) {
        TTEditorMainActivityV2.ToolbarItem item = new TTEditorMainActivityV2.ToolbarItem();
        item.type = "multiple_page_text";
        item.label = context.getResources().getString(StringResources.com_tt_editor_bottom_toolbar_text);
        item.enabled = enabled;

        return item;
    }

    /**
     * Builds a theme preview item with kind 1 and no label. For a non-empty list, id is parsed on
     * every pass and throws NumberFormatException if it is not numeric. The loop has no break, so
     * when several themes share the id, the last one's path wins. With no match, value is not
     * assigned. The file name is theme.image and theme.imageId concatenated.
     */
    public static TTEditorMainActivityV2.ToolbarItem createThemeItem(Context context, String id, ArrayList<Theme> arrayList) {
        TTEditorMainActivityV2.ToolbarItem item = new TTEditorMainActivityV2.ToolbarItem();
        item.kind = 1;
        item.type = "theme";
        item.enabled = true;

        for (Theme theme : arrayList) {
            if (theme.id == Integer.parseInt(id)) {
                item.value = CacheFiles.buildImagePath(context, "theme", theme.image + theme.imageId);
            }
        }

        return item;
    }

    /**
     * Returns the cached template path for the first page whose id equals the parsed id, or ""
     * when none matches or the list is empty.
     */
    public static String findTemplateImagePath(Context context, String id, ArrayList<Page2> arrayList) {
        for (Page2 page : arrayList) {
            if (page.getId() == Integer.parseInt(id)) {
                return CacheFiles.buildImagePath(context, "template", page.getImage() + page.getImageId());
            }
        }

        return "";
    }

    /**
     * Same path format as findTemplateImagePath, built from a page already in hand. A null page gives
     * "".
     */
    public static String getTemplateImagePath(Context context, Page2 page) {
        if (page != null) {
            return CacheFiles.buildImagePath(context, "template", page.getImage() + page.getImageId());
        }

        return "";
    }

    /**
     * Same lookup for themes, where the first match wins. When ids repeat, it can give a different
     * path from createThemeItem, which keeps the last match.
     */
    public static String getThemeImagePath(Context context, String id, ArrayList<Theme> arrayList) {
        for (Theme theme : arrayList) {
            if (theme.id == Integer.parseInt(id)) {
                return CacheFiles.buildImagePath(context, "theme", theme.image + theme.imageId);
            }
        }

        return "";
    }

    /**
     * Always-enabled item of type add_photo, shown with the add-photo drawable by getItemIcon.
     */
    public static TTEditorMainActivityV2.ToolbarItem createAddPhotoItem(Context context) {
        TTEditorMainActivityV2.ToolbarItem item = new TTEditorMainActivityV2.ToolbarItem();
        item.enabled = true;
        item.type = "add_photo";
        item.label = context.getResources().getString(StringResources.com_tt_editor_bottom_toolbar_add_photo);

        return item;
    }

    /**
     * Returns three new items in the fixed order photo, layout, text, labelled from string
     * resources; enabled and kind are not assigned here.
     */
    public static ArrayList<TTEditorMainActivityV2.ToolbarItem> createDefaultItems(Context context) {
        ArrayList<TTEditorMainActivityV2.ToolbarItem> items = new ArrayList<TTEditorMainActivityV2.ToolbarItem>();

        for (int i = 0; i < 3; ++i) {

            TTEditorMainActivityV2.ToolbarItem item = new TTEditorMainActivityV2.ToolbarItem();

            if (i == 0) {
                item.type = "photo";
                item.label = context.getResources().getString(StringResources.com_tt_editor_bottom_toolbar_photo);
            } else if (i == 1) {
                item.type = "layout";
                item.label = context.getResources().getString(StringResources.com_tt_editor_bottom_toolbar_layout);
            } else if (i == 2) {
                item.type = "text";
                item.label = context.getResources().getString(StringResources.com_tt_editor_bottom_toolbar_text);

            }

            items.add(item);
        }

        return items;
    }

    /**
     * Always-enabled item of type edit_calendar, shown with the calendar drawable by getItemIcon.
     */
    public static TTEditorMainActivityV2.ToolbarItem createEditCalendarItem(Context context) {
        TTEditorMainActivityV2.ToolbarItem item = new TTEditorMainActivityV2.ToolbarItem();
        item.enabled = true;
        item.type = "edit_calendar";
        item.label = context.getResources().getString(StringResources.com_tt_editor_bottom_toolbar_edit_calendar);

        return item;
    }

    /**
     * Always-enabled item of type edit_page_count, shown with the page-set drawable by
     * getItemIcon.
     */
    public static TTEditorMainActivityV2.ToolbarItem createEditPageCountItem(Context context) {
        TTEditorMainActivityV2.ToolbarItem item = new TTEditorMainActivityV2.ToolbarItem();
        item.enabled = true;
        item.type = "edit_page_count";
        item.label = context.getResources().getString(StringResources.com_tt_editor_bottom_toolbar_edit_page_count);

        return item;
    }

    /**
     * Only kind is set, to 2; no type, label or enabled flag is assigned.
     */
    public static TTEditorMainActivityV2.ToolbarItem createSpacerItem() {
        TTEditorMainActivityV2.ToolbarItem item = new TTEditorMainActivityV2.ToolbarItem();
        item.kind = 2;

        return item;
    }
}
