package app.editor.helper;

import android.content.Context;
import app.util.ResourceUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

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
import app.util2.AppUtils;
import app.util2.BitmapUtils;

/**
 * Helper class to handle frame-related operations such as loading frames,
 * finding frames by ID, generating frame codes, and building tool state.
 */
public class FrameHelper {

    /**
     * Represents a frame item from the product JSON.
     * Contains the frame's ID, resource value name, internal code and laser text color.
     */
    public static class FrameItem {
        public int id;
        public String value;
        public int code;
        public String laserColor;

        public FrameItem() {
            this.id = -1;
            this.value = "";
            this.code = -1;
            this.laserColor = "";
        }

        /**
         * The defaults from this() never survive: optInt gives 0 and optString gives "" for absent
         * keys, so a frame without an id reads as 0, not -1.
         */
        public FrameItem(JSONObject jsonObj) {
            this();

            this.id = jsonObj.optInt("id");
            this.value = jsonObj.optString("value");
            this.code = jsonObj.optInt("code");
            this.laserColor = jsonObj.optString("laserColor");
        }
    }

    /**
     * Draws the source at the origin on a white bitmap of the same size, so transparent pixels
     * come out white.
     */
    public static Bitmap withWhiteBackground(Context ctx, Bitmap source) {
        Bitmap target = BitmapUtils.createSolidColor(
                source.getWidth(), source.getHeight(), ctx.getResources().getColor(app.auth.ColorRes.colorWhite));
        Canvas canvas = new Canvas(target);
        Paint paint = null;
        canvas.drawBitmap(source, 0, 0, paint);
        return target;
    }

    /**
     * Returns a copy of the source on a gray background, with the not-on-sale text in white, 12dp
     * high, 6dp from the left edge and centered vertically.
     */
    public static Bitmap drawNotOnSaleWatermark(Context ctx, Bitmap source) {
        final String watermark = ctx.getResources().getString(app.auth.StringResources.com_tt_editor_not_on_sale);
        Bitmap target = BitmapUtils.createSolidColor(
                source.getWidth(), source.getHeight(), ctx.getResources().getColor(app.auth.ColorRes.colorGray3));
        Canvas canvas = new Canvas(target);
        Paint paint = null;
        canvas.drawBitmap(source, 0, 0, paint);

        paint = new Paint();
        paint.setTextSize(AppUtils.dpToPx(ctx, 12));
        paint.setColor(ctx.getResources().getColor(app.auth.ColorRes.colorWhite));
        paint.setDither(true);
        paint.setFilterBitmap(true);

        Rect bounds = new Rect();
        paint.getTextBounds(watermark, 0, watermark.length(), bounds);

        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Centers the font's line box and converts that to a baseline, with top negative. Example:
        // height 100, top -30 and bottom 8 give (100 - 8 - 30) / 2 + 30 = 61.
        int y = (source.getHeight() - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;

        canvas.drawText(watermark, AppUtils.dpToPx(ctx, 6), y, paint);

        return target;
    }

    /**
     * Gets the frame code by frame id.
     *
     * @param frameId the ID of the frame
     * @param frameItems the list of frame items to search
     * @return the code of the frame, or "0" if not found
     */
    public static String getCodeById(String frameId, ArrayList<FrameItem> frameItems) {
        // Matches on the decimal form of the id, so "07" does not find 7. The first match wins,
        // and no match gives "0".
        for (FrameItem item : frameItems) {
            if (String.valueOf(item.id).equals(frameId)) {
                return String.valueOf(item.code);
            }
        }
        return "0";
    }

    /**
     * Loads the list of frames for a given product from its JSON configuration file.
     *
     * @param context the application context
     * @param product the product name (e.g., "framed-prints-15s")
     * @return an ArrayList of FrameItem objects
     */
    public static ArrayList<FrameItem> loadFrames(Context context, String product) {
        // Unlike styles, frames are not filtered, and every entry is kept in file order. A missing
        // "frame" array or malformed JSON gives an empty list.
        ArrayList<FrameItem> frameItems = new ArrayList<>();

        try {
            String data = ProjectEditor.readRawTextByName(context, product.replaceAll("-", "_") + "_product");
            JSONObject json = new JSONObject(data);
            JSONArray frameList = json.optJSONArray("frame");
            if (frameList != null && frameList.length() > 0) {
                for (int i = 0; i < frameList.length(); i++) {
                    FrameItem frameItem = new FrameItem(frameList.optJSONObject(i));
                    frameItems.add(frameItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return frameItems;
    }

    /**
     * Finds a specific FrameItem from the product configuration file by its ID.
     *
     * @param context the application context
     * @param product the product name
     * @param frameId the ID of the frame to find (as a String)
     * @return the found FrameItem, or null if not found or on error
     */
    public static FrameItem findFrame(Context context, String product, String frameId) {
        try {
            String data = ProjectEditor.readRawTextByName(context, product.replaceAll("-", "_") + "_product");
            JSONObject json = new JSONObject(data);
            JSONArray frameList = json.optJSONArray("frame");
            if (frameList != null && frameList.length() > 0) {
                for (int i = 0; i < frameList.length(); i++) {
                    FrameItem frameItem = new FrameItem(frameList.optJSONObject(i));
                    // The comparison unboxes, so it is by value. A non-numeric frameId throws
                    // NumberFormatException, which the JSONException catch does not handle.
                    if (frameItem.id == Integer.valueOf(frameId)) {
                        return frameItem;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a ToolState object for the frame selection menu.
     *
     * @param context   the current context
     * @param frame     the currently selected frame ID
     * @param product   the product name
     * @param frameItems the list of frame items
     * @return the constructed ToolState
     */
    public static ToolState buildFrameToolbar(Context context, String frame, String product, ArrayList<FrameItem> frameItems) {

        ToolState state = new ToolState();
        state.title = "";
        state.type = "frame";
        state.mode = 0;
        state.groups = new ArrayList<>();
        ToolState.ToolGroup group = new ToolState.ToolGroup();
        ArrayList<ToolState.ToolGroup.ToolItem> frameList = new ArrayList<>();
        // Each icon lookup rescans frameItems by id. With duplicate ids the last one is selected.
        // With none matching, selectedIndex keeps its ToolState default.
        for (int i = 0; i < frameItems.size(); ++i) {
            ToolState.ToolGroup.ToolItem toolItem = new ToolState.ToolGroup.ToolItem();
            FrameItem item = frameItems.get(i);
            toolItem.value = getFrameIconResource(context, String.valueOf(item.id), product, frameItems);
            frameList.add(toolItem);
            if (String.valueOf(item.id).equals(frame)) {
                state.selectedIndex = i;
            }
        }
        group.items = frameList;
        state.groups.add(group);

        return state;
    }

    /**
     * Gets the drawable resource id for the given frame ID.
     *
     * @param context    the context
     * @param frame      the frame ID
     * @param product    the product name
     * @param frameItems list of available frames
     * @return the resource id as a string
     */
    public static String getFrameIconResource(Context context, String frame, String product, ArrayList<FrameItem> frameItems) {
        String value = "";
        // There is no break, so with duplicate ids the last item's value is used. With no match,
        // value stays empty and only the prefix is looked up.
        for (FrameItem item : frameItems) {
            if (String.valueOf(item.id).equals(frame)) {
                value = item.value;
            }
        }
        // Products not listed below use the frame50s_ prefix. For example, "framed-prints-25s"
        // with value "ol1" resolves "frame25s_ol1".
        String frameResource = "frame50s_" + value;
        if (product.equals("framed-prints-15s")) {
            frameResource = "frame15s_" + value;
        } else if (product.equals("framed-prints-25s")) {
            frameResource = "frame25s_" + value;
        } else if (product.equals("framed-prints-30s")) {
            frameResource = "frame30s_" + value;
        } else if (product.equals("framed-prints-40s")) {
            frameResource = "frame40s_" + value;
        }

        final int resourceId = ResourceUtils.getResourceId(context, frameResource);
        return String.valueOf(resourceId);
    }

    /**
     * Builds a ToolState object for the laser cut menu.
     *
     * @param context   the current context
     * @param frame     the currently selected template layout ID
     * @param product   the product name
     * @param pages     the list of template pages available
     * @return the constructed ToolState
     */
    public static ToolState buildLaserFrameToolbar(Context context, String frame, String product, ArrayList<app.sticker.Page2> pages) {
        ToolState state = new ToolState();
        state.title = "";
        state.type = "frame_laser";
        state.mode = 0;
        state.groups = new ArrayList<>();
        ToolState.ToolGroup group = new ToolState.ToolGroup();
        ArrayList<ToolState.ToolGroup.ToolItem> frameList = new ArrayList<>();
        for (int i = 0; i < pages.size(); ++i) {
            ToolState.ToolGroup.ToolItem toolItem = new ToolState.ToolGroup.ToolItem();
            app.sticker.Page2 item = pages.get(i);
            toolItem.value = ToolbarItems.findTemplateImagePath(context, String.valueOf(item.getId()), pages);
            frameList.add(toolItem);
            if (String.valueOf(item.getId()).equals(frame)) {
                state.selectedIndex = i;
            }
        }
        group.items = frameList;
        state.groups.add(group);

        return state;
    }

    /**
     * Gets the value of a frame from the product configuration.
     *
     * @param context the application context
     * @param frame   the frame ID to search for
     * @param product the product name
     * @return the value of the frame, or "ol1" if not found/default
     */
    public static String getFrameValue(Context context, String frame, String product) {
        // Reads the product file on every call. Returns "ol1" when the file has no frames, cannot
        // be parsed, or no id matches.
        ArrayList<FrameItem> frameItems = new ArrayList<>();
        try {
            String data = ProjectEditor.readRawTextByName(context, product.replaceAll("-", "_") + "_product");
            JSONObject json = new JSONObject(data);
            JSONArray frameList = json.optJSONArray("frame");
            if (frameList != null && frameList.length() > 0) {
                for (int i = 0; i < frameList.length(); i++) {
                    FrameItem frameItem = new FrameItem(frameList.optJSONObject(i));
                    frameItems.add(frameItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (frameItems.size() > 0) {
            for (FrameItem frameItem : frameItems) {
                if (String.valueOf(frameItem.id).equals(frame)) {
                    return frameItem.value;
                }
            }
        }

        return "ol1";

    }

    // Builds the bottom toolbar entries for the first page or for the laser page.
    public static ArrayList<ToolbarItem> buildToolbarItems(Context context, ProjectEditor projectEditor, int pageIndex, ArrayList<FrameItem> frameItems, ArrayList<Page2> templateLayouts) {
        ArrayList<ToolbarItem> tbItems = new ArrayList<>();

        // Page 0 gets the default items plus a frame or theme entry, and every other index gets
        // the laser page's items.
        if (pageIndex == 0) {
            ToolbarItem firstItem = new ToolbarItem();
            firstItem.viewType = 1;
            firstItem.enabled = true;
            firstItem.type = "frame";
            firstItem.value = getFrameIconResource(context, projectEditor.getAppearance(), projectEditor.getProduct(), frameItems);

            if (ProductHelper.needsFramedPrintUpgrade(projectEditor.getTemplate())) {
                firstItem.type = "theme";
                firstItem.value = ToolbarItems.getThemeImagePath(context, projectEditor.getTheme(), projectEditor.getThemes());
            }

            // Replaces the empty list, so the frame or theme entry is appended after the defaults.
            // Index 1 below assumes createDefaultItems returns at least two entries.
            tbItems = ToolbarItems.createDefaultItems(context);
            tbItems.add(firstItem);

            // The second default entry is enabled only when template layouts exist.
            if (templateLayouts.size() > 0) {
                tbItems.get(1).enabled = true;
            }

            if (ProductHelper.needsFramedPrintUpgrade(projectEditor.getTemplate())) {
                tbItems.get(1).type = "template";
            }
        } else {
            ToolbarItem firstItem = new ToolbarItem();
            firstItem.viewType = 1;
            firstItem.enabled = true;
            firstItem.type = "frame";
            firstItem.value = getFrameIconResource(context, projectEditor.getAppearance(), projectEditor.getProduct(), frameItems);

            // The laser toolbar always works on the page with edit index 1. That page must exist,
            // since its template id is read below.
            Page page = projectEditor.findPageByEditIdx(1);
            ToolbarItem secondItem = new ToolbarItem();
            // Photo and text entries set only name and label, so type and enabled keep their
            // ToolbarItem defaults.
            secondItem.type = "photo";
            secondItem.label = context.getResources().getString(app.auth.StringResources.com_tt_editor_bottom_toolbar_photo);
            tbItems.add(secondItem);

            secondItem = new ToolbarItem();
            secondItem.type = "text";
            secondItem.label = context.getResources().getString(app.auth.StringResources.com_tt_editor_bottom_toolbar_laser_text);
            tbItems.add(secondItem);

            secondItem = new ToolbarItem();
            secondItem.viewType = 1;
            secondItem.enabled = true;
            secondItem.type = "frame_laser";

            ArrayList<Page2> layouts = projectEditor.getTemplateLayoutsForPage(page);
            secondItem.value = ToolbarItems.findTemplateImagePath(context, page.getTemplateId(), layouts);

            tbItems.add(secondItem);

            // Frame goes last, after photo, text and laser layout.
            tbItems.add(firstItem);
        }

        return tbItems;
    }

    // Applies the selected frame's laser color to all texts of page 1.
    public static void applyLaserColor(ProjectEditor projectEditor, ArrayList<FrameItem> frameItems) {
        String appearance = projectEditor.getAppearance();
        Page page = projectEditor.findPageByEditIdx(1);

        // Guards Integer.valueOf below. Any other non-numeric appearance still throws
        // NumberFormatException.
        if (AppUtils.isNullOrNullString(appearance)) {
            return;
        }

        if (page == null) {
            return;
        }

        FrameItem currentFrame = null;
        for (FrameItem item : frameItems) {
            if (item.id == Integer.valueOf(appearance)) {
                currentFrame = item;
                break;
            }
        }

        // An appearance with no matching frame leaves the text colors unchanged.
        if (currentFrame == null) {
            return;
        }

        for (TextFrame textFrame : page.texts) {
            textFrame.setFontColor(currentFrame.laserColor);
        }
    }
}
