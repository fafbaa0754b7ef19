/*
 * Renders a preview bitmap for one editor page by drawing the page's layers in list order onto one
 * canvas. The canvas is sized from the layout, a "W@H" size value or the page's own width and
 * height, times an integer scale derived from the screen width. Each layer type goes to its own
 * helper: layouts (background, photo frames, stickers, text frames and thumbnails), colours and
 * rectangles, image resources, product-JSON text and photo frames, page numbers, master stickers
 * and calendar items, and template stickers. Layout helpers draw into bitmaps widened by the
 * layout's bleed, and cropBleed then cuts that margin away. renderPreview stores its Context in a
 * static field that the helpers read, so they rely on it having run first. Text is drawn from the
 * editor's bitmap cache or queued for download, and canvas products get a widened bitmap and a
 * final mask pass.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cyvetra.editor.EditorSdk;
import com.cyvetra.editor.templates.Template;
import com.cyvetra.editor.templates.item.FaceImpl;
import com.cyvetra.editor.templates.item.Layer;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;
import com.cyvetra.editor.templates.item.ProductBase;
import com.cyvetra.editor.templates.item.TextFrame;

import app.auth.AppConfig;
import app.auth.DrawableRes;

import app.card.ProjectEditor;

import app.editor.helper.CacheFiles;
import app.editor.helper.FrameHelper;
import app.editor.helper.ProductHelper;
import app.editor.helper.TextFrameUrls;

import app.editor.page.Logger;
import app.editor.page.PhotoPageUtils;
import app.editor.page.TemplateTextResolver;

import app.sticker.DownloadKey;
import app.sticker.EditData;
import app.sticker.FitMode;
import app.sticker.Page2;

import app.util2.AppUtils;
import app.util2.BitmapUtils;

import app.util.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and no per-instance state, so every caller shares appContext and the
 * three debug flags.
 */
public class PagePreviewRenderer {
    /**
     * Overwritten at the start of every renderPreview call and read by most private helpers,
     * applyColorFilter and drawLayout among them. Those helpers therefore see the Context of the
     * most recent render, and they need renderPreview to have run once before they are reached.
     */
    private static Context appContext;

    /**
     * All three flags read the same AppConfig.debugEnabled value, so they are always equal and
     * cannot be switched apart.
     */
    protected static final boolean debugEnabled = AppConfig.debugEnabled;
    protected static final boolean verboseEnabled = AppConfig.debugEnabled;
    protected static final boolean traceEnabled = AppConfig.debugEnabled;


    /**
     * Forwards to renderTextFrame with a null layout. Callers that have no Page2 to hand still
     * reach the cache-or-download path, and TextFrameRenderer gets null for its layout argument.
     */
    private static void drawTextFrame(ProjectEditor pe, Page page, Bitmap bitmap, TextFrame textParam, Page2.TextFrame2 textFrameTemplate, int layoutScale, float zoomFactor)
    {
        PagePreviewRenderer.renderTextFrame(pe, page, bitmap, textParam, null, textFrameTemplate, layoutScale, zoomFactor);
    }

    /**
     * Draws one text frame from a pre-rendered text image. The image URL is built from the text,
     * its parameters, the template and the layout scale. If the editor already holds a live bitmap
     * for that URL, it is composited onto bitmap at once. If not, a download is queued, so the
     * text is missing from this preview and only appears after the download finishes and the page
     * is rendered again.
     */
    private static void renderTextFrame(ProjectEditor pe, Page page, Bitmap bitmap, TextFrame textParam, Page2 layout, Page2.TextFrame2 textFrameTemplate, int layoutScale, float zoomFactor)
    {
        // A frame whose value fails this check draws nothing and queues no download.
        if(AppUtils.isNullOrNullString(textParam.value))
        {
            return;
        }
        try
        {
            // The result is passed straight on as a flag to buildTextImageUrl, so the same text on
            // pages where it differs gets a different URL and cache entry.
            boolean isThermoBook = TextFrameUrls.isTextAllowed(pe.getProduct(), page);
            String url = TextFrameUrls.buildTextImageUrl(textParam.value, textParam, textFrameTemplate,
                    layoutScale, isThermoBook);
            // The zoom is truncated, not rounded, for the download key; for example, a zoomFactor
            // of 1.9 is sent as 1.
            int zoomLevel = (int)zoomFactor;
            Bitmap cached = pe.getBitmap(url);
            // A recycled bitmap is treated as a cache miss, because drawing it would throw.
            if(cached != null && !cached.isRecycled())
            {
                TextFrameRenderer.drawTextFrame(bitmap, cached, layout, textFrameTemplate, textParam, layoutScale);
            }
            else
            {
                // The key carries the page's editIdx, the truncated zoom, the URL and the
                // template, so the download is tied to this page and zoom level.
                pe.queueDownload(new DownloadKey(String.valueOf(page.editIdx), String.valueOf(zoomLevel), url, textFrameTemplate));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // Every master index from 1 to the item count must belong to a photo frame, text frame or sticker.
    private static boolean hasAllFrameIndices(Page2 layout) {
        if (layout == null) return false;
        boolean hasAll = true;
        // Example: 2 photo frames, 1 sticker and 1 text frame give 4, so indices 1, 2, 3 and 4
        // must each belong to some item. If two items share an index, at least one index in that
        // range is left without an owner and the result is false.
        int frameCount = layout.getPhotoFrames().size() + 0 + layout.getStickers().size() + layout.getTextFrames().size();
        // Items are checked in the same priority order that drawLayout uses to draw them: photo
        // frames, then text frames, then stickers.
        for (int i = 1; i < frameCount + 1; i++)
        {
            boolean found = false;
            for (Page2.PhotoFrame2 photoTemplate : layout.getPhotoFrames())
            {
                if (photoTemplate.getMasterIndex() == i)
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                for (Page2.TextFrame2 textTemplate : layout.getTextFrames())
                {
                    if (textTemplate.getMasterIndex() == i)
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    for (Page2.Sticker stickerTemplate : layout.getStickers())
                    {
                        if (stickerTemplate.getMasterIndex() == i)
                        {
                            found = true;
                            break;
                        }
                    }
                    // The loop keeps going after the first gap instead of returning early; the
                    // result is the same either way.
                    if (!found) hasAll = false;
                }
            }
        }
        return hasAll;
    }

    /**
     * Clips a canvas-product preview to a mask shape. Two drawable resources, a full overlay and a
     * mask, are named from the product name with "-" changed to "_" plus a suffix pair picked by
     * the page's layout id. Both are scaled to the preview size, the preview is drawn with the
     * overlay over it, and the mask then keeps only the pixels where it is opaque. The input
     * bitmap is left as it is and a new ARGB_8888 bitmap is returned.
     */
    public static Bitmap applyMask(Context context, String productName, Page page, Bitmap fullBitmap)
    {
        String prefix      = productName.replace("-", "_");
        String suffixFull;
        String suffixMask;
        // The listed layout ids fall into five groups, each with a fixed suffix pair. Any id that
        // is not listed, including an empty one, uses "_blank" and "_mask". Only the "_full",
        // "_full_v", "_half" and "_half_v" groups vary the overlay without changing the
        // orientation suffix of the mask.
        switch (page.layoutId) {
            case "6280":
            case "6284":
            case "6286":
            case "6288":
            case "6290":
            case "6381":
            case "6385":
            case "6389":
                suffixFull = "_full";
                suffixMask = "_mask";
                break;
            case "6281":
            case "6380":
            case "6384":
            case "6388":
                suffixFull = "_full_v";
                suffixMask = "_mask_v";
                break;
            case "6282":
            case "6285":
            case "6287":
            case "6289":
            case "6291":
            case "6383":
            case "6387":
            case "6391":
                suffixFull = "_half";
                suffixMask = "_mask";
                break;
            case "6283":
            case "6382":
            case "6386":
            case "6390":
                suffixFull = "_half_v";
                suffixMask = "_mask_v";
                break;
            case "6396":
            case "6397":
            case "6443":
            case "6444":
            case "6474":
            case "6475":
            case "6505":
            case "6506":
                suffixFull = "_blank_v";
                suffixMask = "_mask_v";
                break;
            default:
                suffixFull = "_blank";
                suffixMask = "_mask";
        }

        // Both resources must exist for this product and suffix; the names are built at run time,
        // so they can only be checked against the resources bundled with the app.
        Bitmap fullImg = BitmapFactory.decodeResource(context.getResources(),
                ResourceUtils.getResourceId(context, prefix + suffixFull));
        Bitmap maskImg = BitmapFactory.decodeResource(context.getResources(),
                ResourceUtils.getResourceId(context, prefix + suffixMask));

        // Scaling is done without filtering (the last argument is false), so the overlay and mask
        // edges stay hard and line up pixel for pixel with the preview.
        Bitmap fullScaled = Bitmap.createScaledBitmap(fullImg, fullBitmap.getWidth(),
                fullBitmap.getHeight(), false);
        Bitmap maskScaled = Bitmap.createScaledBitmap(maskImg, fullBitmap.getWidth(),
                fullBitmap.getHeight(), false);

        // The result always uses ARGB_8888, whatever config the preview was rendered with, because
        // the mask pass needs an alpha channel.
        Bitmap result = Bitmap.createBitmap(fullBitmap.getWidth(), fullBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        // DST_IN keeps the pixels already drawn and multiplies them by the mask's alpha, so fully
        // transparent mask pixels clear both the preview and the overlay at that spot.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Order matters: the preview goes down first, the overlay second so that it covers the
        // preview, and the mask last so that it cuts both layers at once.
        canvas.drawBitmap(fullBitmap, 0, 0, null);
        canvas.drawBitmap(fullScaled, 0, 0, null);
        canvas.drawBitmap(maskScaled, 0, 0, paint);

        // Clearing the xfermode has no effect on the returned bitmap, since the paint is not used
        // again.
        paint.setXfermode(null);

        return result;
    }

    /**
     * Returns null when no cached inside-up image exists for the hash. Otherwise the PNG is
     * decoded with ratio passed through as BitmapUtils' sampling argument.
     */
    public static Bitmap loadInsideUpImage(Context context, String hash, int ratio){
        File file = new File(getInsideUpPath(context, hash));
        if(!file.exists()) return null;
        return BitmapUtils.loadBitmapSampled(context, file.getAbsolutePath(), ratio);
    }

    /**
     * Renders at destinationScale 1, so the integer scale comes only from the screen width and the
     * page width.
     */
    public static Bitmap drawPreview(Context context, Template tpl, Page page, Page2 layoutDesign, ProductBase contentBase, Bitmap.Config bmpConfig, int destinationDpi)
    {
        return renderPreview(context, tpl, page, layoutDesign, contentBase, bmpConfig, destinationDpi, (float) 1);
    } // drawPreview

    /**
     * Main entry point. It sizes the preview, draws each layer of the page in list order onto one
     * bitmap, and returns that bitmap, masked for canvas products. It returns null when no
     * positive cell size can be found, when the page has no layers, or when any exception reaches
     * the outer catch. Later layers paint over earlier ones.
     */
    public static Bitmap renderPreview(Context context, Template tpl, Page page, Page2 layoutDesign, ProductBase contentBase, Bitmap.Config bmpConfig, int destinationDpi, float destinationScale)
    {
        try{

            Logger.printSeparator();
            Logger.log("DrawPreview", "layout.id", page.layoutId);
            // Must run before any helper that reads appContext is reached from the layer loop
            // below.
            PagePreviewRenderer.appContext = context;
            Canvas canvas = new Canvas();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // -1 marks an unknown size; the finally block below turns any size still negative into
            // a null result.
            int cell_w = -1;
            int cell_h = -1;
            try{
                // The layout's float size is truncated to whole layout units; a layout width of
                // 200.7 becomes 200.
                cell_w = (int)layoutDesign.getWidth();
                cell_h = (int)layoutDesign.getHeight();
            }
            catch(Exception ex)
            {
                Logger.printException(ex);
            }
            // Sizes are applied in order of rising priority: the layout, then a "size" content
            // value of the form "W@H", then the page's own width and height when both are
            // positive. For example, layout 200x300 with content "210@297" and page size 0x0 gives
            // 210x297.
            try {
                if(contentBase != null && contentBase.type.equals("size"))
                {
                    String[] sz = contentBase.value.split("@");
                    cell_w = Integer.parseInt(sz[0]);
                    cell_h = Integer.parseInt(sz[1]);
                }
                if(page.width > 0 && page.height > 0)
                {
                    cell_w = (int)page.width;
                    cell_h = (int)page.height;
                }
            }
            catch(Exception ex)
            {
                Logger.printException(ex);
            }
            finally {
                // A return inside finally runs whether or not the parsing above threw, so a failed
                // parse still leaves the size from the layout. It also means a page with no layers
                // returns null before any bitmap is allocated.
                if (cell_w < 0 || cell_h < 0 || page.layers == null || page.layers.size() <= 0) {
                    return null;
                }
            }
            int screenWidth = AppUtils.getDisplayMetrics(context).widthPixels;
            int baseWidth = cell_w;
            // The width used for scaling again comes from a "size" content value, which takes the
            // place of cell_w for this purpose even when the page's own width was used for the
            // canvas.
            if(contentBase != null && contentBase.type.equals("size"))
            {
                String[] sz = contentBase.value.split("@");
                baseWidth = Integer.parseInt(sz[0]);
            }
            // Worked example: a 1080-pixel-wide screen gives targetWidth 864; with baseWidth 200
            // that is 864 / 400 = 2.16, which rounds up to scale 3. A destinationScale of 1 keeps
            // 3, so a 200x300 cell becomes 600x900 pixels.
            float targetWidth = screenWidth * 0.8F;
            int scale = (int)Math.ceil(targetWidth / (baseWidth * 2));
            // ceil of a positive quotient is at least 1, so this guard only matters when the
            // quotient is not positive.
            scale = scale == 0? 1 : scale;
            // The product is truncated to an int; for example, scale 3 with destinationScale 0.5
            // gives 1, not 1.5.
            scale = (int)(scale * destinationScale);
            int r_w = cell_w * scale;
            int r_h = cell_h * scale;
            
            // 캔버스 제품인 경우, 짧은 변 * 0.018907564 만큼 가로와 세로를 각각 증가시킨다
            if(ProductHelper.isCanvasProduct(tpl.getProduct()))
            {
                float shadowScale = 0.018907564F;
                float targetW = (float)r_w;
                float sWidth = shadowScale * (r_w < r_h ? r_w : r_h);
                r_w = (int)(targetW + sWidth);
                float targetH = (float)r_h;
                r_h = (int)(targetH + sWidth);
            }
            Logger.log("DrawPreview", "layout.size", r_w, r_h);
            // The bitmap uses the caller's config; transparent is drawn first so that layers with
            // alpha compose over an empty page.
            Bitmap bitmap = Bitmap.createBitmap(r_w, r_h, bmpConfig);
            canvas.setBitmap(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
            // Holds the style entry whose "background" value the layout layers use. It stays null
            // when the template has no style or the style file cannot be read, and the page
            // background is then left as drawn by other layers.
            JSONObject jsonObject = null;
            try {
                // For a named style, the raw text resource "<product>_style" (with "-" changed to
                // "_") is parsed and the object under the style name is used; getJSONObject throws
                // if that name is missing, and the catch below then leaves the style null.
                if(!ResourceUtils.isNullOrEmpty(tpl.style))
                {
                    String str = ProjectEditor.readRawTextByName(appContext, tpl.getProduct().replaceAll("-", "_") + "_style");
                    JSONObject jsonStyle = new JSONObject(str);
                    jsonObject = jsonStyle.getJSONObject(tpl.style);
                }
                else if (tpl.product.equals("flipbook") || tpl.product.equals("flipbook-square") || tpl.product.equals("shashinbook-portrait-l")) {
                    String str = ProjectEditor.readRawTextByName(appContext, new StringBuilder().append(
                            tpl.getProduct().replaceAll("-", "_")).append("_product").toString());
                    JSONArray jsonArray = new JSONObject(str).optJSONArray("style");
                    for (int i = 0; i< jsonArray.length(); i++){
                        JSONObject style = jsonArray.optJSONObject(i);
                        if(style.optString("id", "").equals(tpl.style)){
                            jsonObject = style;
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                jsonObject = null;
                Logger.printException(ex);
            }
            JSONObject productJSON = null;
            try {
                // productJSON stays null if loading fails. The pagenumber and textframe layers
                // then fail inside their own try blocks and are logged, while the photoframe and
                // thumbnail lookups reach the outer catch.
                productJSON = PhotoPageUtils.loadProductJson(context, tpl.getProduct());
            } catch (Exception ex) {
                Logger.printException(ex);
            }
            // Caches page-number arrays by key for this call only, so that several pagenumber
            // layers on one page parse their JSON array once.
            HashMap<String, JSONArray> pageNumberCache = new HashMap<>();
            for (int idx = 0; idx < page.layers.size(); idx++) {
                Bitmap bmp = null;
                Layer layer = page.layers.get(idx);
                String layer_type = layer.type;
                Logger.log("DrawPreview", layer_type, layer);

                // Layout layers are drawn as a separate bitmap at the layer offset. Calendar items
                // for the layout's master id are drawn on top of it only when that bitmap was
                // produced and the layout has a positive master id.
                if(layer_type.equals("layout")){
                    bmp = drawLayout(tpl, page, layoutDesign, r_w, r_h, bmpConfig, scale, layer, jsonObject, destinationScale);
                    if (bmp != null && !bmp.isRecycled()) {
                        // The offsets are layer units multiplied by scale; for example, offsetX 5
                        // at scale 3 draws at x = 15.
                        canvas.drawBitmap(bmp, layer.offsetX*scale, layer.offsetY*scale, null);

                        if(layoutDesign != null && layoutDesign.getMasterId() > 0)
                        {
                            HashMap<String, String> condition = new HashMap<>();
                            condition.put("type", "calendar");
                            condition.put("master_id", String.valueOf(layoutDesign.getMasterId()));
                            drawCalendarItems(context, canvas, layer, layoutDesign, condition, scale);
                        }
                    }
                }
                else if(layer.type.equals("empty")){
                    // An "empty" layer swaps in a fresh bitmap filled with its colour (transparent
                    // when the value is blank). Anything drawn by earlier layers stays on the old
                    // bitmap and is not in the result, and later layers, as well as the returned
                    // bitmap, use the new one.
                    bitmap = Bitmap.createBitmap(r_w, r_h, bmpConfig);
                    canvas.setBitmap(bitmap);
                    canvas.drawColor(Color.parseColor(layer.value == null || layer.value.length() <= 0 ? "#00000000" : layer.value));
                } else if(layer_type.equals("layout-textframe"))
                {
                    // Text frames are drawn straight onto the page bitmap, with the layout's bleed
                    // removed from their positions.
                    drawPageTextFrames(bitmap, page, layoutDesign, scale, destinationScale);
                } else if (layer_type.equals("pagenumber")) {
                    JSONObject jsonPageNumber = null;
                    JSONArray jsonArray = null;
                    try{
                        jsonPageNumber = productJSON.getJSONObject("pagenumber");
                        // The key comes from the "pagenumber" object under the page's layout id.
                        // When that lookup fails AppUtils' null-string test, the page's layout
                        // name is used instead.
                        String pageKey = jsonPageNumber.optString(page.layoutId);
                        if(AppUtils.isNullOrNullString(pageKey))
                        {
                            pageKey = page.layoutName;
                        }
                        jsonArray = pageNumberCache.get(pageKey);
                        // On a cache miss the array is read with getJSONArray, which throws if the
                        // key is missing; the outer catch here logs it and the page-number layer
                        // is skipped.
                        if(jsonArray == null)
                        {
                            pageNumberCache.put(pageKey, jsonPageNumber.getJSONArray(pageKey));
                            jsonArray = pageNumberCache.get(pageKey);
                        }

                        if(jsonArray != null){
                            try {
                                PagePreviewRenderer.fillLayerTextFrames(context, bitmap, page, layer, scale, jsonArray, destinationScale, layoutDesign);
                            } catch (Exception ex) {
                                Logger.printException(ex);
                            }
                        }
                    }
                    catch (Exception ex) {
                        Logger.printException(ex);
                    }
                }
                else if(layer.type.equals("color")){
                    // A value starting with "$" is a directive, not a colour. Only the "$RECT"
                    // directive is handled below; any other "$" value draws nothing.
                    boolean dynamic = layer.value.startsWith("$");
                    if(!dynamic){
                        // A positive rectangle size fills just that rectangle. For example, offset
                        // 10,20 with size 100x50 at scale 3 fills 30,60 to 330,210.
                        if(layer.rectWidth > 0 && layer.rectHeight > 0){
                            Paint fillPaint = new Paint();
                            fillPaint.setAntiAlias(true);
                            int left = (int)(layer.offsetX*scale);
                            int top = (int) (layer.offsetY*scale);
                            int fillWidth = (int)(layer.rectWidth*scale);
                            int fillHeight = (int) (layer.rectHeight*scale);
                            fillPaint.setColor(Color.parseColor(layer.value == null || layer.value.length() <= 0 ? "#00000000" : layer.value));
                            canvas.drawRect(new Rect(left, top, left+fillWidth, top+fillHeight), fillPaint);
                        }
                        else if(layer.offsetX > 0 || layer.offsetY > 0) {
                            Paint fillPaint = new Paint();
                            fillPaint.setAntiAlias(true);
                            int left = (int)(layer.offsetX*scale);
                            int top = (int) (layer.offsetY*scale);
                            int fillWidth = (int)(r_w -layer.offsetX*scale);
                            int fillHeight = (int) (r_h -layer.offsetY*scale);
                            fillPaint.setColor(Color.parseColor(layer.value == null || layer.value.length() <= 0 ? "#00000000" : layer.value));
                            canvas.drawRect(new Rect(left, top, left+fillWidth, top+fillHeight), fillPaint);
                        }
                        else {
                            canvas.drawColor(Color.parseColor(layer.value == null || layer.value.length() <= 0 ? "#00000000" : layer.value));
                        }
                    }
                    // The directive reads "$RECT_<colour>_<left>_<top>_<width>_<height>", split on
                    // "_". Left and top are multiplied by scale, and a width or height of -1 runs
                    // to the canvas edge. For example, "$RECT_#FF0000_10_20_-1_50" at scale 3 on a
                    // 600x900 canvas fills 30,60 to 600,210. The colour part cannot contain "_".
                    if(layer.value.startsWith("$RECT")){
                        String[] parts = layer.value.split("_");
                        Paint rectPaint = new Paint();
                        rectPaint.setAntiAlias(true);
                        int rectLeft = Integer.parseInt(parts[2]) * scale;
                        int rectTop = Integer.parseInt(parts[3]) * scale;
                        int rectWidth = Integer.parseInt(parts[4]) == -1 ? canvas.getWidth() -rectLeft : Integer.parseInt(parts[4])*scale;
                        int rectHeight = Integer.parseInt(parts[5]) == -1 ? canvas.getHeight()-rectTop : Integer.parseInt(parts[5])*scale;
                        rectPaint.setColor(Color.parseColor(parts[1]));
                        canvas.drawRect(new Rect(rectLeft, rectTop, rectLeft+rectWidth, rectTop+rectHeight), rectPaint);
                    }
                }
                else if(layer.type.equals("resources")){
                    // For the product id tested here, flap pages skip their resource layers while
                    // the layout filter is off. The same condition makes drawLayout paint those
                    // flap pages plain white.
                    if( tpl.getProduct().equals("shashinbook-portrait-l") && !ProjectEditor.getInstance().isLayoutFilterEnabled() ){
                        if(page.type.equals("backflap") || page.type.equals("frontflap")){
                            continue;
                        }
                    }
                    // The resolved placeholder names the image. If resolution throws, the raw
                    // layer value is used, and because drawing sits in the finally block it runs
                    // either way.
                    String text = layer.value;
                    try{
                        text = TemplateTextResolver.resolvePlaceholder(appContext, tpl, page, layer.value);
                    }
                    catch(Exception ex){
                        text = layer.value;
                    }
                    finally
                    {
                        // For the product id tested here, the image is loaded from a theme file
                        // path with bleed handling; all other products treat the text as a
                        // drawable resource name.
                        if (tpl.product.equals("greeting-folded-card")) {
                            String path = PhotoPageUtils.getImagePath(appContext, tpl.getTheme(), text);
                            bmp = drawBleedImage(appContext, bitmap, layer, path, scale);
                        } else {
                            int layerResId = ResourceUtils.getResourceId(appContext, text);
                            bmp = drawImageLayer(appContext, bitmap, layer, layerResId, scale);
                        }
                        // The image is stretched from the scaled layer offset to the bottom-right
                        // corner of the canvas, whatever its own aspect ratio.
                        if(bmp != null && !bmp.isRecycled()) {
                            canvas.drawBitmap(bmp,
                                    new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
                                    new Rect((int) layer.offsetX*scale, (int) layer.offsetY*scale, canvas.getWidth(), canvas.getHeight()), paint);
                        }
                    }
                }
                else if(layer.type.equals("textframe")){
                    try{
                        // The resolved layer value selects an array under "textframe" in the
                        // product JSON. Each entry in that array is drawn as its own text frame. A
                        // missing key throws inside this try and is only logged.
                        JSONArray jsonArray = productJSON.optJSONObject("textframe").optJSONArray(TemplateTextResolver.resolvePlaceholder(appContext, tpl, page, layer.value));
                        for(int zLoop = 0;zLoop < jsonArray.length();zLoop++){
                            drawJsonTextFrame(context, bitmap, tpl, page, layer, jsonArray.optJSONObject(zLoop), scale, layoutDesign, destinationScale);
                        }
                    }
                    catch(Exception ex)
                    {
                        Logger.printException(ex);
                    }
                } else if(layer.type.equals("sticker")){
                    // The resolved value is a list of "key=value" pairs joined by ":", such as
                    // "type=pagestyle:group=a". It becomes the lookup condition for master
                    // stickers. A pair without "=" throws, which the outer catch turns into a null
                    // result for the whole page.
                    String text = TemplateTextResolver.resolvePlaceholder(appContext, tpl, page,layer.value);
                    HashMap<String, String> condition = new HashMap<>();
                    String[] pairs = text.split(":");
                    boolean pageStyleType = false;
                    for (int i = 0; i < pairs.length; i++){
                        String[] keyValue = pairs[i].split("=");
                        String key = keyValue[0];
                        String value = keyValue[1];
                        if(key.equals("type") && value.equals("pagestyle")){
                            pageStyleType = true;
                        }
                        condition.put(key, value);
                    }
                    // Pagestyle stickers also filter on the template's page-style appearance id.
                    if(pageStyleType)
                    {
                        condition.put("appearance_id", ProjectEditor.getInstance().getTemplate().getAppearancePageStyle());
                    }
                    // page_id is always set from the page last, so it replaces any page_id given
                    // in the layer value.
                    condition.put("page_id", page.id);
                    if(pageStyleType){
                        PagePreviewRenderer.drawPagestyleStickers(context, canvas, layer, condition, scale, layoutDesign);
                    } else{
                        PagePreviewRenderer.drawStickers(context, canvas, layer, condition, scale);
                    }
                }
                else if(layer.type.equals("photoframe")){
                    // Unlike the other JSON-driven layers, this lookup has no local try, so a
                    // missing "photoframe" object or key ends the whole render with null.
                    JSONArray jsonArray = productJSON.optJSONObject("photoframe").optJSONArray(TemplateTextResolver.resolvePlaceholder(appContext, tpl, page,layer.value));
                    for(int zLoop = 0;zLoop < jsonArray.length();zLoop++){
                        PageRenderer.drawTemplateItem(context, bitmap, tpl, layer, jsonArray.optJSONObject(zLoop), scale);
                    }
                } else if(layer.type.equals("thumbnail")){
                    // Only JSONException is caught here; other exceptions from the thumbnail
                    // lookup reach the outer catch and the whole page returns null.
                    try{
                        JSONObject thumbnailJson = productJSON.optJSONObject("thumbnail");
                        JSONArray jsonArray = thumbnailJson.optJSONArray(TemplateTextResolver.resolvePlaceholder(appContext, tpl, page,layer.value));
                        drawThumbnails(context, bitmap, jsonArray, scale, tpl);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if(layer.type.equals("template_sticker")){
                    // scale is passed as an int here and widened to float by drawTemplateSticker.
                    drawTemplateSticker(canvas, bitmap, layer, page, layoutDesign, scale);
                }
                // Only layout and resource layers set bmp. Their bitmaps have already been drawn
                // onto the canvas, so they can be recycled here.
                if(bmp != null) BitmapUtils.recycleSafely(bmp);
            }
            // The page-number cache holds only this call's JSON arrays, and nothing refers to it
            // after this.
            pageNumberCache.clear();
            System.gc();

	        // isCanvasProduct
            if(ProductHelper.isCanvasProduct(ProjectEditor.getInstance().getProduct()))
            {
                return applyMask(appContext, ProjectEditor.getInstance().getProduct(), page, bitmap);
            }
            else{
                return bitmap;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Returns a new bitmap with the given margins cut off, and recycles the input, so callers must
     * not use image after this call. Null or recycled input gives null. The margins must be
     * smaller than the image; otherwise the width or height comes out at zero or less and
     * createBitmap throws.
     */
    private static Bitmap cropBleed(Bitmap image, float bleedLeft, float bleedTop, float bleedRight, float bleedBottom) {
        if (image == null || image.isRecycled()) {
            return null;
        }
        // Margins are rounded separately from the size. For example, a 630x420 image with bleed 15
        // on every side gives a 600x390 result cut from 15,15.
        int left = Math.round(bleedLeft);
        int top = Math.round(bleedTop);
        int width = Math.round(image.getWidth() - bleedLeft - bleedRight);
        int height = Math.round(image.getHeight() - bleedTop - bleedBottom);

        // The cropped bitmap keeps the source config, so an alpha channel, if present, is
        // preserved.
        Bitmap cropped = Bitmap.createBitmap(width, height, image.getConfig());
        Canvas canvasCrop = new Canvas(cropped);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Rect src = new Rect(left, top, left + width, top + height);
        Rect dst = new Rect(0, 0, width, height);
        canvasCrop.drawBitmap(image, src, dst, paint);
        BitmapUtils.recycleSafely(image);
        Logger.log("DrawPreview", "layout.bleed.src", "left:" + src.left, "top:" + src.top, "right:" + src.right, "bottom:" + src.bottom);
        Logger.log("DrawPreview", "layout.bleed.dst", "left:" + dst.left, "top:" + dst.top, "right:" + dst.right, "bottom:" + dst.bottom);
        return cropped;
    }

    /**
     * Decodes image to fit the target bitmap and then removes the layer's bleed, which is
     * multiplied by scale. With no bleed on any side, the decoded image is returned as it is.
     */
    private static Bitmap drawBleedImage(Context context, Bitmap bitmap, Layer layer, Object image, int scale) {
        int max_w = bitmap.getWidth();
        int max_h = bitmap.getHeight();
        // image is passed through as an Object, so it may be a path or any other form that
        // BitmapUtils.decodeBitmapWithOptions accepts.
        Bitmap bmp = BitmapUtils.decodeBitmapWithOptions(context, image, max_w, max_h, -1);
        if (layer.bleedLeft + layer.bleedTop + layer.bleedRight + layer.bleedBottom <= 0) {
            return bmp;
        }

        // At scale 6 or more, the image is first resized to a fixed 900x666 pixels, so the bleed
        // crop below is taken from that size and not from the decoded one.
        if (scale >= 6) {
            bmp = Bitmap.createScaledBitmap(bmp, 900, 666, false);
        }

        // Example: bleedLeft 5 at scale 3 crops 15 pixels from the left edge.
        return cropBleed(bmp, layer.bleedLeft*scale, layer.bleedTop*scale, layer.bleedRight*scale, layer.bleedBottom*scale);
    }

    /**
     * Each entry gives x, y, width and height in layout units, multiplied by scale. A grey outline
     * is drawn before the page is looked up. If no page has the entry's editIdx, that entry is
     * skipped and the later entries are still drawn.
     */
    private static void drawThumbnails(Context context, Bitmap bitmap, JSONArray jsonArray, int scale, Template template) throws JSONException {
        // Each entry is drawn on its own, so a missing page for one editIdx skips only that entry.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject thumbnail = jsonArray.getJSONObject(i);
            float x = (float) thumbnail.optDouble("x") * scale;
            float y = (float) thumbnail.optDouble("y") * scale;
            float width = (float) thumbnail.optDouble("width") * scale;
            float height = (float) thumbnail.optDouble("height") * scale;
            int editIdx = thumbnail.optInt("editIdx");
            // A new Canvas over the same bitmap is made for every entry; each one draws onto the
            // shared page bitmap.
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setColor(Color.parseColor("#BFBFBF"));
            canvas.drawRect(x, y, x + width, y + height, paint);
            Page findPage = null;
            // The search goes through faces in order, and within each face through its pages,
            // stopping at the first page whose editIdx matches.
            Iterator<FaceImpl> faceIteratorAll = template.getFaces().iterator();
            while(faceIteratorAll.hasNext())
            {
                FaceImpl face = faceIteratorAll.next();
                Iterator<Page> pageIterator = face.pages.iterator();
                while (pageIterator.hasNext()) {
                    Page page = pageIterator.next();
                    if(page.editIdx == editIdx) {
                        findPage = page;
                        break;
                    }
                }
                if(findPage != null)
                {
                    break;
                }
            }
            if (findPage == null) {
                continue;
            }
            // The found page's own layout is used, not the layout of the page being previewed, so
            // each thumbnail shows its page at that page's size.
            Page2 layout = ProjectEditor.getInstance().getPageLayout(findPage);

            // If reading the layout size throws, the size stays -1 and the bitmap created in
            // drawLayoutBackground fails, which ends this thumbnail loop with the exception.
            int cell_w = -1;
            int cell_h = -1;
            try {
                cell_w = Math.round(layout.getWidth()) * scale;
                cell_h = Math.round(layout.getHeight()) * scale;
            } catch (Exception ex) {
                Logger.printException(ex);
            }
            // Only a named style is looked up here. The product-file style lookup in renderPreview
            // is not repeated, so those templates show thumbnails without a styled background.
            JSONObject jsonObject = null;
            try {
                if(!ResourceUtils.isNullOrEmpty(template.style))
                {

                    String str = ProjectEditor.readRawTextByName(context, template.getProduct().replaceAll("-", "_") + "_style");
                    JSONObject jsonStyle = new JSONObject(str);
                    jsonObject = jsonStyle.getJSONObject(template.style);
                }
            } catch (Exception ex) {
                Logger.printException(ex);
            }

            // Always ARGB_8888, whatever config the preview page uses.
            Bitmap drawBitmap = drawLayoutBackground(findPage, layout, cell_w, cell_h, Bitmap.Config.ARGB_8888, scale, jsonObject);


            int dstBitWidth = drawBitmap.getWidth();
            int dstBitHeight = drawBitmap.getHeight();

            // The rendered page is scaled to exactly the thumbnail rectangle, even when the aspect
            // ratios differ. For example, a 600x900 render put into a 180x270 box gives 0.3 on
            // both axes.
            Matrix matrix = new Matrix();
            float scaleWidth = width/(float) dstBitWidth;
            float scaleHeight = height/(float) dstBitHeight;
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap bitmapResize = Bitmap.createBitmap(drawBitmap, 0, 0,
                    dstBitWidth, dstBitHeight, matrix, true);
            canvas.drawBitmap(bitmapResize, (int) x, (int) y, new Paint());
        }
    }

    /**
     * Renders a page's background and photo frames at scale into a bitmap widened by the layout's
     * bleed, then crops the bleed off. The result is cell_w x cell_h. It serves only thumbnails,
     * so no stickers or text are drawn.
     */
    private static Bitmap drawLayoutBackground(Page findPage, Page2 layout, int cell_w, int cell_h, Bitmap.Config config, int scale, JSONObject jsonObject){
        int leftGap = 0;
        int topGap = 0;
        int rightGap = 0;
        int bottomGap = 0;
        // Bleed is rounded to whole layout units before scaling; for example, 2.6 becomes 3 and
        // then 9 at scale 3.
        try {
            leftGap = Math.round(layout.getBleedLeft()) * scale;
            topGap = Math.round(layout.getBleedTop()) * scale;
            rightGap = Math.round(layout.getBleedRight()) * scale;
            bottomGap = Math.round(layout.getBleedBottom()) * scale;
            cell_w +=leftGap+rightGap;
            cell_h +=topGap+bottomGap;
        } catch (Exception ex1) {
            Logger.printException(ex1);
            leftGap = 0;
            topGap = 0;
            rightGap = 0;
            bottomGap = 0;
        }
        Bitmap resBitmap = Bitmap.createBitmap(cell_w, cell_h, config);
        Logger.log("DrawPreview", "layout.drawLayout.size", cell_w, cell_h);
        // The style background is used only when the page opts in with applyStyle and a style
        // object exists.
        if (findPage.applyStyle && jsonObject != null) {
            Canvas canvas = new Canvas(resBitmap);
            try {
                String from_data = jsonObject.getString("background");
                // Splitting with a limit of 2 keeps everything after the first "_" whole, so
                // "$FILE_bg_main" names the resource "bg_main" and "$COLOR_#FFFFFF" gives the
                // colour "#FFFFFF". Any other prefix draws no background.
                String[] tmp_data = from_data.split("_", 2);
                if (tmp_data[0].equals("$FILE")) {
                    Paint backgroundPaint = new Paint();
                    backgroundPaint.setAntiAlias(true);
                    backgroundPaint.setFilterBitmap(true);
                    int bdid = ResourceUtils.getResourceId(appContext, tmp_data[1]);
                    Bitmap backgroundBitmap = BitmapFactory.decodeResource(appContext.getResources(), bdid);
                    canvas.drawBitmap(backgroundBitmap, new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight()), new Rect(0, 0, resBitmap.getWidth(), resBitmap.getHeight()), backgroundPaint);
                    BitmapUtils.recycleSafely(backgroundBitmap);
                } else if (tmp_data[0].equals("$COLOR")) {
                    canvas.drawColor(Color.parseColor(tmp_data[1]));
                }
            } catch (Exception ex) {
                Logger.printException(ex);
            }
        }
        // Photo frames are drawn only when the page has photos and its layout declares photo
        // frames; each photo's template is looked up by its idx.
        ArrayList<Page2.PhotoFrame2> layoutPhotoframe = layout.getPhotoFrames();
        if (findPage.photos != null && findPage.photos.size() > 0 && layoutPhotoframe != null && layoutPhotoframe.size() > 0) {
            Logger.log("DrawPreview.photoframe.size", findPage.photos.size());
            for (PhotoFrame frame : findPage.photos) {
                Page2.PhotoFrame2 template = layout.findPhotoFrame(frame.idx);
                // A non-empty link of the form "<editIdx>-<photo index>" points to a photo on
                // another page. The frame takes its media, path, orientation, flip and rotation
                // from that photo before it is drawn.
                if(!frame.link.equals("")){
                    ProjectEditor pe = ProjectEditor.getInstance();
                    String[] links = frame.link.split("-");
                    int linkPage = Integer.parseInt(links[0]);
                    int linkPhoto = Integer.parseInt(links[1]);

                    // These updates change the page's own PhotoFrame objects, so the copied values
                    // stay after the preview is rendered.
                    frame.mediaId = pe.findPageByEditIdx(linkPage).photos.get(linkPhoto).mediaId;
                    frame.setAbsolutePhotoPath(pe.findPageByEditIdx(linkPage).photos.get(linkPhoto).getOriginalPhotoPath());
                    frame.orientation = pe.findPageByEditIdx(linkPage).photos.get(linkPhoto).orientation;
                    frame.flip = pe.findPageByEditIdx(linkPage).photos.get(linkPhoto).flip;
                    frame.rotate = pe.findPageByEditIdx(linkPage).photos.get(linkPhoto).rotate;

                    // The frame is laid out again for its own layout before its position is
                    // copied, so its width and height belong to this page and not to the linked
                    // one.
                    PhotoPageUtils.layoutPhotoFrameAt(appContext, pe.getProduct(), frame, pe.getPageLayout(findPage));

                    PhotoFrame linkFrame = pe.findPageByEditIdx(linkPage).photos.get(linkPhoto);
                    // The position is scaled by the size ratio between the two frames. For
                    // example, linked x 40 and width 200 with this frame's width 100 gives x 20.
                    frame.x = linkFrame.x * (frame.width * 1.0f / linkFrame.width);
                    frame.y = linkFrame.y * (frame.height * 1.0f / linkFrame.height);
                }
                PageRenderer.drawPhotoFrame(appContext, resBitmap, frame, template, scale, layout);
            }
        }
        // Cropping the gaps added above brings the size back to the cell_w x cell_h that was
        // passed in.
        return cropBleed(resBitmap, leftGap, topGap, rightGap, bottomGap);
    }

    /**
     * Draws a warning or error icon at the bottom-right corner of a photo frame on an already
     * rendered page bitmap. Layout units are mapped to pixels by the bitmap's height divided by
     * height. Insets from ProductHelper move the frame's box inward, and the box is capped at
     * width x height. Any exception is printed and leaves the bitmap unchanged.
     */
    public static void drawAlertIcon(Context context, Bitmap bitmap, float width, float height, Page2.PhotoFrame2 photoTemplate, Page2 layout, Layer layer, int alertLevel)
    {
        try {
            // LEVEL_WARNING selects one icon resource, and every other level selects the other.
            Bitmap icon = alertLevel == EditData.EditEntry.LEVEL_WARNING
                    ? BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_alert_org)
                    : BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_alert_red);
            // Example: a 900-pixel-high bitmap for a page 300 units high gives ratio 3, which
            // converts every layout distance below.
            float ratio = bitmap.getHeight() / height;
            float insetLeft = ProductHelper.getHorizontalMargin(layout, photoTemplate);
            float insetTop = ProductHelper.getHeightSpace(layout, photoTemplate);
            float insetRight = ProductHelper.getHorizontalGap(layout, photoTemplate);
            float insetBottom = ProductHelper.getVerticalMargin(layout, photoTemplate);
            ProductHelper.getHorizontalSpace(layout, photoTemplate);
            float headerHeight = ProductHelper.getSideSpace(layout, photoTemplate);
            float footerHeight = ProductHelper.getVerticalSpace(layout, photoTemplate);
            // The frame's left edge is moved by the layout bleed, the layout and layer offsets and
            // the left inset. Only the top inset and layer offset apply vertically, with no layout
            // offset.
            float left = (photoTemplate.getX() - layout.getBleedLeft() + layout.getOffsetX() + layer.offsetX + insetLeft) * ratio;
            float top = (photoTemplate.getY() - layout.getBleedTop() + layer.offsetY + insetTop) * ratio;
            float frameWidth = (photoTemplate.getWidth() - insetLeft - insetRight) * ratio;
            float frameHeight = (photoTemplate.getHeight() - insetTop - insetBottom - headerHeight - footerHeight) * ratio;
            // The frame box is capped at the page size, so an oversized frame never places the
            // icon beyond width x height.
            float maxWidth = width * ratio;
            if (frameWidth > maxWidth) {
                frameWidth = maxWidth;
            }
            float maxHeight = height * ratio;
            if (frameHeight > maxHeight) {
                frameHeight = maxHeight;
            }
            // shrink the icon when the frame is smaller than three icons
            float iconScale = 1.0f;
            // Example: a 48x48 icon in a 120x300 frame is shrunk because 120 is less than 144;
            // iconScale = 120 / 144, about 0.83, so the icon is drawn about 40 pixels wide.
            if (frameWidth < icon.getWidth() * 3 || frameHeight < icon.getHeight() * 3) {
                iconScale = Math.min(frameWidth, frameHeight) / (icon.getWidth() * 3);
            }
            Matrix matrix = new Matrix();
            matrix.setScale(iconScale, iconScale);
            Bitmap scaledIcon = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true);
            // Subtracting the scaled icon size puts the icon's bottom-right corner on the frame's
            // bottom-right corner.
            new Canvas(bitmap).drawBitmap(scaledIcon, left + frameWidth - scaledIcon.getWidth(),
                    top + frameHeight - scaledIcon.getHeight(), new Paint());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Renders a layout layer into a bitmap of cell size plus bleed: style background first, then
     * photo frames, stickers, text frames and thumbnails. The bleed is cropped off before
     * returning. Items follow master-index order when the data source enables it and every index
     * is owned; otherwise each kind is drawn in turn, later ones over earlier ones. Any exception
     * gives null.
     */
    private static Bitmap drawLayout(Template tpl, Page page, Page2 layoutDesign, int cell_w, int cell_h, Bitmap.Config bmpConfig, int scale, Layer layer, JSONObject jsonObject, float destinationScale){
        try {
            Page2 linkedLayout = null;
            Page2 templateLayout = null;
		    ProjectEditor pe = ProjectEditor.getInstance();
            // A page that names a template uses that template's layout when the editor's layout
            // map has it, and falls back to layoutDesign otherwise. templateLayout stays null in
            // the fallback, which disables master-index drawing and template stickers.
            if(!AppUtils.isNullOrNullString(page.getTemplateId()))
            {
                templateLayout = pe.getLayoutsMap().get(Integer.parseInt(page.getTemplateId()));
                if(templateLayout != null)
                {
                    linkedLayout = templateLayout;
                }
                else{
                    linkedLayout = layoutDesign;
                }
            }
            else{
                linkedLayout = layoutDesign;
            }
            // Gaps stay 0 when no layout is known, so the bitmap is just the cell size and
            // cropBleed removes nothing.
            int leftGap = 0;
            int topGap = 0;
            int rightGap = 0;
            int bottomGap = 0;
            if(linkedLayout != null) {
                leftGap = Math.round(linkedLayout.getBleedLeft()) * scale;
                topGap = Math.round(linkedLayout.getBleedTop()) * scale;
                rightGap = Math.round(linkedLayout.getBleedRight()) * scale;
                bottomGap = Math.round(linkedLayout.getBleedBottom()) * scale;
            }
            // Example: a 600x900 cell with bleed 3 on each side at scale 3 gives 618x918 pixels
            // before the crop.
            int drawWidth = cell_w + (leftGap + rightGap);
            int drawHeight = cell_h + (topGap + bottomGap);
            Bitmap resBitmap = Bitmap.createBitmap(drawWidth, drawHeight, bmpConfig);
            // Flap pages of the product id tested here, with the layout filter off, render as
            // plain white with no style, frames or text.
            if(tpl.getProduct().equals("shashinbook-portrait-l") && !ProjectEditor.getInstance().isLayoutFilterEnabled()){
                if(page.type.equals("backflap") || page.type.equals("frontflap")){
                    Canvas canvas = new Canvas(resBitmap);
                    canvas.drawColor(Color.parseColor("#FFFFFF"));
                    return cropBleed(resBitmap, leftGap, topGap, rightGap, bottomGap);
                }
            }
            Logger.log("DrawPreview", "layout.drawLayout.size", drawWidth, drawHeight);

            try {
                // The background reads "background" as "$FILE_<resource>" or "$COLOR_<colour>",
                // split at the first "_" as in drawLayoutBackground.
                if (page.applyStyle && jsonObject != null) {
                    Canvas canvas = new Canvas(resBitmap);
                    try {
                        String from_data = jsonObject.getString("background");
                        String[] tmp_data = from_data.split("_", 2);
                        if (tmp_data[0].equals("$FILE")) {
                            Paint backgroundPaint = new Paint();
                            backgroundPaint.setAntiAlias(true);
                            backgroundPaint.setFilterBitmap(true);
                            int bdid = ResourceUtils.getResourceId(appContext, tmp_data[1]);
                            Bitmap backgroundBitmap = BitmapFactory.decodeResource(appContext.getResources(), bdid);
					        // Front flaps of the product id tested here fill only the first
					        // (layout width + 3) x scale pixels; the rest of the bitmap stays
					        // transparent.
					        if(pe.getProduct().equals("shashinbook-portrait-l") && page.type.equals("frontflap")){
						        float frontPageWidth = (linkedLayout.getWidth() + 3.0f) * scale;
                                canvas.drawBitmap(backgroundBitmap, new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight()), new RectF(0, 0, frontPageWidth, resBitmap.getHeight()), backgroundPaint);
					        } else {
						        canvas.drawBitmap(backgroundBitmap, new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight()), new Rect(0, 0, resBitmap.getWidth(), resBitmap.getHeight()), backgroundPaint);
					        }
                            BitmapUtils.recycleSafely(backgroundBitmap);
                        } else if (tmp_data[0].equals("$COLOR")) {
                            if(pe.getProduct().equals("shashinbook-portrait-l") && page.type.equals("frontflap")) {
								Paint backgroundPaint = new Paint();
								backgroundPaint.setColor(Color.parseColor(tmp_data[1]));
								backgroundPaint.setStyle(Paint.Style.FILL);
								float frontPageWidth = (linkedLayout.getWidth() + 3.0f) * scale;
								canvas.drawRect(new RectF(0, 0, frontPageWidth, resBitmap.getHeight()), backgroundPaint);
                            } else {
							    canvas.drawColor(Color.parseColor(tmp_data[1]));
                            }
                        }
                    } catch (Exception ex) {
                        Logger.printException(ex);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Master-index order needs both the data-source flag and an index set that runs from 1
            // to the item count with no gaps, as checked by hasAllFrameIndices on the template
            // layout.
            if(EditorSdk.getInstance().getDataSource().isMasterIndexEnabled(pe.getProduct()) && hasAllFrameIndices(templateLayout)){
                // draw items in master index order
                int frameCount = templateLayout.getPhotoFrames().size() + 0 + templateLayout.getStickers().size() + templateLayout.getTextFrames().size();
                // For each index, photo frames are searched first, then stickers, then text
                // frames, and only the first owner found is drawn, so items with higher indices
                // paint over lower ones.
                for (int i = 1; i < frameCount + 1; i++)
                {
                    boolean found = false;
                    for (Page2.PhotoFrame2 photoTemplate : templateLayout.getPhotoFrames())
                    {
                        if (photoTemplate.getMasterIndex() == i)
                        {
                            // The page must hold a photo frame for this template index; f is used
                            // directly below.
                            PhotoFrame f = page.getPhotoFrameByIdx(photoTemplate.getIndex());
                            // The linked frame's size is copied before the position, so the ratios
                            // below are 1 and x and y equal the linked frame's values. The copied
                            // values are written into the page's own frame object.
                            if(!f.link.equals("")){
                                String[] links = f.link.split("-");
                                int linkPage = Integer.parseInt(links[0]);
                                int linkPhoto = Integer.parseInt(links[1]);

                                PhotoFrame linkFrame = pe.findPageByEditIdx(linkPage).photos.get(linkPhoto);
                                f.scale = linkFrame.scale;
                                f.width = linkFrame.width;
                                f.height = linkFrame.height;
                                f.x = linkFrame.x * (f.width * 1.0f / linkFrame.width);
                                f.y = linkFrame.y * (f.height * 1.0f / linkFrame.height);
                                f.mediaId = linkFrame.mediaId;
                                f.setAbsolutePhotoPath(linkFrame.getOriginalPhotoPath());
                                f.orientation = linkFrame.orientation;
                                f.flip = linkFrame.flip;
                                f.rotate = linkFrame.rotate;
                            }
                            PageRenderer.drawPhotoFrame(appContext, resBitmap, f, photoTemplate, scale, linkedLayout);
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                    {
                        for (Page2.Sticker stickerTemplate : templateLayout.getStickers())
                        {
                            if (stickerTemplate.getMasterIndex() == i)
                            {
                                float stickerX = stickerTemplate.getX() * scale;
                                float stickerY = stickerTemplate.getY() * scale;
                                float stickerWidth = stickerTemplate.getWidth() * scale;
                                float stickerHeight = stickerTemplate.getHeight() * scale;
                                // Sticker images are read from the "sticker" cache folder under a
                                // name made of the image name and image id joined together.
                                String stickerPath = CacheFiles.buildImagePath(appContext, "sticker", stickerTemplate.getImage() + stickerTemplate.getImageId());
                                Bitmap stickerBitmap = BitmapUtils.loadBitmap(appContext, stickerPath);
                                // On framed-print products, stickers on "framed" pages are
                                // recoloured with the frame's laser colour before they are drawn.
                                if (ProductHelper.isFramedPrintProduct(pe.getProduct()) && page.type.equals("framed")) {
                                    stickerBitmap = applyColorFilter(pe, stickerBitmap);
                                }
                                if(stickerBitmap != null) {
                                    Canvas canvas = new Canvas(resBitmap);
                                    Paint paint = new Paint();
                                    paint.setAntiAlias(true);
                                    paint.setFilterBitmap(true);
                                    // A null source rect stretches the whole sticker image over
                                    // its scaled template rectangle.
                                    canvas.drawBitmap(stickerBitmap, null,
                                            new Rect((int) stickerX, (int) stickerY, (int) (stickerX + stickerWidth),
                                                    (int) (stickerY + stickerHeight)),
                                            paint);
                                    BitmapUtils.recycleSafely(stickerBitmap);
                                }
                                found = true;
                                break;
                            }
                        }
                        if (!found)
                        {
                            for (Page2.TextFrame2 textTemplate : templateLayout.getTextFrames())
                            {
                                if (textTemplate.getMasterIndex() == i)
                                {
                                    // The page must hold a text frame for this template index.
                                    TextFrame param = page.getTextFrameByIdx(textTemplate.getIndex());

                                    String text = param.value;

                                    // Names starting with "$" take their text from project data;
                                    // the vertical-layout form is stored back into the page's text
                                    // frame and drawn, while the check below uses the plain token
                                    // value.
                                    if (param.name.startsWith("$"))
                                    {
                                        text = TextFrameRenderer.resolveProjectToken(param.name);
                                        param.value = textTemplate.toVerticalLayout(text);
                                    }
                                    if(!AppUtils.isNullOrNullString(text))
                                    {
                                        PagePreviewRenderer.renderTextFrame(pe, page, resBitmap, param, linkedLayout, textTemplate, scale, destinationScale);
                                    }
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            else {
                // In the fallback path the frames are drawn in the page's own list order, not by
                // master index.
                if (page.photos != null && page.photos.size() > 0 && linkedLayout != null) {
                    ArrayList<Page2.PhotoFrame2> layoutPhotoframe = linkedLayout.getPhotoFrames();
                    if (layoutPhotoframe != null && layoutPhotoframe.size() > 0) {
                        Logger.log("DrawPreview.photoframe.size", page.photos.size());
                        for (PhotoFrame frame : page.photos) {
                            Page2.PhotoFrame2 template = null;
                            // There is no break, so when several templates share an index the last
                            // one wins; with no match, null is passed on to drawPhotoFrame.
                            for (Page2.PhotoFrame2 p : layoutPhotoframe) {
                                if (frame.idx == p.getIndex()) {
                                    template = p;
                                }
                            }
                            // Same link handling as in the master-index path; the copied width and
                            // height make the position ratios 1.
                            if(!frame.link.equals("")){
                                String[] links = frame.link.split("-");
                                int linkPage = Integer.parseInt(links[0]);
                                int linkPhoto = Integer.parseInt(links[1]);

                                PhotoFrame linkFrame = pe.findPageByEditIdx(linkPage).photos.get(linkPhoto);
                                frame.scale = linkFrame.scale;
                                frame.width = linkFrame.width;
                                frame.height = linkFrame.height;
                                frame.x = linkFrame.x * (frame.width * 1.0f / linkFrame.width);
                                frame.y = linkFrame.y * (frame.height * 1.0f / linkFrame.height);
                                frame.mediaId = linkFrame.mediaId;
                                frame.setAbsolutePhotoPath(linkFrame.getOriginalPhotoPath());
                                frame.orientation = linkFrame.orientation;
                                frame.flip = linkFrame.flip;
                                frame.rotate = linkFrame.rotate;
                            }
                            PageRenderer.drawPhotoFrame(appContext, resBitmap, frame, template, scale, linkedLayout);
                        }
                    }
                }

                // Stickers come only from a template layout; a page without a resolved template
                // draws none in this path.
                if(templateLayout != null && templateLayout.getStickers().size() > 0)
                {
                    for (Page2.Sticker stickerTemplate : templateLayout.getStickers())
                    {
                        float stickerX = stickerTemplate.getX() * scale;
                        float stickerY = stickerTemplate.getY() * scale;
                        float stickerWidth = stickerTemplate.getWidth() * scale;
                        float stickerHeight = stickerTemplate.getHeight() * scale;
                        String stickerPath = CacheFiles.buildImagePath(appContext, "sticker", stickerTemplate.getImage() + stickerTemplate.getImageId());
                        Bitmap stickerBitmap = BitmapUtils.loadBitmap(appContext, stickerPath);
                        if (ProductHelper.isFramedPrintProduct(pe.getProduct()) && page.type.equals("framed")) {
                            stickerBitmap = applyColorFilter(pe, stickerBitmap);
                        }
                        if(stickerBitmap != null) {
                            Canvas canvas = new Canvas(resBitmap);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setFilterBitmap(true);
                            canvas.drawBitmap(stickerBitmap, null,
                                    new Rect((int) stickerX, (int) stickerY, (int) (stickerX + stickerWidth),
                                            (int) (stickerY + stickerHeight)),
                                    paint);
                            BitmapUtils.recycleSafely(stickerBitmap);
                        }
                    }
                }
                // Text frames are drawn after photos and stickers, so they appear on top of them.
                List<TextFrame> layerTexts = page.texts;
                if (layerTexts != null && layerTexts.size() > 0) {
                    // Templates come from the template layout when one exists and from the linked
                    // layout otherwise; frames without a matching template are skipped.
                    ArrayList<Page2.TextFrame2> templates = templateLayout != null ? templateLayout.getTextFrames() : linkedLayout.getTextFrames();
                    for (TextFrame text : page.texts) {
                        Page2.TextFrame2 template = linkedLayout.findTextFrameIn(text.idx, templates);
                        if (template == null) {
                            continue;
                        }
                        String valueStr = text.value;
                        // As in the master-index path, "$" names are replaced by project data,
                        // stored in vertical-layout form, and drawn.
                        if (text.name.startsWith("$")) {
                            valueStr = TextFrameRenderer.resolveProjectToken(text.name);
                            text.value = template.toVerticalLayout(valueStr);
                        }
                        if(!AppUtils.isNullOrNullString(valueStr))
                        {
                            PagePreviewRenderer.renderTextFrame(pe, page, resBitmap, text, linkedLayout, template, scale, destinationScale);
                        }
                    }
                }

                // Layout thumbnails show the first photo of another page (matched by edit index),
                // fitted into the thumbnail rectangle with the template's scale type.
                if(linkedLayout != null && linkedLayout.getThumbnails() != null && linkedLayout.getThumbnails().size() > 0){
                    for(Page2.Thumbnail thumbnailTemplate : linkedLayout.getThumbnails()){
                        thumbnailTemplate.getIndex();
                        float dstX = thumbnailTemplate.getX() * scale;
                        float dstY = thumbnailTemplate.getY() * scale;
                        float dstWidth = thumbnailTemplate.getWidth() * scale;
                        float dstHeight = thumbnailTemplate.getHeight() * scale;
                        int editIdx = thumbnailTemplate.getEditIndex();
                        // FitMode is built from the thumbnail's scale type and controls how
                        // fitPhotoFrame places the photo inside the box.
                        FitMode mode = new FitMode(thumbnailTemplate.getScaleType());
                        Page matchPage = null;
                        Iterator<FaceImpl> faceIteratorAll = tpl.getFaces().iterator();
                        while(faceIteratorAll.hasNext())
                        {
                            FaceImpl face = faceIteratorAll.next();
                            Iterator<Page> pageIterator = face.pages.iterator();
                            while (pageIterator.hasNext()) {
                                Page facePage = pageIterator.next();
                                if(facePage.editIdx == editIdx) {
		                            matchPage = facePage;
                                    break;
                                }
                            }
                            if(matchPage != null)
                            {
                                break;
                            }
                        }
                        // With no page for this edit index, this thumbnail is skipped and the
                        // remaining thumbnails are still drawn.
                        if (matchPage == null) {
                            continue;
                        }
                        Page2 layout = pe.getPageLayout(matchPage);
                        // The matched page's layout must have photo frames, and the matched page
                        // must have at least one photo, since photos.get(0) is read here.
                        if(layout.getPhotoFrames() != null && layout.getPhotoFrames().size() > 0){
                            PhotoFrame frame = matchPage.photos.get(0);
                            Page2.PhotoFrame2 template = layout.getPhotoFrames().get(0);
                            // Missing frame sizes are filled in from the first template. This
                            // changes the matched page's data, so later renders see the template
                            // size.
                            if(frame.width <= 0 || frame.height <= 0) {
                                frame.width = template.getWidth();
                                frame.height = template.getHeight();
                            }

                            // The photo is fitted into a bitmap of the thumbnail's scaled size,
                            // truncated to whole pixels, and then drawn into the same rectangle on
                            // the layout bitmap.
                            Bitmap resizeBitmap = Bitmap.createBitmap((int)dstWidth, (int)dstHeight, Bitmap.Config.ARGB_8888);
                            PageRenderer.fitPhotoFrame(appContext, resizeBitmap, matchPage.photos.get(0), scale, mode);
                            Canvas canvas = new Canvas(resBitmap);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setFilterBitmap(true);
                            canvas.drawBitmap(resizeBitmap, null,
                                    new Rect((int) dstX, (int) dstY, (int) (dstX + dstWidth),
                                            (int) (dstY + dstHeight)),
                                    paint);
                            BitmapUtils.recycleSafely(resizeBitmap);
                        }
                    }
                }
            }

            // Cropping the bleed gaps brings the result back to cell_w x cell_h, which is the size
            // renderPreview expects when it places the bitmap at the layer offset.
            return cropBleed(resBitmap, leftGap, topGap, rightGap, bottomGap);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Draws master calendar items that match condition onto the page canvas. Item coordinates are
     * halved, multiplied by scale, moved by the layout's bleed and placed relative to the layer
     * offset.
     */
    private static void drawCalendarItems(Context context, Canvas canvas, Layer layer, Page2 layout, HashMap<String, String> condition, int scale){
        ArrayList<JSONObject> items = ProjectEditor.getInstance().findMasters(condition);
        if(items.size() > 0){
            for(JSONObject item : items){
                if(item != null){
                    String path = item.optString("path");
                    float x = (float) item.optDouble("x");
                    float y = (float) item.optDouble("y");
                    float width = (float) item.optDouble("width");
                    float height = (float) item.optDouble("height");
                    // Example: item x 100 and width 80 become 50 and 40, then 150 and 120 at scale
                    // 3; with layout bleedLeft 5, x becomes 150 - 15 = 135 before the layer offset
                    // is added.
                    x = (x/2);
                    y = (y/2);
                    // resizing
                    width = (width/2);
                    height = (height/2);

                    x *= scale;
                    y *= scale;
                    width *= scale;
                    height *= scale;

                    // Bleed here comes from the layout. drawStickers uses the layer's bleed
                    // instead.
                    float bleedLeft = layout.getBleedLeft()*scale;
                    float bleedTop = layout.getBleedTop()*scale;

                    x = x - bleedLeft;
                    y = y - bleedTop;

                    // The image is loaded at the computed item size and drawn at its natural size,
                    // with no destination rectangle.
                    Bitmap bmp = BitmapUtils.loadBitmapScaled(context, path, Math.round(width), Math.round(height),1);
                    if(bmp == null)
                    {
                        return;
                    }
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    // Positions are rounded to whole pixels after the layer offset is added.
                    canvas.drawBitmap(bmp, Math.round(layer.offsetX*scale+x), Math.round(layer.offsetY*scale+y), paint);
                    bmp.recycle();
                }
            }
        }
    }

    /**
     * Builds a text frame from one product-JSON entry. Its value comes from resolving "name",
     * falling back to "value". Font size, colour and the default alignment are read next, and
     * alignment may be copied from a linked frame. Geometry comes from a TextFrame2 built from the
     * same JSON, and the frame is drawn only when its vertical-layout value is not empty.
     */
    private static void drawJsonTextFrame(Context context, Bitmap bitmap, Template template, Page page, Layer layer, JSONObject jsonObject, int scale, Page2 layout, float destinationScale){
        if(jsonObject == null) return;

        TextFrame textFrame = new TextFrame();
        ProjectEditor pe = ProjectEditor.getInstance();

        // "value" is only a fallback; it stays in place when resolving "name" throws.
        textFrame.value  = jsonObject.optString("value");

        try {
            // After resolving, the entry's "name" is overwritten in place with the literal "name".
            // The JSON object belongs to productJSON for this render, so any later read of this
            // entry in the same call sees the new name.
            textFrame.value = TemplateTextResolver.resolvePlaceholder(appContext, template, page, jsonObject.getString("name"));
            jsonObject.remove("name");
            jsonObject.put("name", "name"); // set name not $ values
        } catch (Exception ex) {
            Logger.printException(ex);
        }

        // optDouble returns NaN for a missing key, so a missing fontSize is stored as the string
        // "NaN".
        textFrame.fontSize = String.valueOf((float) (jsonObject.optDouble("fontSize")));
        textFrame.setFontColor(jsonObject.optString("fontColor"));
        textFrame.textAlign = jsonObject.optJSONObject("textAlign").optString("default");

        // A "linkTextAlign" value of the form "<editIdx>-<frame idx>" copies the alignment of that
        // frame on that page over the JSON default.
        String style = jsonObject.optString("linkTextAlign", "");
        if(!AppUtils.isNullOrNullString(style)){
            String[] links = style.split("-");
            int linkPage = Integer.valueOf(links[0]);
            int linkTextFrame = Integer.valueOf(links[1]);

            textFrame.textAlign = pe.findPageByEditIdx(linkPage).getTextFrameByIdx(linkTextFrame).textAlign;
        }

        // The template is built from the edited JSON object, so it sees the replaced name.
        Page2.TextFrame2 frameTemplate = new Page2.TextFrame2(jsonObject);
        textFrame.value = frameTemplate.toVerticalLayout(textFrame.value);

        // The emptiness check runs on the vertical-layout value, after conversion.
        if(AppUtils.isNullOrNullString(textFrame.value)) return;

        renderTextFrame(pe, page, bitmap, textFrame, layout, frameTemplate, scale, destinationScale);
    }

    /**
     * Draws page-number style text frames from jsonArray. Literal values come from layer.value
     * split on "_", and "$EDITIDX" is replaced by the page's edit index plus the following number.
     * Entries take those values in order. Names starting with "$" take project data instead and do
     * not use up a value.
     */
    private static void fillLayerTextFrames(Context context, Bitmap bitmap, Page page, Layer layer, int scale, JSONArray jsonArray, float destinationScale, Page2 layout) throws JSONException {
        ProjectEditor pe = ProjectEditor.getInstance();
        pe.getPageLayout(page);
        // Example with editIdx 4: "$EDITIDX_1" gives "5"; "$EDITIDX_a" gives "4a" because the
        // offset is not a number; "A_$EDITIDX_0" gives "A" and "4". A trailing "$EDITIDX" with
        // nothing after it adds no value.
        String[] tokens = layer.value.split("_");
        ArrayList<String> values = new ArrayList<>();
        for(int i = 0;i < tokens.length;i++){
            if(tokens[i].equalsIgnoreCase("$EDITIDX")){
                if(i+1 <= tokens.length-1){
                    try{
                        values.add(String.valueOf(page.editIdx +Integer.parseInt(tokens[i+1])));
                    } catch(Exception ex) {
                        values.add(String.valueOf(page.editIdx)+tokens[i+1]);
                    }
                    // Skips the offset token that has just been used, so it is not also added as a
                    // literal value.
                    i = i + 1;
                }
            }
            else{
                values.add(String.valueOf(tokens[i]));
            }
        }
        for(int zLoop = 0;zLoop < jsonArray.length();zLoop++){
            JSONObject textJSON = jsonArray.getJSONObject(zLoop);
            TextFrame textFrame = new TextFrame();

            textFrame.name = textJSON.getString("name");
            // Once the literal values run out, any later entry that does not start with "$" is
            // skipped instead of being drawn empty.
            if(textFrame.name.startsWith("$"))
            {
                textFrame.value = TextFrameRenderer.resolveProjectToken(textFrame.name);
            }
            else if(values.size() > 0)
            {
                textFrame.value = values.get(0);
                values.remove(0);
            }
            else
            {
                continue;
            }

            // Style fields are optional in effect: any exception while reading them is ignored,
            // the frame keeps whatever was set before the failure, and it is still drawn.
            try{
                textFrame.fontSize = String.valueOf((float) (textJSON.optDouble("fontSize")));
                textFrame.fontFamily = textJSON.optString("fontFamily");
                textFrame.setFontColor(textJSON.getString("fontColor"));
                textFrame.textAlign = textJSON.optJSONObject("textAlign").optString("default");
            }
            catch (Exception ex)
            {

            }
            try{
                Page2.TextFrame2 frameTemplate = new Page2.TextFrame2(textJSON);
                textFrame.value = frameTemplate.toVerticalLayout(textFrame.value);

                // skip text frames that overlap a photo frame
                if(page.type.equals("page")){
                    boolean duplicate = false;
                    for(Page2.PhotoFrame2 pf : layout.getPhotoFrames()){
                        RectF photoRect = new RectF(pf.getX(),pf.getY(),pf.getX() + pf.getWidth(),pf.getY() + pf.getHeight());
                        RectF textRect = new RectF(frameTemplate.getX(), frameTemplate.getY(), frameTemplate.getX()+frameTemplate.getWidth(),frameTemplate.getY()+frameTemplate.getHeight());
                        // RectF.intersect needs strict overlap, so frames that only touch along an
                        // edge are still drawn. photoRect is changed by this call, but it is rebuilt
                        // on every pass.
                        if(photoRect.intersect(textRect.left, textRect.top,textRect.right,textRect.bottom)){
                            duplicate = true;
                        }
                    }

                    if(duplicate){
                        continue;
                    }
                }

                // Drawn through drawTextFrame, which passes no layout to the text renderer.
                if(!AppUtils.isNullOrNullString(textFrame.value))
                {
                    PagePreviewRenderer.drawTextFrame(pe, page, bitmap, textFrame, frameTemplate, scale, destinationScale);
                }
            }
            catch (Exception ex)
            {
                Logger.printException(ex);
            }
        }
    }

    /**
     * Draws page-style master stickers, trimming any part that falls inside the layer's bleed or
     * beyond the layout size. Coordinates are halved like the other master items, trimmed in
     * layout units, then multiplied by scale. The matching part of the source image is cut out by
     * the pixels-per-unit factor s.
     */
    private static void drawPagestyleStickers(Context context, Canvas canvas, Layer layer, HashMap<String, String> condition, int scale, Page2 layout){
        ArrayList<JSONObject> items = ProjectEditor.getInstance().findMasters(condition);
        if(items.size() > 0){
            for(JSONObject item : items){
                if(item != null){
                    String path = item.optString("path");
                    float x = (float) item.optDouble("x");
                    float y = (float) item.optDouble("y");
                    float width = (float) item.optDouble("width");
                    float height = (float) item.optDouble("height");
                    // Halving is applied to position and size alike, as in drawStickers and
                    // drawCalendarItems.
                    x /= 2;
                    y /= 2;
                    width /= 2;
                    height /= 2;

                    // The limits are the layout's width and height in layout units, compared with
                    // the sticker size after the left and top trimming.
                    float gap_w = layout.getWidth();
                    float gap_h = layout.getHeight();
                    // Example: x 2 with bleedLeft 5 gives diffL 3, so width 100 becomes 97;
                    // against a layout width of 90 that gives diffR 7 and a final width of 90, and
                    // _x = (2 - 5 + 3) x scale = 0.
                    int diffL = 0;
                    if(x-layer.bleedLeft < 0){
                        diffL = -(int)(x-layer.bleedLeft);
                    }
                    width -= diffL;
                    int diffR = 0;
                    if((width - gap_w) > 0){
                        diffR = (int) (width-gap_w);
                    }

                    int diffT = 0;
                    if(y-layer.bleedTop < 0){
                        diffT = -(int)(y-layer.bleedTop);
                    }
                    height -= diffT;
                    int diffB = 0;
                    if((height - gap_h) > 0){
                        diffB = (int) (height-gap_h);
                    }

                    // Trimmed offsets move the sticker back onto the page, so after the bleed is
                    // removed its left and top edges are never negative.
                    float _x = (x - layer.bleedLeft + diffL) * scale;
                    float _y = (y - layer.bleedTop + diffT) * scale;
                    width = (width - diffR) * scale;
                    height = (height - diffB) * scale;

                    // Only the vertical layer offset is applied, as in the top computed below;
                    // horizontal placement uses the trimmed x alone.
                    int gap_y = (int) (layer.offsetY * scale);

                    Bitmap bmp = BitmapUtils.loadBitmap(context, path);
                    if(bmp == null)
                    {
                        return;
                    }
                    // The untrimmed, halved width is used to find how many image pixels there are
                    // per layout unit.
                    int orginW = (int) ((float)item.optDouble("width")/2);

                    // Integer division: a 300-pixel image for a width of 100 units gives s = 3, so
                    // a left trim of 3 units removes 9 source pixels; a 250-pixel image gives s =
                    // 2.
                    int s = bmp.getWidth()/orginW;

                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    // The source rectangle drops the trimmed margins from each side, in image
                    // pixels, so what is drawn matches the trimmed destination.
                    Rect srcRc = new Rect(diffL*s,diffT*s,bmp.getWidth()-(diffR*s),bmp.getHeight()-(diffB*s));
                    float top = gap_y + _y;
                    canvas.drawBitmap(bmp, srcRc, new Rect((int)_x,(int)top,(int)(_x+width),(int)(top+height)), paint);
                    bmp.recycle();
                }
            }
        }
    }

    /**
     * Loads an image layer sized to the page bitmap and crops the layer's bleed, multiplied by
     * scale, when any is set. A resource id of 0 or the string "null" gives null, and
     * renderPreview then draws nothing for that layer.
     */
    private static Bitmap drawImageLayer(Context context, Bitmap bitmap, Layer layer, Object image, int scale){
        // ResourceUtils.getResourceId returns an int for a name, and 0 is the "not found" value
        // for Android resource ids.
        if(image instanceof Integer && ((int)image == 0)){
            return null;
        } else {
            if(image instanceof String){
                String temp = (String) image;
                if(temp.equals("null")) return null;
            }
        }
        int max_w = bitmap.getWidth();
        int max_h = bitmap.getHeight();
        // Scaled and sampled to the page bitmap's size, then drawn by renderPreview stretched from
        // the layer offset to the canvas edge.
        Bitmap bmp = BitmapUtils.loadBitmapScaledSampled(context, image, max_w, max_h, -1);
        // A bleed total of zero or less returns the image uncropped; otherwise cropBleed recycles
        // the loaded image and returns the cropped copy.
        if (layer.bleedLeft + layer.bleedTop + layer.bleedRight + layer.bleedBottom <= 0) {
            return bmp;
        }

        return cropBleed(bmp, layer.bleedLeft*scale, layer.bleedTop*scale, layer.bleedRight*scale, layer.bleedBottom*scale);
    }

    /**
     * Draws master stickers that match condition, each stretched to its own rectangle. Coordinates
     * are halved, multiplied by scale, moved by the layer's bleed and offset by the layer
     * position.
     */
    private static void drawStickers(Context context, Canvas canvas, Layer layer, HashMap<String, String> condition, int scale){
        ArrayList<JSONObject> items = ProjectEditor.getInstance().findMasters(condition);

        if(items.size() > 0){
            for(JSONObject item : items){
                if(item != null){
                    String path = item.optString("path");
                    float x = (float) item.optDouble("x");
                    float y = (float) item.optDouble("y");
                    float width = (float) item.optDouble("width");
                    float height = (float) item.optDouble("height");
                    x = (x/2);
                    y = (y/2);
                    // resizing
                    width = (width/2);
                    height = (height/2);

                    x *= scale;
                    y *= scale;
                    width *= scale;
                    height *= scale;

                    // Unlike drawCalendarItems, this uses the layer's bleed, not the layout's.
                    float bleedLeft = layer.bleedLeft*scale;
                    float bleedTop = layer.bleedTop*scale;

                    x = x - bleedLeft;
                    y = y - bleedTop;

                    Bitmap bmp = BitmapUtils.loadBitmap(context, path);
                    if(bmp == null)
                    {
                        return;
                    }
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    // Example: x 100, width 80, scale 3 and layer bleedLeft 5 give x 135 and width
                    // 120, so with offset 0 the sticker covers x 135 to 255.
                    canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
                            new Rect(Math.round(layer.offsetX*scale+x), Math.round(layer.offsetY*scale+y), Math.round(layer.offsetX*scale+x+width),
                                    Math.round(layer.offsetY*scale+y+height)),
                            paint);
                    bmp.recycle();
                }
            }
        }
    }

    /**
     * Draws the template's preview image over the page from the layer offset to the bitmap's
     * bottom-right corner, with the layout bleed cut off the source. Pages without a template id
     * draw nothing, as does a template image that fails to load.
     */
    private static void drawTemplateSticker(Canvas canvas, Bitmap bitmap, Layer layer, Page page, Page2 layout, float scale){
        String template_id;
        int template_idx;
        Bitmap bmp;
        ProjectEditor pe = ProjectEditor.getInstance();
        int leftGap = 0;
        int topGap = 0;
        int rightGap = 0;
        int bottomGap = 0;
        // Bleed stays in layout units here and is converted to image pixels through ratio below,
        // not through scale.
        try {
            leftGap = Math.round(layout.getBleedLeft());
            topGap = Math.round(layout.getBleedTop());
            rightGap = Math.round(layout.getBleedRight());
            bottomGap = Math.round(layout.getBleedBottom());
        } catch (Exception ex1) {
            Logger.printException(ex1);
            leftGap = 0;
            topGap = 0;
            rightGap = 0;
            bottomGap = 0;
        }
        // The page's template id is an index, which the editor maps to the id string used as the
        // bitmap path.
        if(!AppUtils.isNullOrNullString(page.getTemplateId())) {
            template_id = page.getTemplateId();
            template_idx = Integer.parseInt(template_id);
            template_id = pe.getTemplateIdByIndex(template_idx);
        } else {
            return;
        }
        bmp = BitmapUtils.loadBitmap(appContext, template_id);
        if(bmp == null) {
            return;
        }

        // Example: a 1200-pixel-wide template image for a 400-unit layout gives ratio 3, so a
        // bleed of 5 units crops 15 pixels.
        float ratio = bmp.getWidth()/layout.getWidth();
        int x = Math.round(layer.offsetX*scale);
        int y = Math.round(layer.offsetY*scale);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The cropped source is stretched to fill the area from the layer offset to the bitmap
        // edge, whatever its aspect ratio.
        Rect srcRc = new Rect((int)(leftGap*ratio),(int)(topGap*ratio),bmp.getWidth()-(int)(rightGap*ratio),bmp.getHeight()-(int)(bottomGap*ratio));
        canvas.drawBitmap(bmp, srcRc, new Rect(x, y, bitmap.getWidth(), bitmap.getHeight()), paint);
        bmp.recycle();
    }

    /**
     * Builds the cache path for a greeting-card inside image from the app's files directory and
     * the given hash; loadInsideUpImage reads from here.
     */
    public static String getInsideUpPath(Context context, String hash) {
        return context.getFilesDir().getPath() + "/greeting-folded-card/img/" + hash + "/inside_up.png";
    }

    /**
     * Returns a copy of b in which every pixel takes the frame's laser colour while keeping its
     * own alpha, so the sticker's shape is kept in a single colour. Null input gives null; b
     * itself is not changed.
     */
    private static Bitmap applyColorFilter(ProjectEditor pe, Bitmap b) {
        if (b == null) return null;
        FrameHelper.FrameItem frameItem = FrameHelper.findFrame(appContext, pe.getProduct(), pe.getAppearance());
        Bitmap bmColorFilter = Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());
        Paint colorFilterPaint = new Paint();
        // SRC_IN with a colour filter keeps the source alpha and replaces the colour; fully
        // transparent pixels stay transparent.
        colorFilterPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(frameItem.laserColor), PorterDuff.Mode.SRC_IN));
        Canvas canvas = new Canvas(bmColorFilter);
        canvas.drawBitmap(b, 0, 0, colorFilterPaint);
        return bmColorFilter;
    }

    /**
     * Draws the page's own text frames directly onto the page bitmap. Each template is cloned and
     * moved left and up by the layout bleed, so positions are measured from the cropped page and
     * the layout's templates stay unchanged.
     */
    private static void drawPageTextFrames(Bitmap bitmap, Page page, Page2 layout, int scale, float destinationScale){
        ProjectEditor pe = ProjectEditor.getInstance();
        int leftGap = 0;
        int topGap = 0;
        // Bleed is rounded to layout units and taken off the template position before the text
        // renderer multiplies by scale.
        try {
            leftGap = Math.round(layout.getBleedLeft());
            topGap = Math.round(layout.getBleedTop());
        } catch (Exception ex1) {
            Logger.printException(ex1);
            leftGap = 0;
            topGap = 0;
        }

        ArrayList<Page2.TextFrame2> templates = layout.getTextFrames();

        List<TextFrame> layerTexts = page.texts;
        if (layerTexts != null && layerTexts.size() > 0 && templates != null && templates.size() > 0) {
            for (TextFrame text : page.texts) {
                // Each text frame of the page needs a template in the layout with the same idx,
                // because the result is cloned directly.
                Page2.TextFrame2 template = layout.findTextFrame(text.idx);
                template = template.clone();

                template.setX(template.getX() - leftGap);
                template.setY(template.getY() - topGap);

                // The vertical-layout form is written back into the page's text value before the
                // emptiness check, so the page keeps the converted text after rendering.
                if(AppUtils.isNullOrNullString(text.value = template.toVerticalLayout(text.value))) continue;

                PagePreviewRenderer.drawTextFrame(pe, page, bitmap, text, template, scale, destinationScale);
            }
        }
    }

}
