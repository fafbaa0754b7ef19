package app.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import app.auth.AppConfig;
import app.editor.check.BitmapLoadTask;
import app.editor.check.PagePreviewTask;
import app.editor.helper.EditorToolbar;
import app.editor.helper.PhotoFrameUtils;
import app.editor.helper.ProductHelper;
import app.editor.helper.ProductTemplates;
import app.editor.page.DateFormatResolver;
import app.editor.page.Logger;
import app.editor.page.PhotoPageUtils;
import app.editor.page.TemplateHelper;
import app.error.LayoutException;
import app.res.TTSdkConfig;
import app.util.ResourceUtils;
import app.task.ItemListener;
import app.task.StreamTaskQueue;
import app.util2.AppUtils;
import app.util2.BitmapUtils;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.cyvetra.editor.modal.Theme;
import com.cyvetra.editor.modal.Theme_Template;
import com.cyvetra.editor.templates.BunkoTmpl;
import com.cyvetra.editor.templates.ClassicClothBoundPortraitBookTmpl;
import com.cyvetra.editor.templates.DeskCalendarTmpl;
import com.cyvetra.editor.templates.DiaryTmpl;
import com.cyvetra.editor.templates.FlipbookTmpl;
import com.cyvetra.editor.templates.FramedPrints15sTmpl;
import com.cyvetra.editor.templates.GreetingFoldedCardTmpl;
import com.cyvetra.editor.templates.NoteBookTmpl;
import com.cyvetra.editor.templates.PhotoPrintsTmpl;
import com.cyvetra.editor.templates.PostcardTmpl;
import com.cyvetra.editor.templates.ShashinBookTmpl;
import com.cyvetra.editor.templates.SnapcardTmpl;
import com.cyvetra.editor.templates.SquareBookTmpl;
import com.cyvetra.editor.templates.Template;
import com.cyvetra.editor.templates.TemplateImpl;
import com.cyvetra.editor.templates.item.FaceAddId;
import com.cyvetra.editor.templates.item.FaceImpl;
import com.cyvetra.editor.templates.item.Layer;
import com.cyvetra.editor.templates.item.Layout;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;
import com.cyvetra.editor.templates.item.ProductBase;
import com.cyvetra.editor.templates.item.SelectedPhoto;
import com.cyvetra.editor.templates.item.TextFrame;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.sticker.DownloadKey;
import app.sticker.EditData;
import app.sticker.Page2;
import app.sticker.StyleInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.xmlpull.v1.XmlPullParserException;

public class ProjectEditor {

    /**
     * Keys into extraParams. initExtraParams fills the four photo-print keys with product defaults
     * the first time extraParams is read or written; addPage reads them when it builds a new print
     * page.
     */
    public static String KEY_PHOTOPRINTS_LAYOUT = "com.cyvetra.editor.project.TTProject.PHOTOPRINTS_LAYOUT";
    public static String KEY_PHOTOPRINTS_BACKGROUND = "com.cyvetra.editor.project.TTProject.PHOTOPRINTS_BACKGROUND";
    public static String KEY_PHOTOPRINTS_BACKGROUND_COLOR = "com.cyvetra.editor.project.TTProject.PHOTOPRINTS_BACKGROUND_COLOR";
    public static String KEY_PHOTOPRINTS_TEXT = "com.cyvetra.editor.project.TTProject.PHOTOPRINTS_TEXT";
    /**
     * Written by applyLayoutToGeneralPages with the layout id it applied; this class never reads
     * it back.
     */
    public static String KEY_FLIPBOOK_LAYOUT = "com.cyvetra.editor.project.TTProject.FLIPBOOK_LAYOUT";

    /**
     * Lazily created singleton returned by getInstance and cleared by releaseInstance. Instances
     * from createProject are separate and never stored here.
     */
    private static ProjectEditor instance;
    /**
     * Edit-check groups keyed by EditData.id. The map is static, and loadProjectInternal replaces
     * it with an empty one on every load, including loads of the scratch projects built by
     * fillPagePhotos, fillEmptyFrames, syncPageLayout and syncThemeFromTemplate, so those calls
     * also empty the groups seen by the singleton.
     */
    private static HashMap<Integer, EditData> faceGroups = new HashMap<Integer, EditData>();
    private Template template;
    private static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    private Context context;
    private HashMap<String, Object> extraParams;
    /**
     * Static text overrides keyed by the caller's key with the language code appended, for example
     * key "title" and code "1" give "title1". They are shared by all instances and survive
     * releaseInstance.
     */
    private static HashMap<String, String> stringOverrides = new HashMap<String, String>();
    /**
     * One serializer for every read and write in this class. The Format sets an indent of 4 and
     * the XML declaration that starts each written document.
     */
    private static Persister xmlSerializer = new Persister(new Format(4, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"));
    /**
     * True from the constructor. loadLayouts reads it only for shashinbook-portrait-l, where false
     * drops two fixed layout keys from jsonLayouts.
     */
    private boolean layoutFilterEnabled;
    /**
     * Whether the product offers a cloth cover, taken from its stored options by the launcher.
     */
    private boolean clothCoverAvailable;
    /**
     * Null until rebuildTextFrameMap runs (loadProjectInternal and reorderPages call it), so
     * getTextFrame and putTextFrame need a loaded project first.
     */
    private HashMap<String, TextFrame> textFrameMap;
    /**
     * UI scroll positions by caller-chosen key; getScrollOffset returns 0 for a key never stored.
     */
    private HashMap<String, Integer> scrollOffsets;
    private SparseArray<String> templateIdsByIndex;
    /**
     * Layout catalog keyed by layout id and returned by getLayoutsMap. It resolves a page's
     * template id (applyTemplate, getPageLayout, assignPhotoToFrame), while jsonLayouts and
     * defaultLayouts resolve layoutId.
     */
    private SparseArray<Page2> templateLayouts;
    /**
     * Parsed from the product's layouts JSON by loadLayoutJson; each top-level key becomes one
     * Page2 in loadDefaultLayouts. Null when loading or parsing failed.
     */
    private JSONObject productJson;
    /**
     * Product configuration from the SDK data source, set on each load and only handed out by
     * getConfigJson.
     */
    private JSONObject configJson;

    private ArrayList<Theme> themes;
    private SparseArray<Page2> jsonLayouts;
    /**
     * Built by loadDefaultLayouts from productJson, with names, defaults and theme ids copied from
     * the template's own Layout entries where the ids match.
     */
    private SparseArray<Page2> defaultLayouts;

    /**
     * Reset to zero when createNewProject finishes.
     */
    private int pendingCount;
    private int revision;
    /**
     * Created fresh in loadProjectInternal, so queueDownload, hasDownloaded and flushDownloads
     * need a loaded project.
     */
    private StreamTaskQueue<DownloadKey, BitmapLoadTask> downloadQueue;
    /**
     * Created with the queue in loadProjectInternal; it posts to the main Looper whatever thread
     * the load ran on.
     */
    private PageBitmapHandler messageHandler;
    /**
     * Appearance data for desk calendars, set from outside and cleared on each load. The lookups
     * below choose this object for type "calendar" and pagestyleJson for type "pagestyle".
     */
    private JSONObject calendarJson;
    private JSONObject pagestyleJson;
    private HashMap<String, Bitmap> bitmapMap;
    /**
     * Filled by loadLayouts from the "styles" object. Loading a project does not clear it, so
     * entries with the same key are overwritten and others stay.
     */
    private HashMap<String, StyleInfo> styleMap;
    /**
     * Set when XML parsing throws in loadProjectInternal, and used there to build the
     * LayoutException message and cause when no template was produced.
     */
    private Exception lastError = null;

    /**
     * Private, so instances come only from getInstance or createProject. textFrameMap stays null
     * until a load rebuilds it; the other collections start empty.
     */
    private ProjectEditor() {
        layoutFilterEnabled = true;
        scrollOffsets = new HashMap<String, Integer>();
        textFrameMap = null;
        pendingCount = 0;
        revision = 0;
        templateIdsByIndex = new SparseArray<String>();
        templateLayouts = new SparseArray<Page2>();
        themes = new ArrayList<Theme>();
        jsonLayouts = new SparseArray<Page2>();
        defaultLayouts = new SparseArray<Page2>();
        styleMap = new HashMap<String, StyleInfo>();
    }

    /**
     * Drops the shared instance so the next getInstance builds an empty one. Static state
     * (faceGroups, stringOverrides) is kept; System.gc is only a request to the runtime.
     */
    public static void releaseInstance() {
        instance = null;
        try {
            System.gc();
        } catch (Exception e) {
            if (TTSdkConfig.isDebugEnabled()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the layouts JSON text for a product: the greeting card reads it through
     * PhotoPageUtils, every other product reads the raw resource that TemplateHelper maps it to.
     * The result is null when the raw read fails.
     */
    private String loadLayoutJson(String product) {
        String jsonText = "";

        if (product.equals("greeting-folded-card")) {
            jsonText = PhotoPageUtils.readGreetingFile(context, "layouts");
        } else {
            int resId = TemplateHelper.getLayoutsResId(product);
            jsonText = ProjectEditor.readRawText(context, resId);
        }

        return jsonText;
    }

    /**
     * Resolves a raw resource by name and reads it as UTF-8 text; returns null when the name does
     * not resolve or the read fails.
     */
    public static String readRawTextByName(Context context, String rawName) {
        try {
            int resId = ResourceUtils.getResourceId(context, rawName, "raw");
            return readRawText(context, resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Parses the whole project XML with the product's template class only to read appVersion. Any
     * failure returns the empty string.
     */
    public static String readAppVersion(String product, String xml) {
        String version = "";

        try {
            Template template = (Template) xmlSerializer.read(templateClassFor(product), xml);
            version = template.appVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Searches only faces of type page in a freshly parsed bundled template
     * (getBundledTemplateFaces), never the project's own faces. Returns null when no page has
     * this idx.
     */
    private Page findPageByIdx(int idx) {
        // Each call parses the bundled template XML again, so copyPageData pays one full parse for
        // every page it copies.
        List<FaceImpl> faces = getBundledTemplateFaces();
        for (FaceImpl face : faces) {
            if (face.type.equalsIgnoreCase("page")) {
                for (Page page : face.pages) {
                    if (page.idx == idx) {
                        return page;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Parses the bundled template for the current product. Any Throwable, including an unknown
     * product, gives null, which getBundledTemplateFaces passes on.
     */
    private Template loadTemplate() {
        try {
            return (Template)xmlSerializer.read(templateClassFor(getProduct()), readTemplateXml(getProduct()));
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * Maps a product name to the Simple XML class used to parse its project. Explicit names are
     * tested before ProductHelper.isPhotoPrintProduct, so a name listed earlier keeps its class
     * even if that helper would also accept it. Unknown products give null.
     */
    public static Class<?> templateClassFor(String product) {
        if (product.equals("desk-calendar")
                || product.equals("desk-calendar-s")
                || product.equals("desk-calendar-landscape")
                || product.equals("wall-calendar")
                || product.equals("wooden-base-calendar")) {
            return DeskCalendarTmpl.class;
        } else if (product.equals("squarebook")
                || product.equals("layflat-squarebook-l")
                || product.equals("layflat-portraitbook-lh")) {
            return SquareBookTmpl.class;
        } else if (product.equals("postcard")) {
            return PostcardTmpl.class;
        } else if (product.equals("postcard-lite")) {
            return PostcardTmpl.class;
        } else if (product.equals("postcard-bulk")) {
            return PostcardTmpl.class;
        } else if (product.equals("flipbook") || product.equals("flipbook-square")) {
            return FlipbookTmpl.class;
        } else if (product.equals("snapcard4android")) {
            return SnapcardTmpl.class;
        } else if (product.equals("snapcard-bulk")) {
            return SnapcardTmpl.class;
        } else if (product.equals("framed-prints-15s")
                || product.equals("framed-prints-25s")
                || product.equals("framed-prints-30s")
                || product.equals("framed-prints-40s")
                || product.equals("framed-prints-50s")
                || product.equals("canvas-25s")
                || product.equals("canvas-30s")
                || product.equals("canvas-40s")
                || product.equals("canvas-50s")
                || product.equals("canvas-sr")
                || product.equals("canvas-30r")
                || product.equals("canvas-40r")
                || product.equals("canvas-50r")) {
            return FramedPrints15sTmpl.class;
        } else if (product.equals("notebook")
                || product.equals("notebook-l")
                || product.equals("2015notebook")
                || product.equals("2016notebook")) {
            return NoteBookTmpl.class;
        } else if (product.equals("greeting-folded-card")) {
            return GreetingFoldedCardTmpl.class;
        } else if (ProductHelper.isPhotoPrintProduct(product)) {
            return PhotoPrintsTmpl.class;
        } else if (product.equals("bunko") || product.equals("bunko-l")) {
            return BunkoTmpl.class;
        } else if (product.equals("shashinbook")
                || product.equals("shashinbook-h")
                || product.equals("shashinbook-l")
                || product.equals("shashinbook-portrait-l")) {
            return ShashinBookTmpl.class;
        } else if (product.equals("diary")) {
            return DiaryTmpl.class;
        } else if (product.equals("classic-clothbound-portraitbook")) {
            return ClassicClothBoundPortraitBookTmpl.class;
        }

        return null;
    }

    /**
     * Chooses a layout for a page from the orientation of the photo in its frame with idx 0. The
     * candidates are the page's layouts filtered by orientation: one candidate is used as is,
     * several give a random pick, none leaves the layout unchanged. Because
     * filterLayoutsByOrientation keeps only single-frame layouts, applyLayout leaves one frame on
     * the page, so the frame captured here is still the one positioned at the end.
     */
    private void applyAutoPhoto(Context context, Page page) {
        ArrayList<Page2> layouts = getLayoutsForPage(page);
        PhotoFrame frame = page.getPhotoFrameByIdx(0);
        // getOrientationType returns the code that filterLayoutsByOrientation expects: 1 gives
        // landscape layouts, 2 square (else landscape), anything else portrait.
        int orientation = PhotoPageUtils.getOrientationType(context, frame.getAbsolutePhotoPath(context), frame.orientation);
        ArrayList<Page2> filteredLayouts = filterLayoutsByOrientation(orientation, layouts);
        Page2 layout = null;
        if (filteredLayouts.size() == 1) {
            layout = filteredLayouts.get(0);
            setPageLayout(page, String.valueOf(layout.getId()));
        } else if (filteredLayouts.size() > 1) {
            Random random = new Random();
            layout = filteredLayouts.get(random.nextInt(filteredLayouts.size()));
            setPageLayout(page, String.valueOf(layout.getId()));
        }
        // Stays null when no layout fits, so the frame keeps its old position.
        if (layout != null) {
            PhotoPageUtils.layoutPhotoFrameAt(context, getProduct(), frame, layout);
        }
    }

    /**
     * Builds the shared instance on first use; every static-style call in this class (applyLayout,
     * loadListener) goes through this instance.
     */
    public static ProjectEditor getInstance() {
        if (instance == null) {
            instance = new ProjectEditor();
        }

        return instance;
    }

    /**
     * Sums every face's copies field as an integer. A parse failure stops the sum where it is, for
     * example faces "2", "3", "x" give 5, and an unparsable document gives 0.
     */
    public static int countCopies(String product, String xml) {
        int copies = 0;
        try {
            Template template = (Template)xmlSerializer.read(templateClassFor(product), xml);
            List<FaceImpl> faces = template.getFaces();
            for (FaceImpl face : faces) {
                copies += Integer.parseInt(face.getCopies());
            }
        } catch (Throwable e) {

        }

        return copies;
    }

    /**
     * Writes the stored calendar back through its setter so that the appearance title is rebuilt
     * from it; only desk-calendar and diary projects have this field.
     */
    private void loadCalendarData(String product) {
        if (product.equals("desk-calendar")) {
            setCalendar(getCalendar());
        }

        if (product.equals("diary")) {
            setDiaryCalendar(getDiaryCalendar());
        }
    }

    /**
     * Repairs page layout ids after a theme change. A page keeps its layoutId while it is still
     * among getLayoutsForPage's candidates; otherwise it takes the first candidate whose name
     * equals the page's type, and if none matches it keeps the old id.
     */
    private void refreshLayoutIds() {
        if (getFaceList() == null || getFaceList().size() == 0) {
            return;
        }

        for (FaceImpl face : getFaceList()) {
            List<Page> pages = face.pages;
            if (pages == null || pages.size() == 0) {
                continue;
            }

            for (Page page : face.pages) {
                String layoutId = page.layoutId;
                if (layoutId == null
                        || AppUtils.isNullOrNullString(layoutId)) {
                    continue;
                }

                boolean exists = false;
                // getLayoutsForPage returns an empty list, not null, for pages that use a template
                // id, so such pages find no candidate and keep their id.
                ArrayList<Page2> list = getLayoutsForPage(page);
                if (list == null) {
                    break;
                }

                for (Page2 layout : list) {
                    if (String.valueOf(layout.getId()).equals(page.layoutId)) {
                        exists = true;
                        break;
                    }
                }

                if (exists) {
                    continue;
                }

                for (Page2 layout : list) {
                    if (layout.getName().equals(page.type)) {
                        page.layoutId = String.valueOf(layout.getId());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilt by the first getExtraParam or putExtraParam after extraParams is null. Only the four
     * print sizes listed get a layout id; other photo-print products get the empty string, and
     * non-print products get an empty map.
     */
    private void initExtraParams() {
        extraParams = new HashMap<String, Object>();
        if (ProductHelper.isPhotoPrintProduct(getProduct())) {
            String defaultLayoutId = "";
            if (getProduct().equals("photoprints-4x6")) {
                defaultLayoutId = "6358";
            } else if (getProduct().equals("photoprints-4x4")) {
                defaultLayoutId = "6355";
            } else if (getProduct().equals("photoprints-4x3")) {
                defaultLayoutId = "7053";
            } else if (getProduct().equals("photoprints-6x8")) {
                defaultLayoutId = "7162";
            }

            extraParams.put(KEY_PHOTOPRINTS_LAYOUT , defaultLayoutId);
            extraParams.put(KEY_PHOTOPRINTS_BACKGROUND, "9999");
            extraParams.put(KEY_PHOTOPRINTS_BACKGROUND_COLOR, "#FFFFFF");
            extraParams.put(KEY_PHOTOPRINTS_TEXT, "");
        }
    }

    /**
     * Turns the page's layout id into the landscape variant when the photo in frame 0 is
     * horizontal, then positions that frame in the result. For 4x6 the id drops by 6 except for
     * "6363", which drops by 1, for example "6358" becomes "6352"; 4x3 and 6x8 use fixed tables
     * and 4x4 keeps its id. Vertical or square photos keep the id unchanged.
     */
    private void applyPhotoprintsLayout(Context context, Page page) {
        String imageOrientation = PhotoPageUtils.getImageOrientation(context, page.photos.get(0).getAbsolutePhotoPath(this.context), page.photos.get(0).orientation);
        String layoutId = page.layoutId;
        if (getProduct().equals("photoprints-4x6")) {
            if (imageOrientation.equals("horizontal")) {
                if (layoutId.equals("6363")) {
                    layoutId = String.valueOf(Integer.parseInt(layoutId) - 1);
                } else {
                    layoutId = String.valueOf(Integer.parseInt(layoutId) - 6);
                }
            }

            setPageLayout(page, layoutId);
        } else if (getProduct().equals("photoprints-4x4")) {
            setPageLayout(page, layoutId);
        } else if (getProduct().equals("photoprints-4x3")) {
            if (imageOrientation.equals("horizontal")) {
                if (layoutId.equals("7055")) {
                    layoutId = "7060";
                } else if (layoutId.equals("7053")) {
                    layoutId = "7058";
                } else if (layoutId.equals("7054")) {
                    layoutId = "7059";
                }
            }
            setPageLayout(page, layoutId);
        } else if (getProduct().equals("photoprints-6x8")) {
            if (imageOrientation.equals("horizontal")) {
                if (layoutId.equals("7161")) {
                    layoutId = "7151";
                } else if (layoutId.equals("7162")) {
                    layoutId = "7152";
                }
            }
            setPageLayout(page, layoutId);
        }

        // Runs for every product, including ones matched by none of the branches above, which
        // leave the layout as it was.
        PhotoPageUtils.layoutPhotoFrameAt(context, getProduct(), page.photos.get(0), getPageLayout(page));
    }

    /**
     * Sets only the page's template id, from the first photo's orientation; callers run
     * applyTemplate afterwards to rebuild the frames. A missing id (0 or less) falls back:
     * horizontal to vertical, vertical to horizontal, square to horizontal, for example horizontal
     * 0 and vertical 12 give "12" for a horizontal photo.
     */
    private void applyOrientationTemplate(Context context, Page page, int layoutHorizontal, int layoutVertical, int layoutSquare) {
        String imageOrientation = PhotoPageUtils.getImageOrientation(context, page.photos.get(0).getAbsolutePhotoPath(this.context), page.photos.get(0).orientation);
        if (imageOrientation.equals("horizontal")) {
            if (layoutHorizontal > 0) {
                page.setTemplateId(String.valueOf(layoutHorizontal));
            } else {
                page.setTemplateId(String.valueOf(layoutVertical));
            }
        } else if (imageOrientation.equals("vertical")) {
            if (layoutVertical > 0) {
                page.setTemplateId(String.valueOf(layoutVertical));
            } else {
                page.setTemplateId(String.valueOf(layoutHorizontal));
            }
        } else {
            if (layoutSquare > 0) {
                page.setTemplateId(String.valueOf(layoutSquare));
            } else {
                page.setTemplateId(String.valueOf(layoutHorizontal));
            }
        }
    }

    /**
     * Finds one landscape and one portrait layout among the current theme's templates and gives
     * the page the one that fits its photo. Later templates of the same orientation overwrite
     * earlier ones until both are found; without both, the page is left alone. getTheme must parse
     * as an integer.
     */
    private void applyThemeTemplate(Context context, Page page) {
        Theme theme = findThemeById(Integer.parseInt(getTheme()));
        if (theme != null) {
            int layoutHorizontal = 0;
            int layoutVertical = 0;
            for (Theme_Template themeTemplate : theme.templates) {
                Page2 layout = getLayoutsMap().get(Integer.parseInt(themeTemplate.id));
                if (layout != null) {
                    if (layout.getWidth() > layout.getHeight()) {
                        layoutHorizontal = layout.getId();
                    } else {
                        layoutVertical = layout.getId();
                    }
                }

                if (layoutHorizontal > 0 && layoutVertical > 0) {
                    break;
                }
            }

            if (layoutHorizontal > 0 && layoutVertical > 0) {
                applyOrientationTemplate(context, page, layoutHorizontal, layoutVertical, 0);
            }
        }
    }

    public static int countFacePages(String product, String xml) {
        int pagesCount = 0;
        try {
            Template template = (Template)xmlSerializer.read(templateClassFor(product), xml);
            ArrayList<String> faceTypes = new ArrayList<String>();
            faceTypes.add("flypage");
            faceTypes.add("first");
            faceTypes.add("last");
            faceTypes.add("page");
            if (template.getProduct().equals("flipbook") || template.getProduct().equals("flipbook-square")) {
                faceTypes.add("cover");
                faceTypes.add("copyright");
            } else if (template.getProduct().equals("shashinbook-l") || template.getProduct().equals("shashinbook-portrait-l") || template.getProduct().equals("layflat-squarebook-l") || template.getProduct().equals("layflat-portraitbook-lh") || template.getProduct().equals("classic-clothbound-portraitbook")) {
                faceTypes.add("copyright");
            }

            List<FaceImpl> faces = template.getFaces();
            for (FaceImpl face : faces) {
                if (faceTypes.contains(face.type)) {
                    pagesCount += face.pages.size();
                }
            }
            if (pagesCount == 0) {
                for (FaceImpl face : faces) {
                    pagesCount += face.pages.size();
                }
            }
        } catch (Throwable e) {

        }

        return pagesCount;
    }

    /**
     * Returns the layout id paired with the page's current one. Book products use the layout's
     * mirror id; others look up productJson-style data under "pair", then the page's layoutName,
     * then its layoutId, for example pair.general["12"] = "13" gives 13. A JSONException gives 0.
     */
    private int getPairedLayoutId(Page page) {
        if (ProductHelper.isAllBookProduct(getProduct())) {
            return getPageLayout(page).getMirrorId();
        }
        int layoutId = 0;
        try {
            // Reloads the product JSON through PhotoPageUtils; this local hides the cached
            // productJson field.
            JSONObject productJson = PhotoPageUtils.loadProductJson(context, template.getProduct());
            JSONObject pairJson = productJson.optJSONObject("pair");
            JSONObject typeJson = pairJson.optJSONObject(page.layoutName);
            layoutId = Integer.valueOf(typeJson.optString(page.layoutId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return layoutId;
    }

    /**
     * Returns a separate, unloaded instance that is not stored as the singleton; the callers here
     * load a pristine bundled template into it for comparison.
     */
    public static ProjectEditor createProject() {
        return new ProjectEditor();
    }

    /**
     * Sorts the template's list in place by page edit index, then frame index, for example
     * (2,1),(1,3),(1,0) becomes (1,0),(1,3),(2,1). The raw cast requires the template's list to be
     * an ArrayList.
     */
    private void sortSelectedPhotos() {
        Collections.sort((ArrayList) getSelectedPhotos(), new Comparator<SelectedPhoto>() {
            public int compare(SelectedPhoto lhs, SelectedPhoto rhs) {
                if (lhs.pageEditIdx == rhs.pageEditIdx) {
                    return lhs.photoIdx - rhs.photoIdx;
                } else {
                    return lhs.pageEditIdx - rhs.pageEditIdx;
                }
            }
        });
    }

    /**
     * Decodes the raw resource as UTF-8 in 1024-character chunks into a StringWriter. The stream
     * is closed in the finally block; any failure, including a missing resource, gives null.
     */
    public static String readRawText(Context context, int resId) {
        try {
            InputStream inputStream = context.getResources().openRawResource(resId);
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];

            try {
                Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                inputStream.close();
            }

            return writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the master ids that one appearance lists for a page. The appearance must match both
     * the type and the "appearance_id" filter; each master must match "page_id", and if it names a
     * page, "page_name" too, so masters without a page name fit every page. The type must be
     * "calendar" or "pagestyle" with that JSON set; findMasters checks this before calling.
     */
    public ArrayList<String> findAppearanceLayoutIds(HashMap<String, String> filter) {
        String type = filter.get("type");
        String aid = filter.get("appearance_id");
        String pageName = filter.get("page_name");
        String pageId = filter.get("page_id");

        JSONObject source = null;
        if (type.equals("calendar")) {
            source = calendarJson;
        } else if (type.equals("pagestyle")) {
            source = pagestyleJson;
        }

        ArrayList<String> result = new ArrayList<String>();

        JSONArray appearances = source.optJSONArray("appearances");
        for (int i = 0; i < appearances.length(); i++) {
            JSONObject appearance = appearances.optJSONObject(i);
            if (!appearance.optString("type").equals(type)
                    || !appearance.optString("id").equals(aid)) {
                continue;
            }
            JSONArray masters = appearance.optJSONArray("master");
            for (int j = 0; j < masters.length(); j++) {
                JSONObject master = masters.optJSONObject(j);
                if (!master.optString("page_id").equals(pageId)) {
                    continue;
                }
                if (!AppUtils.isNullOrNullString(master.optString("page_name"))) {
                    if (master.optString("page_name").equals(pageName)) {
                        result.add(master.optString("id"));
                    }
                } else {
                    result.add(master.optString("id"));
                }
            }
        }

        return result;
    }

    public JSONObject getConfigJson() {
        return configJson;
    }

    /**
     * Reads tmp_project.xml back and replaces template with the parsed copy, using the SDK's
     * product name to choose the class. On failure the old template stays. After success, Page
     * objects held from before belong to the discarded template.
     */
    public void saveTempProject() {
        try {
            String projectFilePath = context.getFilesDir() + "/tmp_project.xml";
            File file = new File(projectFilePath);
            template = (Template) (xmlSerializer.read(templateClassFor(com.cyvetra.editor.EditorSdk.getProductName()), file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SparseArray<Page2> getJsonLayouts() {
        return jsonLayouts;
    }

    /**
     * Returns master objects from the calendar or pagestyle JSON whose id is in the chosen list:
     * the single "master_id" from the filter when present, otherwise the ids from
     * findAppearanceLayoutIds. The result follows the id order, and an unknown type or unset JSON
     * gives an empty list.
     */
    public ArrayList<JSONObject> findMasters(HashMap<String, String> filter) {
        ArrayList<JSONObject> result = new ArrayList<JSONObject>();

        String type = filter.get("type");
        if (AppUtils.isNullOrNullString(type)) {
            return result;
        }

        JSONObject source = null;
        if (type.equals("calendar")) {
            source = calendarJson;
        } else if (type.equals("pagestyle")) {
            source = pagestyleJson;
        }

        if (source == null) {
            return result;
        }

        ArrayList<String> ids = new ArrayList<String>();

        if (!filter.containsKey("master_id")) {
            ids = findAppearanceLayoutIds(filter);
        } else {
            ids.add(filter.get("master_id"));
        }

        for (String id : ids) {
            JSONArray masters = source.optJSONArray("masters");
            for (int i = 0; i < masters.length(); i++) {
                JSONObject master = masters.optJSONObject(i);
                if (!master.optString("id").equals(id)) {
                    continue;
                }

                result.add(master);
            }
        }

        return result;
    }

    /**
     * Uses the same key-plus-language-code composition as putStringOverride, so both arguments
     * must match the stored pair.
     */
    public void removeStringOverride(String key, String languageCode) {
        key += languageCode;
        stringOverrides.remove(key);
    }

    public HashMap<String, StyleInfo> getStyleMap() {
        return styleMap;
    }

    public String getAuthor() {
        return template.getAuthor();
    }

    /**
     * Removes at most one selected-photo entry, the first one recorded for this page's edit index
     * and this frame's idx, then sorts again.
     */
    public void removeSelectedPhoto(Page page, PhotoFrame frame) {
        List<SelectedPhoto> selectedPhotos = getSelectedPhotos();
        ArrayList<SelectedPhoto> photos = (ArrayList<SelectedPhoto>)selectedPhotos;
        for (int i = 0; i < photos.size(); i++) {
            SelectedPhoto photo = photos.get(i);
            if (photo.pageEditIdx == page.editIdx && photo.photoIdx == frame.idx) {
                photos.remove(photo);
                break;
            }
        }

        sortSelectedPhotos();
    }

    public int getScrollOffset(String key) {
        if (scrollOffsets.containsKey(key)) {
            return scrollOffsets.get(key);
        }
        return 0;
    }

    /**
     * Moves one general page to another position by shifting the pages between them one slot. Each
     * page in the range takes the bundled template's structure for its new slot through
     * copyPageData; a clone of the moved page is inserted beside the target. Afterwards edit
     * indexes are reassigned before selected photos are rebuilt, because refreshSelectedPhotos
     * records the new indexes; then the project is saved and the text map rebuilt.
     */
    public void reorderPages(Page from, Page to) {
        if (from.editIdx == to.editIdx) {
            return;
        }

        // The clones fix the two edit indices used as loop bounds and give the moved page a new
        // object to insert, while the original from page is removed from its face.
        from = from.clone();
        to = to.clone();

        if (!PhotoFrameUtils.isGeneralPage(getProduct(), from)
                || !PhotoFrameUtils.isGeneralPage(getProduct(), to)) {
            return;
        }

        ArrayList<FaceImpl> faces = getFaceList();

        // Forward move, for example from 2 to 4 in a face whose slots match the edit indexes: page
        // 4 gets the clone inserted after it with slot 4, then page 4 takes slot 3, page 3 takes
        // slot 2, and page 2 is removed.
        if (from.editIdx < to.editIdx) {
            for (int i = 0; i < faces.size(); i++) {
                FaceImpl face = faces.get(i);
                for (Page page : face.pages) {
                    if (page.editIdx <= to.editIdx
                            && page.editIdx >= from.editIdx) {
                        // The loops before and after the move only write the pages in the range to
                        // the verbose log; they change nothing.
                        Log.v("Alex reorder", "Face Id : " + face.idx + "Page idx : " + page.idx + "EditIdx" + page.editIdx);
                    }
                }
            }

            Log.v("Alex reorder", "======================= Face Magic ======================");

            // Page carried over from the previously handled face
            Page save = null;

            // Faces and pages are walked from the end so that removals and insertions do not shift
            // the items still to be visited.
            for (int i = faces.size() - 1; i >= 0; i--) {
                FaceImpl face = faces.get(i);
                Page current = null;
                for (int j = face.pages.size() - 1; j >= 0; j--) {
                    // current is set back to its value before this iteration at the end of the
                    // body. Only the continue branches that remove a page skip that reset, so the
                    // removed page is carried on, and at the end of the face it becomes save.
                    Page temp = current;
                    current = face.pages.get(j);
                    if (current.editIdx <= to.editIdx
                            && current.editIdx >= from.editIdx) {

                        if (current.editIdx == to.editIdx) {
                            // The clone takes the target page's slot before the target's own slot
                            // changes below.
                            copyPageData(from, current.idx);
                            face.pages.add(j + 1, from);
                        } else if (current.editIdx == from.editIdx) {
                            face.pages.remove(current);
                            current = temp;
                            continue;
                        }

                        if (getProduct().equalsIgnoreCase("flipbook")
                                || getProduct().equalsIgnoreCase("flipbook-square")) {
                            face.pages.remove(current);
                            continue;
                        }

                        // A page at slot 0 has no earlier slot in this face, so it is removed and,
                        // through current, carried to the end of the face handled next.
                        if (current.idx <= 0) {
                            face.pages.remove(current);
                            continue;
                        }

                        copyPageData(current, current.idx - 1);
                    }
                    current = temp;
                }

                // Appends the page carried from the face handled before this one and gives it the
                // slot after this face's last page.
                if (save != null) {
                    copyPageData(save, face.pages.size());
                    face.pages.add(save);
                }
                save = current;
            }

            for (int i = 0; i < faces.size(); i++) {
                FaceImpl face = faces.get(i);
                for (Page page : face.pages) {
                    if (page.editIdx <= to.editIdx
                            && page.editIdx >= from.editIdx) {
                        Log.v("Alex reorder", "Face Id : " + face.idx + "Page idx : " + page.idx + "EditIdx" + page.editIdx);
                    }
                }
            }

            Log.v("Alex reorder", "======================= Face Magic ======================");
        } else {
            for (int i = 0; i < faces.size(); i++) {
                FaceImpl face = faces.get(i);
                for (Page page : face.pages) {
                    if (page.editIdx >= to.editIdx
                            && page.editIdx <= from.editIdx) {
                        Log.v("Alex reorder", "Face Id : " + face.idx + "Page idx : " + page.idx + "EditIdx" + page.editIdx);
                    }
                }
            }

            Log.v("Alex reorder", "======================= Face Magic ======================");
            // Page carried over from the previously handled face
            Page save = null;
            // Backward move: faces are walked from the first, and the loop stops before the last
            // face; pages inside a face are still walked from the end.
            for (int i = 0; i < faces.size() - 1; i++) {
                FaceImpl face = faces.get(i);
                Page current = null;
                Page last = face.pages.isEmpty() ? null : face.pages.get(face.pages.size() - 1);
                for (int j = face.pages.size() - 1; j >= 0; j--) {
                    Page temp = current;
                    current = face.pages.get(j);
                    if (current.editIdx <= from.editIdx
                            && current.editIdx >= to.editIdx) {
                        if (current.editIdx == to.editIdx) {
                            copyPageData(from, current.idx);
                            // Inserted at the target's position, so the moved page comes before
                            // the target, which then moves one slot later.
                            face.pages.add(j, from);
                        } else if (current.editIdx == from.editIdx) {
                            face.pages.remove(current);
                            current = temp;
                            continue;
                        }

                        if (getProduct().equalsIgnoreCase("flipbook")
                                || getProduct().equalsIgnoreCase("flipbook-square")) {
                            face.pages.remove(current);
                            continue;
                        }

                        // The last page of a face has no later slot here, so it is removed and
                        // carried to the front of the face handled next.
                        if (current == last) {
                            face.pages.remove(current);
                            continue;
                        }

                        copyPageData(current, current.idx + 1);
                    }
                    current = temp;
                }
                if (save != null) {
                    copyPageData(save, 0);
                    face.pages.add(0, save);
                }
                save = current;
            }

            for (int i = 0; i < faces.size(); i++) {
                FaceImpl face = faces.get(i);
                for (Page page : face.pages) {
                    if (page.editIdx <= to.editIdx
                            && page.editIdx >= from.editIdx) {
                        Log.v("Alex reorder", "Face Id : " + face.idx + "Page idx : " + page.idx + "EditIdx" + page.editIdx);
                    }
                }
            }

            Log.v("Alex reorder", "======================= Face Magic ======================");
        }

        // These must run in this order: new edit indexes first, then selected photos that record
        // them, then the save and the text map keyed by them.
        ProductHelper.assignPageEditIndexes(this);
        refreshSelectedPhotos();
        saveProjectFile();
        rebuildTextFrameMap();
    }

    public String getAppearance() {
        return template.getAppearance();
    }

    public String getPid() {
        return template.getPid();
    }

    /**
     * Brings each frame's stored orientation in line with the file's current EXIF rotation and
     * sets rotate from the difference stored minus current: -90 gives 3, 90 gives 1, 180 gives 2,
     * any other difference gives 0. For example stored 90 and EXIF 0 give rotate 1.
     */
    public void fixPhotoOrientation() {
        ArrayList<Page> pages = getPages();
        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            List<PhotoFrame> photos = page.photos;
            for (int j = 0; j < photos.size(); j++) {
                PhotoFrame photo = photos.get(j);
                int orientation = BitmapUtils.getExifRotationDegrees(photo.getAbsolutePhotoPath(context));
                if (orientation != photo.orientation) {
                    int delta = photo.orientation - orientation;
                    int rotate = 0;
                    if (delta == -90) {
                        rotate = 3;
                    } else if (delta == 90) {
                        rotate = 1;
                    } else if (delta == 180) {
                        rotate = 2;
                    }

                    photo.orientation = orientation;
                    photo.rotate = rotate;
                }
            }
        }
    }

    /**
     * Returns the appearance whose id equals aid; the loop does not stop at a match, so with
     * duplicate ids the last one wins. Entries with an empty id are skipped, and an unknown type
     * or missing data gives null.
     */
    public JSONObject findAppearance(String type, String aid) {
        JSONObject source = null;

        if (type.equals("calendar")) {
            source = calendarJson;
        } else if (type.equals("pagestyle")) {
            source = pagestyleJson;
        }

        if (source == null) {
            return null;
        }

        JSONObject target = null;
        JSONArray appearances = source.optJSONArray("appearances");
        if (appearances == null || appearances.length() <= 0) {
            return null;
        }
        for (int i = 0; i < appearances.length(); i++) {
            JSONObject appearance = appearances.optJSONObject(i);
            String id = appearance.optString("id");
            if (AppUtils.isNullOrNullString(id)) {
                continue;
            }
            if (id.equals(aid)) {
                target = appearance;
            }
        }

        return target;
    }

    /**
     * Gives the share of photo frames on drawn pages whose file exists, in integer percent, for
     * example 2 of 3 gives 66. Postcard faces with 0 copies are left out, and no frames gives 0.
     * The faces are read through the shared instance, not through this object.
     */
    public int getCompletionPercent() {
        int totalPhotos = 0;
        int existCount = 0;

        for (FaceImpl face : instance.getFaceList()) {
            for (Page page : face.pages) {
                if (!page.draw) {
                    continue;
                }

                if (getProduct().equalsIgnoreCase("postcard")
                        && Integer.valueOf(face.getCopies()).intValue() == 0) {
                    continue;
                }

                for (PhotoFrame photoFrame : page.photos) {
                    totalPhotos++;
                    if (!ResourceUtils.isInvalidPath(photoFrame.getAbsolutePhotoPath(context))
                            && new File(photoFrame.getAbsolutePhotoPath(context)).exists()) {
                        existCount++;
                    }
                }
            }
        }

        if (totalPhotos == 0) {
            return 0;
        }

        int percent = (existCount * 100) / totalPhotos;

        return percent;
    }

    /**
     * Rebuilds the selected-photo list from the pages in edit order. Each pre-selected, unlinked
     * frame with a photo gets a new entry with its current page and frame position, using the
     * media id of the first old entry with the same path, ignoring case. Photos no longer on any
     * frame drop out, and frames whose path has no old entry are not added.
     */
    public void refreshSelectedPhotos() {
        List<SelectedPhoto> oldPhotos = getSelectedPhotos();
        List<SelectedPhoto> newPhotos = new ArrayList<SelectedPhoto>();

        for (Page page : getPages()) {
            List<PhotoFrame> frames = page.photos;
            if (frames == null || frames.size() <= 0) {
                continue;
            }

            for (PhotoFrame frame : page.photos) {
                if (!AppUtils.isNullOrNullString(frame.link)
                        || !frame.preSelect) {
                    continue;
                }

                // A frame path equal to the text null marks an empty frame here and in the fill
                // methods below.
                if (AppUtils.equalsAnyIgnoreCase(frame.getOriginalPhotoPath(), "null")) {
                    continue;
                }

                for (SelectedPhoto oldPhoto : oldPhotos) {
                    if (oldPhoto.getOriginalPhotoPath().equalsIgnoreCase(frame.getOriginalPhotoPath())) {
                        SelectedPhoto newPhoto = new SelectedPhoto(oldPhoto.mediaId, oldPhoto.getOriginalPhotoPath());
                        newPhoto.pageEditIdx = page.editIdx;
                        newPhoto.photoIdx = frame.idx;

                        newPhotos.add(newPhoto);

                        break;
                    }
                }
            }
        }

        setSelectedPhotos(newPhotos);
        sortSelectedPhotos();
    }

    public String getAppearancePageStyle() {
        return template.getAppearancePageStyle();
    }

    public String getSubTitle() {
        return template.getSubTitle();
    }

    /**
     * Goes through setSelectedPhoto with updatePhoto true, so the frame's rotation is reset to 0.
     */
    public void selectPhoto(Context context, int mediaId, String path, Page page, PhotoFrame photoFrame) {
        setSelectedPhoto(context, mediaId, path, page, photoFrame, true);
    }

    /**
     * Looks up the current appearance id in the calendar JSON only and returns its title; null
     * when the JSON is unset or no entry matches.
     */
    public String getAppearanceTitle() {
        JSONObject source = calendarJson;

        if (source == null) {
            return null;
        }

        JSONArray appearances = source.optJSONArray("appearances");
        for (int i = 0; i < appearances.length(); i++) {
            JSONObject appearance = appearances.optJSONObject(i);
            String id = appearance.optString("id");
            if (id.equals(getAppearance())) {
                return appearance.optString("title");
            }
        }

        return null;
    }

    public String getTitle() {
        return template.getTitle();
    }

    /**
     * Stores one selected-photo entry per page and frame slot: an existing entry for the slot is
     * replaced, otherwise one is appended. The frame is then filled and the list sorted; any
     * exception is printed and the list may stay partly updated.
     */
    public void setSelectedPhoto(Context context, int mediaId, String photoPath, Page page, PhotoFrame photoFrame, boolean updatePhoto) {
        try {
            List<SelectedPhoto> selectedPhotos = getSelectedPhotos();
            ArrayList<SelectedPhoto> photos = (ArrayList<SelectedPhoto>)selectedPhotos;
            SelectedPhoto newPhoto = new SelectedPhoto(mediaId, photoPath);
            newPhoto.pageEditIdx = page.editIdx;
            newPhoto.photoIdx = photoFrame.idx;
            boolean found = false;
            for (SelectedPhoto photo : photos) {
                if (photo.pageEditIdx == page.editIdx
                        && photo.photoIdx == photoFrame.idx) {
                    photos.set(photos.indexOf(photo), newPhoto);
                    found = true;
                    break;
                }
            }
            if (!found) {
                photos.add(newPhoto);
            }

            assignPhotoToFrame(context, page, photoFrame, newPhoto, updatePhoto);
            sortSelectedPhotos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONArray getAppearances(String type) {
        JSONObject source = null;

        if (type.equals("calendar")) {
            source = calendarJson;
        } else if (type.equals("pagestyle")) {
            source = pagestyleJson;
        }

        if (source == null) {
            return null;
        }

        JSONArray appearances = source.optJSONArray("appearances");

        return appearances;
    }

    /**
     * Serializes the current template to a string; any failure is logged and gives null. toString
     * returns the same text.
     */
    public String toXmlString() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            xmlSerializer.write(template, out, "UTF-8");

            return out.toString();
        } catch (Exception e) {
            Logger.printException(e);
        }

        return null;
    }

    /**
     * Writes to a fixed path, files/tmp_project.xml, which saveTempProject reads back; returns 1
     * on success and -1 on failure.
     */
    public int saveProjectFile() {
        String projectFilePath = context.getFilesDir() + "/tmp_project.xml";
        File file = new File(projectFilePath);
        return writeProjectFile(file);
    }

    public JSONArray getCalendarAppearances() {
        JSONObject source = calendarJson;

        if (source == null) {
            return null;
        }

        JSONArray appearances = source.optJSONArray("appearances");

        return appearances;
    }

    /**
     * Lists page names for the photo picker. First one name per selected photo whose path differs
     * from filterPath, then one name per empty pre-selected unlinked frame, either on the page
     * with filterPageEditIdx (when it is 0 or more) or on every page. Names repeat once for each
     * photo or frame, for example two empty frames on one page add that page's name twice.
     */
    public ArrayList<String> collectPreSelectedPageNames(Context context, int filterPageEditIdx, String filterPath) {
        ArrayList<String> pageNames = new ArrayList<String>();

        List<SelectedPhoto> preselectedPhotos = getSelectedPhotos();
        ArrayList<SelectedPhoto> photos = (ArrayList<SelectedPhoto>)preselectedPhotos;

        for (SelectedPhoto photo : photos) {
            if (photo.getOriginalPhotoPath().equals(filterPath)) {
                continue;
            }

            String pageName = PhotoPageUtils.getPageName(context, this, photo.pageEditIdx);
            pageNames.add(pageName);
        }

        if (filterPageEditIdx >= 0) {
            Page page = findPageByEditIdx(filterPageEditIdx);
            List<PhotoFrame> frames = page.photos;
            if (frames == null || frames.size() <= 0) {
                // Do nothing
            } else {
                for (PhotoFrame frame : page.photos) {
                    if (AppUtils.isNullOrNullString(frame.link)
                            && frame.preSelect) {
                        if (!AppUtils.equalsAnyIgnoreCase(frame.getOriginalPhotoPath(), "null")) {
                            continue;
                        }

                        String pageName = PhotoPageUtils.getPageName(context, this, page.editIdx);

                        pageNames.add(pageName);
                    }
                }
            }
        } else {
            for (Page page : getPages()) {
                List<PhotoFrame> frames = page.photos;
                if (frames == null || frames.size() <= 0) {
                    continue;
                }

                for (PhotoFrame frame : page.photos) {
                    if (!AppUtils.isNullOrNullString(frame.link)
                            || !frame.preSelect) {
                        continue;
                    }

                    if (!AppUtils.equalsAnyIgnoreCase(frame.getOriginalPhotoPath(), "null")) {
                        continue;
                    }

                    String pageName = PhotoPageUtils.getPageName(context, this, page.editIdx);

                    pageNames.add(pageName);
                }
            }
        }

        return pageNames;
    }

    /**
     * FileOutputStream truncates the file when it opens, so a failure during the write can leave
     * it shorter than before; callers only get -1. The stream is closed by try-with-resources
     * either way.
     */
    public int writeProjectFile(File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            xmlSerializer.write(template, out, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 1;
    }

    /**
     * This and the other product-specific accessors below cast template to one product's class, so
     * they only work for that product and throw ClassCastException otherwise.
     */
    public String getCalendar() {
        return ((DeskCalendarTmpl) template).calendar;
    }

    /**
     * Null when index is past the end, for example size 3 and index 3 give 2 < 3. A negative index
     * reaches get and throws.
     */
    public SelectedPhoto getSelectedPhoto(int index) {
        if (template.selectedPhotos.size() - 1 < index) {
            return null;
        }

        return template.selectedPhotos.get(index);
    }

    /**
     * Replaces jsonLayouts with one Page2 per entry of the "layouts" object, keyed by the parsed
     * id, and adds StyleInfo entries from "styles". A null json leaves jsonLayouts empty.
     */
    public void loadLayouts(JSONObject json) {
        jsonLayouts = new SparseArray<Page2>();
        if (json == null) {
            return;
        }
        List<String> excepts = new ArrayList<String>();
        if (getProduct().equals("shashinbook-portrait-l") && isLayoutFilterEnabled() == false) {
            excepts.add("7857");
            excepts.add("7858");
        }
        JSONObject layouts = json.optJSONObject("layouts");
        Iterator iterator = layouts.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (excepts.contains(key)) {
                continue;
            }
            JSONObject jsonObject = layouts.optJSONObject(key);
            Page2 newLayout = new Page2(jsonObject, ProductHelper.isFramedPrintProduct(getProduct()));
            jsonLayouts.put(newLayout.getId(), newLayout);
        }
        JSONObject styles = json.optJSONObject("styles");
        if (styles != null) {
            iterator = styles.keys();
            // i counts every style key, skipped ones included, so each StyleInfo keeps its
            // position in the key order; for example a blank second key makes the third style
            // index 2.
            int i = 0;
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = styles.optString(key);
                if (AppUtils.isNullOrNullString(key)
                        || AppUtils.isNullOrNullString(value)) {
                    i++;
                    continue;
                }
                StyleInfo styleInfo = new StyleInfo(i, key, value);
                styleMap.put(key, styleInfo);
                i++;
            }
        }
    }

    public String getStartMonth() {
        return ((DeskCalendarTmpl)template).startMonth;
    }

    public int countExistingPhotos() {
        int cnt = 0;
        List<SelectedPhoto> selectedPhotos = template.selectedPhotos;
        if (selectedPhotos == null || selectedPhotos.size() <= 0) {
            return cnt;
        }
        for (SelectedPhoto photo : template.selectedPhotos) {
            if (photo.existPath()) {
                cnt++;
            }
        }
        return cnt;
    }

    public void putScrollOffset(String key, int offset) {
        scrollOffsets.put(key, offset);
    }

    /**
     * Returns the layouts a page may switch to, smallest photo count first. A page that uses a
     * template id, or has no layoutName, gets an empty list. Candidates are jsonLayouts, then
     * defaultLayouts, with the page's layoutName, without "round" style, and not repeated by id.
     * For desk-calendar subsets with a theme set, a layout must also list that theme id.
     */
    public ArrayList<Page2> getLayoutsForPage(Page page) {
        ArrayList<Page2> relatedPages = new ArrayList<Page2>();
        if (!AppUtils.isNullOrNullString(page.getTemplateId())) {
            return relatedPages;
        }
        String name = page.layoutName;
        if (AppUtils.isNullOrNullString(name)) {
            return relatedPages;
        }
        for (int i = 0; i < jsonLayouts.size(); i++) {
            int key = jsonLayouts.keyAt(i);
            Page2 layout = jsonLayouts.get(key);
            if (layout.getName().equals(name)) {
                if (ProductHelper.isDeskCalendarSubset(getProduct())
                        && !AppUtils.isNullOrNullString(getTheme())) {
                    if (!layout.getThemeIds().contains(Integer.valueOf(getTheme()))
                            || layout.getStyle().equals("round")) {
                        continue;
                    }
                    relatedPages.add(layout);
                } else if (!layout.getStyle().equals("round")) {
                    relatedPages.add(layout);
                }
            }
        }

        for (int i = 0; i < defaultLayouts.size(); i++) {
            int key = defaultLayouts.keyAt(i);
            Page2 layout = defaultLayouts.get(key);
            if (layout.getName().equals(name)) {
                if (ProductHelper.isDeskCalendarSubset(getProduct())
                        && !AppUtils.isNullOrNullString(getTheme())) {
                    if (!layout.getThemeIds().contains(Integer.valueOf(getTheme()))) {
                        continue;
                    }
                    boolean existing = false;
                    for (Page2 existingLayout : relatedPages) {
                        if (layout.getId() == existingLayout.getId()) {
                            existing = true;
                            break;
                        }
                    }
                    if (!existing && !layout.getStyle().equals("round")) {
                        relatedPages.add(layout);
                    }
                } else {
                    boolean existing = false;
                    for (Page2 existingLayout : relatedPages) {
                        if (layout.getId() == existingLayout.getId()) {
                            existing = true;
                            break;
                        }
                    }
                    if (!existing && !layout.getStyle().equals("round")) {
                        relatedPages.add(layout);
                    }
                }
            }
        }

        // Sorted by photo count ascending, for example layouts with 3, 1 and 2 frames come out as
        // 1, 2, 3.
        if (relatedPages.size() > 1) {
            Collections.sort(relatedPages, new Comparator<Page2>() {
                public int compare(Page2 lhs, Page2 rhs) {
                    return lhs.getPhotosCount() - rhs.getPhotosCount();
                }
            });
        }

        return relatedPages;
    }

    public List<SelectedPhoto> getSelectedPhotos() {
        return template.selectedPhotos;
    }

    /**
     * Calendar products also copy the matching title from the calendar JSON when one is found.
     */
    public void setAppearance(String id) {
        template.setAppearance(id);

        if (ProductTemplates.isCalendarProduct(getProduct())) {
            String appearanceTitle = getAppearanceTitle();
            if (!AppUtils.isNullOrNullString(appearanceTitle)) {
                template.setAppearanceTitle(appearanceTitle);
            }
        }
    }

    /**
     * Returns every template-catalog layout whose page id equals this page's id; the page id must
     * not be null.
     */
    public ArrayList<Page2> getTemplateLayoutsForPage(Page page) {
        ArrayList<Page2> layouts = new ArrayList<Page2>();
        String id = page.id;
        for (int i = 0; i < templateLayouts.size(); i++) {
            Page2 layout = templateLayouts.valueAt(i);
            if (id.equals(String.valueOf(layout.getPageId()))) {
                layouts.add(layout);
            }
        }
        return layouts;
    }

    /**
     * Edit indexes of drawn pages in ascending order; pages with edit index -2 are left out.
     */
    public ArrayList<Integer> getDrawnEditIndexes() {
        ArrayList<Integer> allIds = new ArrayList<Integer>();
        for (FaceImpl face : getFaceList()) {
            for (Page page : face.pages) {
                if (!page.draw
                        || page.editIdx == -2) {
                    continue;
                }
                allIds.add(page.editIdx);
            }
        }
        Collections.sort(allIds);
        return allIds;
    }

    public void setAppearancePageStyle(String style) {
        template.setAppearancePageStyle(style);
    }

    public String getCreateAt() {
        return template.getCreateAt();
    }

    public String getStyle() {
        return template.style;
    }

    /**
     * Derives the appearance title from the calendar value through DateFormatResolver before
     * storing it; the title is set even if the cast below fails.
     */
    public String setCalendar(String calendar) {
        template.setAppearanceTitle(DateFormatResolver.resolveFormat(context, calendar));
        ((DeskCalendarTmpl) template).calendar = calendar;
        return calendar;
    }

    /**
     * Parses the bundled template on every call and returns its faces, or null when parsing fails;
     * callers must not expect the project's own pages.
     */
    public List<FaceImpl> getBundledTemplateFaces() {
        TemplateImpl temp = loadTemplate();
        if (temp == null) {
            return null;
        }
        return temp.getFaces();
    }

    /**
     * The first call decides the defaults from the product at that moment.
     */
    public Object getExtraParam(String key) {
        if (extraParams == null) {
            initExtraParams();
        }
        return extraParams.get(key);
    }

    public String setCalendarStartMonth(String month) {
        ((DeskCalendarTmpl) template).startMonth = month;
        return month;
    }

    public Bitmap getBitmap(String key) {
        if (bitmapMap == null) {
            bitmapMap = new HashMap<String, Bitmap>();
        }
        return bitmapMap.get(key);
    }

    public String setDiaryCalendar(String calendar) {
        template.setAppearanceTitle(DateFormatResolver.resolveFormat(context, calendar));
        ((DiaryTmpl) template).calendar = calendar;
        return calendar;
    }

    /**
     * Returns the copy taken when the map was last rebuilt; later edits to the page's frames show
     * up only after rebuildTextFrameMap.
     */
    public TextFrame getTextFrame(String key) {
        return textFrameMap.get(key);
    }

    public String setDiaryStartMonth(String month) {
        ((DiaryTmpl) template).startMonth = month;
        return month;
    }

    public String getDiaryCalendar() {
        return ((DiaryTmpl) template).calendar;
    }

    public Template getTemplate() {
        return template;
    }

    public void setBunkoGirdle(int bunkoGirdle) {
        ((BunkoTmpl) template).girdle = bunkoGirdle;
    }

    public String getDiaryStartMonth() {
        return ((DiaryTmpl) template).startMonth;
    }

    /**
     * Applies the layout without reflow or force, so an unchanged id on a non-print product
     * returns 0 and does nothing.
     */
    public int setPageLayout(Page page, String layoutId) {
        return setPageLayoutId(page, layoutId, false);
    }

    public String readTemplateXml(String product) {
        return readRawText(context, TemplateHelper.getTemplateResId(product));
    }

    public String getTemplateIdByIndex(int index) {
        return templateIdsByIndex.get(index);
    }

    public int setPageLayoutId(Page page, String layoutId, boolean reflow) {
        return applyLayout(page, layoutId, reflow, false);
    }

    /**
     * Lists groups with at least one primary or secondary entry not done. Postcard groups whose
     * face has 0 or fewer copies are skipped. The order follows HashMap iteration, not face order.
     */
    public ArrayList<EditData> getUnfinishedFaces() {
        ArrayList<EditData> unfinishedFaces = new ArrayList<EditData>();
        for (Map.Entry<Integer, EditData> entry : faceGroups.entrySet()) {
            EditData editData = entry.getValue();
            if (getProduct().equals("postcard") && Integer.parseInt(getFaceCopies(editData.id)) <= 0) {
                continue;
            }
            boolean unfinished = false;
            for (Map.Entry<Integer, EditData.EditEntry> editEntry : editData.primaryEntries.entrySet()) {
                if (!editEntry.getValue().done) {
                    unfinished = true;
                    break;
                }
            }
            if (!unfinished) {
                for (Map.Entry<Integer, EditData.EditEntry> editEntry : editData.secondaryEntries.entrySet()) {
                    if (!editEntry.getValue().done) {
                        unfinished = true;
                        break;
                    }
                }
            }
            if (unfinished) {
                unfinishedFaces.add(editData);
            }
        }
        return unfinishedFaces;
    }

    public SparseArray<Page2> getLayoutsMap() {
        return templateLayouts;
    }

    /**
     * Returns 0 when nothing was done, -1 when the id matches no layout, and 1 after the page was
     * reshaped. The early return needs no force, no reflow, the same id ignoring case, and a
     * product (of the shared instance) that is not a photo print, so print pages are always
     * reapplied. The page's frames are resized to the layout's count, then text frames are resized
     * and filled by position, and layoutId is written last.
     */
    public int applyLayout(Page page, String layoutId, boolean reflow, boolean force) {
        if (!force
                && !reflow
                && page.layoutId.equalsIgnoreCase(layoutId)
                && !ProductHelper.isPhotoPrintProduct(ProjectEditor.getInstance().getProduct())) {
            return 0;
        }
        Page2 layout = findLayout(layoutId);
        if (layout == null) {
            return -1;
        }
        ArrayList<Page2.PhotoFrame2> photoFrame2s = layout.getPhotoFrames();
        int photoDiff = 0;
        // A layout without photo frames removes every frame and its selected-photo entry;
        // otherwise photoDiff is the number of frames to add (positive) or drop (negative).
        if (photoFrame2s == null || photoFrame2s.size() <= 0) {
            for (int i = page.photos.size() - 1; i >= 0; i--) {
                PhotoFrame frame = page.photos.get(i);
                removeSelectedPhoto(page, frame);
                page.photos.remove(frame);
            }
        } else {
            photoDiff = photoFrame2s.size() - page.photos.size();
        }

        if (photoDiff > 0) {
            for (int i = 0; i < photoDiff; i++) {
                page.photos.add(new PhotoFrame());
            }
        } else if (photoDiff < 0) {
            // Surplus frames come off the end together with their selected-photo entries, for
            // example 3 frames and a 1-frame layout remove the frames at positions 2 and 1.
            int count = photoDiff * -1;
            for (int i = 0; i < count; i++) {
                PhotoFrame frame = page.photos.get(page.photos.size() - 1);
                removeSelectedPhoto(page, frame);
                page.photos.remove(frame);
            }
        }
        // Frames are renumbered 0 to n-1 and their zoom reset, so idx always matches list position
        // after a layout change.
        for (int j = 0; j < page.photos.size(); j++) {
            PhotoFrame frame2 = page.photos.get(j);
            frame2.idx = j;
            frame2.scale = 1.0f;
        }
        // Reflow also empties each frame's photo and rotation and drops its selection, so the new
        // layout starts blank.
        if (reflow) {
            for (PhotoFrame photo : page.photos) {
                photo.setAbsolutePhotoPath(null);
                photo.scale = 1.0f;
                photo.rotate = 0;
                removeSelectedPhoto(page, photo);
            }
        }
        ArrayList<Page2.TextFrame2> textFrame2s = layout.getTextFrames();
        int textDiff = 0;
        if (textFrame2s == null || textFrame2s.size() <= 0) {
            page.texts.clear();
        } else {
            textDiff = textFrame2s.size() - page.texts.size();
        }
        if (textDiff > 0) {
            for (int i = 0; i < textDiff; i++) {
                page.texts.add(new TextFrame());
            }
        } else if (textDiff < 0) {
            int count = textDiff * -1;
            for (int i = 0; i < count; i++) {
                page.texts.remove(page.texts.size() - 1);
            }
        }
        // After resizing, the layout has at least as many text frames as the page, so each page
        // frame takes the properties of the layout frame at the same position.
        for (int i = 0; i < page.texts.size(); i++) {
            TextFrame frame = page.texts.get(i);
            Page2.TextFrame2 frame2 = layout.getTextFrames().get(i);
            if (frame2 != null) {
                frame.idx = frame2.getIndex();
                frame.setFontColor(frame2.getFontColor());
                frame.name = frame2.getName();
                frame.edit = frame2.isEditable();
                frame.resource = frame2.getResource();
                frame.fontFamily = frame2.getFontFamily();
                frame.fontSize = String.valueOf(frame2.getFontSize());
                frame.textAlign = frame2.getTextAlign();
                frame.width = frame2.getWidth();
                frame.height = frame2.getHeight();
            }
        }
        page.layoutId = layoutId;
        return 1;
    }

    public String getFrame() {
        return ((FramedPrints15sTmpl) template).frame;
    }

    /**
     * Returns the face containing the first page with this edit index, or null.
     */
    public FaceImpl findFaceByEditIdx(int editIdx) {
        for (FaceImpl face : getFaceList()) {
            for (Page page : face.pages) {
                if (page.editIdx == editIdx) {
                    return face;
                }
            }
        }
        return null;
    }

    /**
     * Counts secondary entries not done across the groups returned by getUnfinishedFaces.
     */
    public int countUnfinishedCopies() {
        int count = 0;
        for (EditData editData : getUnfinishedFaces()) {
            for (Map.Entry<Integer, EditData.EditEntry> editEntry : editData.secondaryEntries.entrySet()) {
                if (!editEntry.getValue().done) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts primary entries (errors) not done across the groups returned by getUnfinishedFaces.
     */
    public int getCheckErrorCount() {
        int count = 0;
        for (EditData editData : getUnfinishedFaces()) {
            for (Map.Entry<Integer, EditData.EditEntry> editEntry : editData.primaryEntries.entrySet()) {
                if (!editEntry.getValue().done) {
                    count++;
                }
            }
        }
        return count;
    }

    public int setPageTemplate(Page page, String templateId) {
        return applyTemplate(page, templateId, false, false);
    }

    /**
     * The cast requires the template to keep its faces in an ArrayList.
     */
    public ArrayList<FaceImpl> getFaceList() {
        return (ArrayList<FaceImpl>)template.getFaces();
    }

    public String getTheme() {
        return template.getTheme();
    }

    /**
     * Like applyLayout, but resolves templateId (parsed as an integer) in templateLayouts, treats
     * resetStyle as the force flag, and stores the id as the page's template id without touching
     * layoutId. With reflow, text frames are also cleared first, so every one is recreated empty
     * before it takes the layout's properties, textName included.
     */
    public int applyTemplate(Page page, String templateId, boolean reflow, boolean resetStyle) {
        if (!resetStyle
                && !reflow
                && page.getTemplateId().equalsIgnoreCase(templateId)
                && !ProductHelper.isPhotoPrintProduct(ProjectEditor.getInstance().getProduct())) {
            return 0;
        }
        Page2 templateLayout = getLayoutsMap().get(Integer.parseInt(templateId));
        if (templateLayout == null) {
            return -1;
        }
        ArrayList<Page2.PhotoFrame2> photoFrame2s = templateLayout.getPhotoFrames();
        int photoDiff = 0;
        if (photoFrame2s == null || photoFrame2s.size() <= 0) {
            for (int i = page.photos.size() - 1; i >= 0; i--) {
                PhotoFrame frame = page.photos.get(i);
                removeSelectedPhoto(page, frame);
                page.photos.remove(frame);
            }
        } else {
            photoDiff = photoFrame2s.size() - page.photos.size();
        }

        if (photoDiff > 0) {
            for (int i = 0; i < photoDiff; i++) {
                page.photos.add(new PhotoFrame());
            }
        } else if (photoDiff < 0) {
            int count = photoDiff * -1;
            for (int i = 0; i < count; i++) {
                PhotoFrame frame = page.photos.get(page.photos.size() - 1);
                removeSelectedPhoto(page, frame);
                page.photos.remove(frame);
            }
        }
        for (int j = 0; j < page.photos.size(); j++) {
            PhotoFrame frame2 = page.photos.get(j);
            frame2.idx = j;
            frame2.scale = 1.0f;
        }
        if (reflow) {
            Iterator it = page.photos.iterator();
            while (it.hasNext()) {
                PhotoFrame photo = (PhotoFrame) it.next();
                photo.setAbsolutePhotoPath(null);
                photo.scale = 1.0f;
                photo.rotate = 0;
                removeSelectedPhoto(page, photo);
            }
        }
        ArrayList<Page2.TextFrame2> textFrame2s = templateLayout.getTextFrames();
        if (reflow) {
            page.texts.clear();
        }
        int textDiff = 0;
        if (textFrame2s == null || textFrame2s.size() <= 0) {
            page.texts.clear();
        } else {
            textDiff = textFrame2s.size() - page.texts.size();
        }
        if (textDiff > 0) {
            for (int i = 0; i < textDiff; i++) {
                page.texts.add(new TextFrame());
            }
        } else if (textDiff < 0) {
            int count = textDiff * -1;
            for (int i = 0; i < count; i++) {
                page.texts.remove(page.texts.size() - 1);
            }
        }
        for (int i = 0; i < page.texts.size(); i++) {
            TextFrame frame = page.texts.get(i);
            Page2.TextFrame2 frame2 = templateLayout.getTextFrames().get(i);
            if (frame2 != null) {
                frame.idx = frame2.getIndex();
                frame.setFontColor(frame2.getFontColor());
                frame.name = frame2.getName();
                frame.edit = frame2.isEditable();
                frame.resource = frame2.getResource();
                frame.fontFamily = frame2.getFontFamily();
                frame.fontSize = frame2.getFontSize() + "";
                frame.textAlign = frame2.getTextAlign();
                frame.width = frame2.getWidth();
                frame.height = frame2.getHeight();
                frame.textName = frame2.getTextName();
            }
        }
        page.setTemplateId(templateId);
        return 1;
    }

    /**
     * Linear search of the loaded themes; returns the first with this id, or null.
     */
    public Theme findThemeById(int id) {
        for (Theme theme : themes) {
            if (theme.id == id) {
                return theme;
            }
        }
        return null;
    }

    public int getGirdle() {
        return ((BunkoTmpl) template).girdle;
    }

    public ArrayList<Theme> getThemes() {
        return themes;
    }

    public void setPermalink(String permalink) {
        template.setPermalink(permalink);
    }

    /**
     * Each face's copies must be numeric; a non-numeric value throws NumberFormatException to the
     * caller.
     */
    public int countAllCopies() {
        int totalCopies = 0;
        for (FaceImpl face : getFaceList()) {
            totalCopies += Integer.parseInt(face.getCopies());
        }
        return totalCopies;
    }

    /**
     * faceIdx is a position in the face list, not a face's idx field.
     */
    public void setFaceCopies(int faceIdx, int copies) {
        List<FaceImpl> faces = template.getFaces();
        faces.get(faceIdx).setCopies(copies);
    }

    public void queueDownload(DownloadKey downloadKey) {
        downloadQueue.add(downloadKey);
    }

    public synchronized EditData getFaceGroup(int idx) {
        return faceGroups.get(idx);
    }

    public void setClothCoverAvailable(boolean available) {
        clothCoverAvailable = available;
    }

    public boolean hasCloth() {
        return clothCoverAvailable;
    }

    public void setCalendarJson(JSONObject json) {
        calendarJson = json;
    }

    public synchronized void addFaceGroup(EditData faceGroup) {
        faceGroups.put(faceGroup.id, faceGroup);
    }

    /**
     * When the template's own Layout list contains the id, the template flag is forced true and
     * jsonLayouts is skipped, so the id resolves only in defaultLayouts. Otherwise jsonLayouts is
     * tried first, then defaultLayouts. Every Layout.id must be numeric for Integer.valueOf.
     */
    public Page2 getLayoutById(int id, boolean template) {
        if (getTemplate().getLayouts() != null && getTemplate().getLayouts().size() > 0) {
            for (Layout layout : getTemplate().getLayouts()) {
                if (Integer.valueOf(layout.id) == id) {
                    template = true;
                    break;
                }
            }
        }
        Page2 layout = null;
        if (!template) {
            layout = jsonLayouts.get(id);
            if (layout != null) {
                return layout;
            }
        }
        return defaultLayouts.get(id);
    }

    /**
     * Loads the bundled template for the style, stamps product id, title, creation time and app
     * version, writes the file and reads it back; any exception is only logged. saveProjectFile
     * must come before saveTempProject, which replaces template with what was written.
     */
    public void createNewProject(Context context, String productName, String style, String title) {
        this.context = context;
        try {
            loadProject(context, style, readTemplateXml(style));
            template.setPID(productName);
            template.setTitle(title);
            template.setCreateTime(ResourceUtils.formatNow("Y-M-D H:m:S"));
            template.setCreateAppVersion(com.cyvetra.editor.EditorSdk.getInstance().getDataSource().getAppVersion());
            dumpProject();
            saveProjectFile();
            saveTempProject();
            dumpProject();
            pendingCount = 0;
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    public void setProductJson(JSONObject productJsonData) {
        productJson = productJsonData;
    }

    public void putTemplateId(int idx, String templateId) {
        templateIdsByIndex.put(idx, templateId);
    }

    /**
     * Null for an empty id; a non-numeric id throws NumberFormatException from Integer.valueOf.
     */
    public Page2 findLayout(String id) {
        if (AppUtils.isNullOrNullString(id)) {
            return null;
        }
        return getLayoutById(Integer.valueOf(id), false);
    }

    public void setPagestyleJson(JSONObject json) {
        pagestyleJson = json;
    }

    /**
     * A page's layoutId takes precedence; without one, its template id is looked up in
     * templateLayouts. In the last fallback layoutId is empty, so findLayout returns null.
     */
    public Page2 getPageLayout(Page page) {
        if (!AppUtils.isNullOrNullString(page.layoutId)) {
            return findLayout(page.layoutId);
        } else {
            if (!AppUtils.isNullOrNullString(page.getTemplateId())) {
                Page2 layout = getLayoutsMap().get(Integer.parseInt(page.getTemplateId()));
                if (layout != null) {
                    return layout;
                } else {
                    return findLayout(page.layoutId);
                }
            }
            return null;
        }
    }

    /**
     * Builds defaultLayouts from every key of productJson, and copies name, default value and
     * theme ids from the template's Layout with the same id. A missing productJson throws inside
     * the try, leaving no configs. Every config is stored whether or not a template Layout
     * matches, because both branches put the same object under the same key.
     */
    public void loadDefaultLayouts() {
        defaultLayouts = new SparseArray<Page2>();
        SparseArray<Page2> configs = new SparseArray<Page2>();
        try {
            JSONObject jsonObject = getProductJson();
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                JSONObject layoutObject = jsonObject.optJSONObject(key);
                Page2 config = new Page2(layoutObject);
                configs.put(config.getId(), config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<Layout> templateLayouts = template.getLayouts();
        for (int i = 0; i < configs.size(); i++) {
            Page2 layout = configs.get(configs.keyAt(i));
            if (templateLayouts != null && templateLayouts.size() > 0) {
                for (Layout templateLayout : templateLayouts) {
                    if (templateLayout.id.equals(String.valueOf(layout.getId()))) {
                        layout.setName(templateLayout.name);
                        layout.setDefaultValue(templateLayout.def);
                        if (!AppUtils.isNullOrNullString(templateLayout.theme)) {
                            layout.setThemeIds(templateLayout.theme);
                        }
                        defaultLayouts.put(layout.getId(), layout);
                    } else {
                        defaultLayouts.put(layout.getId(), layout);
                    }
                }
            } else {
                // Without template layouts, the map is replaced by a clone of every config on each
                // pass; the end result is one clone.
                defaultLayouts = configs.clone();
            }
        }
    }

    /**
     * Leading and trailing spaces are trimmed before storing.
     */
    public void setAuthor(String author) {
        author = author.trim();
        this.template.setAuthor(author);
    }

    /**
     * Gives target the structure of the bundled template page at slot idx while it keeps its own
     * photos and texts. The bundled page is first switched to the layout paired with target's
     * current one, so target takes that paired layoutId, and frame flags and text properties are
     * copied by position. Nothing changes when target is already at idx or the bundled template
     * has no page at idx. The bundled page must have at least as many photo and text frames as
     * target.
     */
    public void copyPageData(Page target, int idx) {
        if (target.idx == idx) {
            return;
        }
        Page page = findPageByIdx(idx);
        if (page == null) {
            return;
        }
        int mirrorId = getPairedLayoutId(target);
        setPageLayout(page, String.valueOf(mirrorId));
        target.idx = page.idx;
        target.layoutName = page.layoutName;
        target.backgroundColor = page.backgroundColor;
        target.type = page.type;
        target.layoutId = page.layoutId;
        target.draw = page.draw;
        target.applyStyle = page.applyStyle;
        target.width = page.width;
        target.height = page.height;
        target.layers = page.layers;
        for (int i = 0; i < target.photos.size(); i++) {
            PhotoFrame frame = target.photos.get(i);
            frame.preSelect = page.photos.get(i).preSelect;
            frame.link = page.photos.get(i).link;
        }
        for (int i = 0; i < target.texts.size(); i++) {
            TextFrame frame = target.texts.get(i);
            frame.name = page.texts.get(i).name;
            frame.resource = page.texts.get(i).resource;
            frame.sync = page.texts.get(i).sync;
            frame.propertysLock = page.texts.get(i).propertysLock;
            frame.edit = page.texts.get(i).edit;
        }
    }

    /**
     * Keeps single-frame layouts and sorts them by frame shape into square, landscape and
     * portrait. orientation 2 returns the square ones, or the landscape ones when there are none;
     * 1 returns landscape; any other value returns portrait. For example a 300 by 200 frame is
     * landscape unless isSquareRatio accepts its ratio.
     */
    public ArrayList<Page2> filterLayoutsByOrientation(int orientation, ArrayList<Page2> layouts) {
        ArrayList<Page2> fitLayouts = new ArrayList<Page2>();
        ArrayList<Page2> verticalLayouts = new ArrayList<Page2>();
        ArrayList<Page2> squareLayouts = new ArrayList<Page2>();
        for (Page2 layout : layouts) {
            if (layout.getPhotoFrames().size() != 1) {
                continue;
            }
            Page2.PhotoFrame2 photoFrame = layout.findPhotoFrame(0);
            boolean square = PhotoPageUtils.isSquareRatio(photoFrame.getWidth() / photoFrame.getHeight());
            if (square) {
                squareLayouts.add(layout);
            } else if (photoFrame.getWidth() > photoFrame.getHeight()) {
                fitLayouts.add(layout);
            } else {
                verticalLayouts.add(layout);
            }
        }

        if (orientation == 2) {
            if (squareLayouts.size() > 0) {
                return squareLayouts;
            }
            return fitLayouts;
        } else if (orientation == 1) {
            return fitLayouts;
        }
        return verticalLayouts;
    }

    public void setPid(String id) {
        this.template.setPID(id);
    }

    /**
     * Returns the first page with this edit index across faces in list order, or null.
     */
    public Page findPageByEditIdx(int editIdx) {
        for (FaceImpl face : getFaceList()) {
            for (Page page : face.pages) {
                if (page.editIdx == editIdx) {
                    return page;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the map with copies of every text frame, keyed by edit index followed by frame
     * position as text, for example edit index 3 and frame 0 give "30".
     */
    public void rebuildTextFrameMap() {
        textFrameMap = new HashMap<String, TextFrame>();
        ArrayList<Page> allPages = getPages();
        for (int i = 0; i < allPages.size(); i++) {
            Page page = allPages.get(i);
            for (int j = 0; j < page.texts.size(); j++) {
                String key = String.valueOf(page.editIdx) + String.valueOf(j);
                TextFrame frame = new TextFrame(page.texts.get(j));
                textFrameMap.put(key, frame);
            }
        }
    }

    public void setSubTitle(String value) {
        value = value.trim();
        this.template.setSubTitle(value);
    }

    /**
     * Returns the first page of the given type in face order, or null.
     */
    public Page findPageByType(String pageType) {
        for (FaceImpl face : getFaceList()) {
            for (Page page : face.pages) {
                if (page.type.equals(pageType)) {
                    return page;
                }
            }
        }
        return null;
    }

    /**
     * Adds one new print page per photo. When no photo was selected yet, every face is cleared
     * first, so the first batch replaces the template's starting faces. Each page's edit index is
     * the count of selected photos before it is added, for example 2 existing photos and 3 new
     * ones give pages 2, 3 and 4. Projects that need the print upgrade use the theme's orientation
     * templates; others use the photo-print layout rules.
     */
    public void addSelectedPhotos(Context context, ArrayList<SelectedPhoto> photos) {
        List<SelectedPhoto> currentPhotos = getSelectedPhotos();
        ArrayList<SelectedPhoto> photosArrayList = (ArrayList<SelectedPhoto>)currentPhotos;
        if (photosArrayList.size() == 0) {
            getTemplate().getFaces().clear();
        }
        for (SelectedPhoto photo : photos) {
            Page page = addPage(photosArrayList.size());
            setPhotoOnFrame(context, page, page.photos.get(0), photo);

            if (ProductHelper.needsPhotoPrintUpgrade(getTemplate())) {
                applyThemeTemplate(context, page);
                if (!AppUtils.isNullOrNullString(page.getTemplateId())) {
                    Page2 templateLayout = getLayoutsMap().get(Integer.parseInt(page.getTemplateId()));
                    if (templateLayout != null) {
                        applyTemplate(page, page.getTemplateId(), false, true);
                        for (PhotoFrame frame : page.photos) {
                            PhotoPageUtils.layoutPhotoFrameAt(context, getProduct(), frame, templateLayout);
                        }
                    }
                    // Clearing layoutId makes getPageLayout resolve the page through its template
                    // id from now on.
                    page.layoutId = "";
                }
            } else {
                applyPhotoprintsLayout(context, page);
            }

            // Added after addPage, so the next photo's page gets the next edit index.
            photosArrayList.add(photo);
        }
        sortSelectedPhotos();
    }

    public void setTitle(String title) {
        title = title.trim();
        this.template.setTitle(title);
    }

    /**
     * Counts pages the same way as countFacePages, but on the loaded template; photo-print
     * products return total copies instead.
     */
    public int countDrawablePages() {
        ArrayList<String> typeKeys = new ArrayList<String>();
        typeKeys.add("flypage");
        typeKeys.add("first");
        typeKeys.add("last");
        typeKeys.add("page");

        if (getProduct().equals("flipbook") || getProduct().equals("flipbook-square")) {
            typeKeys.add("cover");
            typeKeys.add("copyright");
        } else if (getProduct().equals("shashinbook-l")
                || getProduct().equals("layflat-squarebook-l")
                || getProduct().equals("layflat-portraitbook-lh")
                || getProduct().equals("shashinbook-portrait-l")
                || getProduct().equals("classic-clothbound-portraitbook")) {
            typeKeys.add("copyright");
        } else if (ProductHelper.isPhotoPrintProduct(getProduct())) {
            return countAllCopies();
        }

        int count = 0;
        for (FaceImpl face : getFaceList()) {
            if (typeKeys.contains(face.type)) {
                count += face.pages.size();
            }
        }

        if (count <= 0) {
            count = getPages().size();
        }

        return count;
    }

    /**
     * Puts new photos into the empty, pre-selected, unlinked frames of one page, one frame per
     * photo; photos left over when no empty frame remains are dropped. If the page still matches
     * its form in a freshly loaded bundled template, a layout is then picked to fit the photo.
     * Loading that scratch project also replaces the static faceGroups map.
     */
    public void fillPagePhotos(Context context, int pageEditIdx, ArrayList<SelectedPhoto> newPhotos) {
        ProjectEditor plainProject = ProjectEditor.createProject();
        try {
            plainProject.loadProject(context, getProduct(), readTemplateXml(getProduct()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<SelectedPhoto> photos = getSelectedPhotos();
        ArrayList<SelectedPhoto> photoList = (ArrayList<SelectedPhoto>)photos;
        Page page = findPageByEditIdx(pageEditIdx);
        for (SelectedPhoto photo : newPhotos) {
            List<PhotoFrame> frames = page.photos;
            if (frames == null || frames.size() <= 0) {
                continue;
            }
            for (PhotoFrame frame : page.photos) {
                if (!AppUtils.isNullOrNullString(frame.link) || !frame.preSelect) {
                    continue;
                }
                if (!AppUtils.equalsAnyIgnoreCase(frame.getOriginalPhotoPath(), "null")) {
                    continue;
                }
                if (ProductHelper.isEmptyTemplatePage(getProduct(), page, plainProject)) {
                    // After this assignment the frame's path is no longer null, so the next photo
                    // skips it and takes the next empty frame.
                    setPhotoOnFrame(context, page, frame, photo);
                    applyAutoPhoto(context, page);
                } else {
                    setPhotoOnFrame(context, page, frame, photo);
                }
                photoList.add(photo);
                break;
            }
        }

        sortSelectedPhotos();
    }

    public void setSelectedPhotos(List<SelectedPhoto> selectedPhotos) {
        template.selectedPhotos = selectedPhotos;
    }

    public void setPhotoOnFrame(Context context, Page page, PhotoFrame photoFrame, SelectedPhoto photo) {
        assignPhotoToFrame(context, page, photoFrame, photo, true);
    }

    /**
     * Like fillPagePhotos, but each photo goes into the first empty pre-selected unlinked frame on
     * any page, in edit order.
     */
    public void fillEmptyFrames(Context context, ArrayList<SelectedPhoto> newPhotos) {
        ProjectEditor plainProject = ProjectEditor.createProject();
        try {
            plainProject.loadProject(context, getProduct(), readTemplateXml(getProduct()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<SelectedPhoto> photos = getSelectedPhotos();
        ArrayList<SelectedPhoto> photoList = (ArrayList<SelectedPhoto>)photos;
        ArrayList<Page> pages = getPages();

        for (SelectedPhoto photo : newPhotos) {
            boolean done = false;
            for (Page page : pages) {
                List<PhotoFrame> frames = page.photos;
                if (frames == null || frames.size() <= 0) {
                    continue;
                }
                for (PhotoFrame frame : page.photos) {
                    if (!AppUtils.isNullOrNullString(frame.link) || !frame.preSelect) {
                        continue;
                    }
                    if (!AppUtils.equalsAnyIgnoreCase(frame.getOriginalPhotoPath(), "null")) {
                        continue;
                    }
                    if (ProductHelper.isEmptyTemplatePage(getProduct(), page, plainProject)) {
                        setPhotoOnFrame(context, page, frame, photo);
                        applyAutoPhoto(context, page);
                    } else {
                        setPhotoOnFrame(context, page, frame, photo);
                    }

                    photoList.add(photo);
                    done = true;
                    break;
                }

                if (done) {
                    break;
                }
            }
        }

        sortSelectedPhotos();
    }

    public void setLayoutFilterEnabled(boolean enabled) {
        layoutFilterEnabled = enabled;
    }

    /**
     * Puts the photo into the frame: media id, path, EXIF rotation and mirroring; zoom is reset,
     * and rotation only when updatePhoto is true. The photo records the frame's position, and the
     * frame is positioned in the page's template layout when the template id resolves, otherwise
     * in its layout. Face ids are then updated, and a postcard face with 0 copies gets 1 when
     * fitsCopyLimit returns 1. An exception leaves the frame partly updated and is printed only in
     * debug builds.
     */
    public void assignPhotoToFrame(Context context, Page page, PhotoFrame frame, SelectedPhoto photo, boolean updatePhoto) {
        try {
            frame.mediaId = photo.mediaId;
            frame.setAbsolutePhotoPath(photo.getOriginalPhotoPath());
            frame.orientation = BitmapUtils.getExifRotationDegrees(frame.getAbsolutePhotoPath(this.context));
            frame.flip = BitmapUtils.isMirrored(frame.getAbsolutePhotoPath(context));
            frame.scale = 1.0f;
            if (updatePhoto) {
                frame.rotate = 0;
            }
            photo.pageEditIdx = page.editIdx;
            photo.photoIdx = frame.idx;

            Page2 layout = getPageLayout(page);

            if (!AppUtils.isNullOrNullString(page.getTemplateId())) {
                Page2 templateLayout = getLayoutsMap().get(Integer.parseInt(page.getTemplateId()));
                if (templateLayout != null) {
                    layout = templateLayout;
                }
            }

            PhotoPageUtils.layoutPhotoFrameAt(context, getProduct(), frame, layout);

            FaceImpl face = findFaceByEditIdx(page.editIdx);
            if (face != null) {
                TemplateHelper.updateFaceIds(this.context, this, face, page);
                if (getProduct().equals("postcard")
                        && Integer.parseInt(face.getCopies()) == 0
                        && EditorToolbar.fitsCopyLimit(this, 1) == 1) {
                    face.setCopies(1);
                }
            }
        } catch (Exception e) {
            if (AppConfig.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends a new face holding one print page with one empty frame and a color layer and a
     * layout layer, and returns the page. idx is used as both the face idx and the page edit
     * index, while the page's own slot is 0. The face and page ids are fixed per print size; other
     * products leave them unset.
     */
    public Page addPage(int idx) {
        FaceAddId addId = new FaceAddId();
        addId.type = "page";
        addId.idx = idx;
        addId.setCopies(1);
        if (getProduct().equals("photoprints-4x4")) {
            addId.id = "436";
        } else if (getProduct().equals("photoprints-4x6")) {
            addId.id = "435";
        } else if (getProduct().equals("photoprints-4x3")) {
            addId.id = "490";
        } else if (getProduct().equals("photoprints-6x8")) {
            addId.id = "513";
        }

        Page page = new Page();
        page.editIdx = idx;
        page.type = "page";

        if (getProduct().equals("photoprints-4x4")) {
            page.id = "640";
        } else if (getProduct().equals("photoprints-4x6")) {
            page.id = "639";
        } else if (getProduct().equals("photoprints-4x3")) {
            page.id = "729";
        } else if (getProduct().equals("photoprints-6x8")) {
            page.id = "761";
        }

        page.layoutId = (String) getExtraParam(ProjectEditor.KEY_PHOTOPRINTS_LAYOUT);
        page.idx = 0;

        if (getProduct().equals("photoprints-6x8")) {
            page.layoutName = "page";
        } else {
            page.layoutName = "general";
        }

        page.draw = true;
        page.applyStyle = false;
        page.backgroundColor = (String) getExtraParam(ProjectEditor.KEY_PHOTOPRINTS_BACKGROUND);

        PhotoFrame frame = new PhotoFrame();
        frame.idx = 0;
        frame.id = "";
        frame.setAbsolutePhotoPath("");

        Layer colorLayer = new Layer();
        colorLayer.type = "color";
        colorLayer.value = (String) getExtraParam(ProjectEditor.KEY_PHOTOPRINTS_BACKGROUND_COLOR);

        Layer outlineLayer = new Layer();
        outlineLayer.type = "layout";
        outlineLayer.value = "";

        page.layers = new ArrayList<Layer>();
        page.layers.add(colorLayer);
        page.layers.add(outlineLayer);

        page.photos = new ArrayList<PhotoFrame>();
        page.photos.add(frame);

        addId.pages = new ArrayList<Page>();
        addId.pages.add(page);

        getTemplate().getFaces().add(addId);

        return page;
    }

    public void setStyle(String style) {
        template.style = style;
    }

    /**
     * Fills missing text style from the layout frame with the same idx: alignment, font family,
     * size and color; resource, sync and property lock are always overwritten. With defaultEmpty
     * the four styles are blanked first, so all of them are reset from the layout. Pages without a
     * layout or template id, or whose layout does not resolve, are left alone.
     */
    public void applyTextStyles(Page page, boolean defaultEmpty) {
        if (AppUtils.isNullOrNullString(page.layoutId)
                && AppUtils.isNullOrNullString(page.getTemplateId())) {
            return;
        }
        List<TextFrame> frames = page.texts;
        Page2 layout = getPageLayout(page);
        if (layout == null) {
            return;
        }

        for (TextFrame frame : frames) {
            Page2.TextFrame2 textFrame = layout.findTextFrame(frame.idx);
            if (textFrame == null) {
                continue;
            }
            if (defaultEmpty) {
                frame.textAlign = "";
                frame.fontFamily = "";
                frame.fontSize = "0";
                frame.setFontColor("");
            }
            if (AppUtils.isNullOrNullString(frame.textAlign)) {
                frame.textAlign = textFrame.getTextAlign();
            }
            if (AppUtils.isNullOrNullString(frame.fontFamily)) {
                frame.fontFamily = textFrame.getFontFamily();
                if (AppUtils.isNullOrNullString(frame.fontFamily)) {
                    // Used only when neither the frame nor the layout names a font.
                    frame.fontFamily = "Uhei00m";
                }
            }
            // A size of 0 or less means unset; a non-numeric size throws NumberFormatException.
            if (Float.parseFloat(frame.fontSize) <= 0) {
                frame.fontSize = String.valueOf(textFrame.getFontSize());
            }
            if (AppUtils.isNullOrNullString(frame.getFontColor())) {
                String fontColor = textFrame.getFontColor();
                if (AppUtils.isNullOrNullString(fontColor)) {
                    fontColor = "#000000";
                }
                frame.setFontColor(fontColor);
            }
            frame.resource = textFrame.getResource();
            frame.sync = textFrame.getSync();
            frame.propertysLock = textFrame.getPropertiesLock();
        }
    }

    public ArrayList<Page> getPages() {
        return getSortedPages(false);
    }

    public boolean isLayoutFilterEnabled() {
        return layoutFilterEnabled;
    }

    public void putExtraParam(String key, Object value) {
        if (extraParams == null) {
            initExtraParams();
        }

        extraParams.put(key, value);
    }

    /**
     * Gives every page whose layoutName is "general" the new layout: text values are emptied
     * first, then the layout is applied and each frame is placed again in it.
     */
    public void applyLayoutToGeneralPages(Context context, String layoutId) {
        putExtraParam(KEY_FLIPBOOK_LAYOUT, layoutId);

        ArrayList<Page> pages = getPages();
        for (Page page : pages) {
            if (!page.layoutName.equals("general")) {
                continue;
            }

            for (TextFrame frame : page.texts) {
                frame.value = "";
                frame.value_textData = "";
            }

            setPageLayout(page, layoutId);

            List<PhotoFrame> frames = page.photos;
            if (frames == null || frames.size() < 1) {
                continue;
            }

            for (PhotoFrame frame : page.photos) {
                PhotoPageUtils.layoutPhotoFrameAt(context, getProduct(), frame, getPageLayout(page));
            }
        }
    }

    /**
     * Collects every page across faces and sorts by edit index; the sort is stable, so pages with
     * the same index keep face order. With filterDrawn, pages not drawn are removed walking
     * backward, so removals do not skip entries.
     */
    public ArrayList<Page> getSortedPages(boolean filterDrawn) {
        ArrayList<Page> result = new ArrayList<Page>();

        for (FaceImpl face : getFaceList()) {
            for (Page page : face.pages) {
                result.add(page);
            }
        }

        Collections.sort(result, new Comparator<Page>() {
            public int compare(Page lhs, Page rhs) {
                return lhs.editIdx - rhs.editIdx;
            }
        });

        if (filterDrawn) {
            for (int i = result.size() - 1; i >= 0; i --) {
                Page page = result.get(i);
                if (!page.draw) {
                    result.remove(page);
                }
            }
        }

        return result;
    }

    /**
     * Loads without the reuse flag; throws LayoutException when the XML does not yield a template.
     */
    public void loadProject(Context context, String style, String xml) throws LayoutException {
        loadProjectInternal(context, style, xml, false);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (bitmapMap == null) {
            bitmapMap = new HashMap<String, Bitmap>();
        }
        bitmapMap.put(key, bitmap);
    }

    /**
     * Stores the base layout id for pages added later, then gives each page that id and lets
     * applyPhotoprintsLayout turn it into the variant that fits the page's photo.
     */
    public void applyLayoutToAll(Context context, String layoutId) {
        putExtraParam(KEY_PHOTOPRINTS_LAYOUT, layoutId);

        ArrayList<Page> pages = getPages();
        for (Page page : pages) {
            page.layoutId = layoutId;
            applyPhotoprintsLayout(context, page);
        }
    }

    public String getPermalink() {
        return template.getPermalink();
    }

    /**
     * Resets the per-project JSON and template, builds the download queue and preview handler,
     * parses the XML, then loads product JSON, configuration, calendar data, the text map, empty
     * face groups and jsonLayouts, and the default layouts. Only a missing template throws; a
     * failed product JSON leaves productJson null and loading continues.
     */
    public void loadProjectInternal(Context context, String style, String xml, boolean reuse) throws LayoutException {
        template = null;
        productJson = null;
        configJson = null;
        calendarJson = null;
        pagestyleJson = null;

        this.context = context;

        // The performance trace counts one load per style name.
        Trace myTrace = FirebasePerformance.getInstance().newTrace("CUSTOM_TRACE_LOAD_PROJECT");
        myTrace.incrementMetric(style, 1L);
        myTrace.start();
        final ProjectEditor self = this;

        downloadQueue = new StreamTaskQueue<DownloadKey, BitmapLoadTask>(this.context, 4, loadListener) {

            @Override
            protected BitmapLoadTask createTask(DownloadKey value) {
                return new BitmapLoadTask(ProjectEditor.this.context, self, value);
            }
        };

        // The handler runs on the main Looper, so loading may also run on a background thread (the
        // migration task), and page previews are started on the main thread.
        messageHandler = new PageBitmapHandler(this);

        try {
            template = (Template) xmlSerializer.read(templateClassFor(style), xml);

            dumpProject();
        } catch (Exception e) {
            Logger.printException(e);
            lastError = e;
        } finally {
            // Throws whenever no template was produced, whether the parse threw or returned
            // nothing; the message and cause come from lastError when one is set.
            if (template == null) {
                if (lastError != null) {
                    throw new LayoutException(lastError.getMessage(), lastError.getCause(), style, xml);
                } else {
                    throw new LayoutException("", null, style, xml);
                }
            }
        }

        try {
            productJson = null;
            productJson = new JSONObject(loadLayoutJson(style));
        } catch (Exception e) {
            e.printStackTrace();
        }

        configJson = com.cyvetra.editor.EditorSdk.getInstance().getDataSource().parseJsonObject(style);

        loadCalendarData(style);

        rebuildTextFrameMap();

        faceGroups = new HashMap<Integer, EditData>();
        // jsonLayouts is left empty here; loadLayouts fills it when the layouts JSON arrives.
        jsonLayouts = new SparseArray<Page2>();

        loadDefaultLayouts();

        myTrace.stop();
    }

    public void putTextFrame(String key, TextFrame frame) {
        textFrameMap.put(key, frame);
    }

    /**
     * For bunko products and squarebook, makes the "$"-named text frames on the backflap page
     * read-only. The page is found at the edit index equal to the drawn-page count minus 2, for
     * example 10 drawn pages give edit index 8, which is the next-to-last only when drawn indexes
     * run 0 to n-1.
     */
    public void fixBackflapText() {
        if (!ProductHelper.isBunkoProduct(getProduct())
                && !getProduct().equals("squarebook")) {
            return;
        }

        int drawEditIdx = getDrawnEditIndexes().size() - 2;
        Page backPage = findPageByEditIdx(drawEditIdx);
        if (backPage.type.equals("backflap")) {
            for (TextFrame frame : backPage.texts) {
                if (frame.name.startsWith("$") && frame.edit) {
                    frame.edit = false;
                }
            }
        }
    }

    /**
     * Counts pre-selected frames on drawn pages only.
     */
    public int countPreSelectedFrames() {
        int count = 0;

        for (FaceImpl face : template.getFaces()) {
            for (Page page : face.pages) {
                if (!page.draw) {
                    continue;
                }
                for (PhotoFrame photoFrame : page.photos) {
                    if (photoFrame.preSelect) {
                        count++;
                    }
                }
            }
        }

        return count;
    }

    /**
     * Layout candidates depend on the theme for desk calendars, so page layout ids are repaired
     * right after the change.
     */
    public void setTheme(String theme) {
        template.setTheme(theme);
        refreshLayoutIds();
    }

    /**
     * Only for bunko projects saved by an app version older than the one in the check. Clears the
     * template's own Layout list, so getLayoutById searches jsonLayouts again, and for bunko-l
     * pins the two flap pages to fixed layout ids.
     */
    public void fixBunkoLayouts() {
        if (!ProductHelper.isBunkoProduct(getProduct())
                || AppUtils.isVersionLessThan(getTemplate().appVersion, "3.7.1") == false) {
            return;
        }

        if (getProduct().equals("bunko")) {
            if (template.getLayouts() != null) {
                template.getLayouts().clear();
            }
        } else if (getProduct().equals("bunko-l")) {
            if (template.getLayouts() != null) {
                template.getLayouts().clear();
            }

            Page page = findPageByType("frontflap");
            if (page != null) {
                if (!page.layoutId.equals("444")) {
                    page.layoutId = "444";
                }
            }

            page = findPageByType("backflap");
            if (page != null) {
                if (!page.layoutId.equals("442")) {
                    page.layoutId = "442";
                }
            }
        }
    }

    public int countPreSelectedOnPage(Page page) {
        int count = 0;

        for (PhotoFrame frame : page.photos) {
            if (frame.preSelect) {
                count++;
            }
        }

        return count;
    }

    /**
     * Returns null for a null or empty array. Layouts without a page id get pageId, and a later
     * entry with the same id replaces an earlier one.
     */
    public SparseArray<Page2> parseLayouts(JSONArray layoutsJson, int pageId) {
        if (layoutsJson == null || layoutsJson.length() <= 0) {
            return null;
        }

        SparseArray<Page2> layouts = new SparseArray<Page2>();

        for (int i = 0; i < layoutsJson.length(); i++) {
            JSONObject layoutObject = layoutsJson.optJSONObject(i);
            Page2 layout = new Page2(layoutObject, ProductHelper.isFramedPrintProduct(getProduct()));
            if (layout.getPageId() == 0) {
                layout.setPageId(pageId);
            }
            layouts.put(layout.getId(), layout);
        }

        return layouts;
    }

    /**
     * Like setTheme, but repairs layout ids only when refresh is true.
     */
    public void setThemeAndRefresh(String theme, boolean refresh) {
        template.setTheme(theme);

        if (refresh) {
            refreshLayoutIds();
        }
    }

    /**
     * For landscape desk calendars saved before the version in the check, adds a pagestyle sticker
     * layer at position 1 next to each calendar sticker, copied from it with type=calendar
     * replaced by type=pagestyle. Cover pages with a pagestyle sticker are skipped; on other pages
     * a pagestyle sticker ends the whole method, so later pages are not changed.
     */
    public void fixLandscapeCalendarLayers() {
        if (!getProduct().equals("desk-calendar-landscape")
                || !AppUtils.isVersionLessThan(getTemplate().appVersion, "3.6.2")) {
            return;
        }

        for (Page page : getPages()) {
            Layer calendarLayer = null;
            if (page.type.equals("cover")) {
                boolean hasPagestyle = false;
                for (Layer layer : page.layers) {
                    if (!layer.type.equals("sticker")) {
                        continue;
                    }
                    if (layer.value.contains("pagestyle")) {
                        hasPagestyle = true;
                        break;
                    }
                    if (layer.value.contains("calendar")) {
                        calendarLayer = layer;
                    }
                }
                if (!hasPagestyle && calendarLayer != null) {
                    Layer pagestyleLayer = new Layer().clone(calendarLayer);
                    pagestyleLayer.value = pagestyleLayer.value.replace("type=calendar", "type=pagestyle");
                    page.layers.add(1, pagestyleLayer);
                }
                continue;
            }

            if (page.type.equals("page")) {
                for (Layer layer : page.layers) {
                    if (layer.type.equals("sticker")) {
                        if (layer.value.contains("pagestyle")) {
                            return;
                        }
                        if (layer.value.contains("calendar")) {
                            calendarLayer = layer;
                        }
                    }
                }
                if (calendarLayer != null) {
                    Layer pagestyleLayer = new Layer().clone(calendarLayer);
                    pagestyleLayer.value = pagestyleLayer.value.replace("type=calendar", "type=pagestyle");
                    page.layers.add(1, pagestyleLayer);
                }
            }
        }
    }

    /**
     * Uses the fixed language code "1".
     */
    public String getStringOverride(String key) {
        return getStringOverrideFor(key, "1");
    }

    /**
     * Debug builds only: writes the template XML to standard output.
     */
    public void dumpProject() {
        if (!AppConfig.debugEnabled) {
            return;
        }

        try {
            ProjectEditor.xmlSerializer.write(template, System.out);
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    public void setThemes(ArrayList<Theme> themes) {
        this.themes = themes;
    }

    /**
     * Gives a desk calendar without a theme a fixed theme id.
     */
    public void fixDeskCalendarTheme() {
        if (getProduct().equals("desk-calendar")
                && AppUtils.isNullOrNullString(getTheme())) {
            getTemplate().setTheme("162");
        }
    }

    public String getStringOverrideFor(String key, String languageCode) {
        key += languageCode;
        return stringOverrides.get(key);
    }

    /**
     * Gives every layout in the given map a bleed of 3 on each side for landscape desk calendars.
     */
    public void fixLandscapeLayouts(SparseArray<Page2> layouts) {
        if (!getProduct().equals("desk-calendar-landscape")) {
            return;
        }

        for (int i = 0; i < layouts.size(); i++) {
            Page2 layout = layouts.valueAt(i);
            layout.setBleedLeft(3);
            layout.setBleedTop(3);
            layout.setBleedRight(3);
            layout.setBleedBottom(3);
        }
    }

    /**
     * Matches editIndex against a key's edit index together with the mode, checking done items
     * first and then pending ones.
     */
    public synchronized boolean hasDownloaded(String editIndex, String mode) {
        ArrayList<DownloadKey> pending = downloadQueue.getPending();
        ArrayList<DownloadKey> done = downloadQueue.getDone();
        for (int i = 0; i < done.size(); i++) {
            DownloadKey key = done.get(i);
            if (key != null
                    && key.editIndex.equals(editIndex)
                    && key.mode.equals(mode)) {
                return true;
            }
        }
        for (int i = 0; i < pending.size(); i++) {
            DownloadKey key = pending.get(i);
            if (key != null
                    && key.editIndex.equals(editIndex)
                    && key.mode.equals(mode)) {
                return true;
            }
        }
        return false;
    }

    public HashMap<String, String> getStringOverrides() {
        return stringOverrides;
    }

    /**
     * For framed prints, shifts every given layout by the binding offsets of the layout of the
     * page with edit index 1 and enlarges it by that layout's bleeds. Without that layout, fixed
     * values are used: offsets -4 and bleeds 20, for example a width of 1000 becomes 1040. The int
     * cast drops any fraction.
     */
    public void adjustLayoutSizes(SparseArray<Page2> layouts) {
        if (!ProductHelper.isFramedPrintProduct(getProduct())) {
            return;
        }

        if (layouts == null) {
            return;
        }

        Page page = findPageByEditIdx(1);
        if (page == null) {
            return;
        }

        Page2 layout = getPageLayout(page);

        float left = 0;
        float top = 0;
        float right = 0;
        float bottom = 0;
        float bleedLeft = 0;
        float bleedTop = 0;
        float bleedRight = 0;
        float bleedBottom = 0;
        if (layout != null) {
            left = layout.getOriginalBindingLeft();
            top = layout.getOriginalBindingTop();
            right = layout.getOriginalBindingRight();
            bottom = layout.getOriginalBindingBottom();
            bleedLeft = layout.getOriginalBleedLeft();
            bleedTop = layout.getOriginalBleedTop();
            bleedRight = layout.getOriginalBleedRight();
            bleedBottom = layout.getOriginalBleedBottom();
        } else {
            left = -4;
            top = -4;
            right = -4;
            bottom = -4;
            bleedLeft = 20;
            bleedTop = 20;
            bleedRight = 20;
            bleedBottom = 20;
        }

        for (int i = 0; i < layouts.size(); i++) {
            layout = layouts.valueAt(i);
            layout.translate(left, top, right, bottom);
            layout.setWidth((int)(layout.getWidth() + bleedLeft + bleedRight));
            layout.setHeight((int)(layout.getHeight() + bleedTop + bleedBottom));
        }
    }

    /**
     * Exchanges the photos of two frames once the PhotoFrameUtils checks on source and destination
     * pass. Clones are taken first because the destination is overwritten before the source needs
     * the destination's old photo. Each side keeps the other's rotation, because setSelectedPhoto
     * runs with updatePhoto false; a side with no photo instead empties the other frame and drops
     * its selection.
     */
    public void swapPhotos(Page page, PhotoFrame frameSrc, Page page2, PhotoFrame frameDst) {
        if (!PhotoFrameUtils.isPhotoMissingAt(getProduct(), page, frameSrc.idx)) {
            return;
        }

        if (!PhotoFrameUtils.isPhotoLinkUnsetAt(getProduct(), page2, frameDst.idx)) {
            return;
        }

        PhotoFrame srcClone = frameSrc.clone(frameSrc);
        PhotoFrame dstClone = frameDst.clone(frameDst);

        int srcRotate = frameSrc.rotate;
        int dstRotate = frameDst.rotate;

        if (!AppUtils.isNullOrNullString(frameSrc.getOriginalPhotoPath())) {
            frameDst.rotate = srcRotate;
            setSelectedPhoto(context, srcClone.mediaId, srcClone.getOriginalPhotoPath(), page2, frameDst, false);
        } else {
            frameDst.setAbsolutePhotoPath(null);
            frameDst.scale = 1.0f;
            frameDst.rotate = 0;
            removeSelectedPhoto(page2, frameDst);
        }

        if (!AppUtils.isNullOrNullString(dstClone.getOriginalPhotoPath())) {
            frameSrc.rotate = dstRotate;
            setSelectedPhoto(context, dstClone.mediaId, dstClone.getOriginalPhotoPath(), page, frameSrc, false);
        } else {
            frameSrc.setAbsolutePhotoPath(null);
            frameSrc.scale = 1.0f;
            frameSrc.rotate = 0;
            removeSelectedPhoto(page, frameSrc);
        }
    }

    @Override
    public String toString() {
        return toXmlString();
    }

    /**
     * For framed prints, gives the page with edit index 1 the bundled template's layout id when
     * its own is empty or "0".
     */
    public void syncPageLayout() {
        if (!ProductHelper.isFramedPrintProduct(getProduct())) {
            return;
        }

        Page page = findPageByEditIdx(1);
        if (page == null) {
            return;
        }

        if (!AppUtils.isNullOrNullString(page.layoutId) && !page.layoutId.equals("0")) {
            return;
        }

        ProjectEditor plainProject = ProjectEditor.createProject();
        try {
            plainProject.loadProject(context, getProduct(), readTemplateXml(getProduct()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Page srcPage = plainProject.findPageByEditIdx(1);
        if (srcPage == null) {
            return;
        }

        page.layoutId = srcPage.layoutId;
    }

    public String getFaceCopies(int faceIdx) {
        if (faceIdx < 0 || faceIdx >= template.getFaces().size()) {
            return "0";
        }

        return template.getFaces().get(faceIdx).getCopies();
    }

    /**
     * Picks one landscape and one portrait template from the theme. A template whose pair has the
     * opposite shape settles both at once; otherwise later templates fill whichever shape they
     * have. Every page then gets a template id for its photo's orientation, even when one shape is
     * missing (0), in which case applyOrientationTemplate falls back to the other id.
     */
    public void applyThemeToPages(Context context, ArrayList<Page> pages) {
        Theme theme = findThemeById(Integer.parseInt(getTheme()));
        if (theme != null) {
            int layoutHorizontal = 0;
            int layoutVertical = 0;
            for (Theme_Template themeTemplate : theme.templates) {
                Page2 layout = getLayoutsMap().get(Integer.parseInt(themeTemplate.id));
                if (layout != null) {
                    Page2 pair = getLayoutsMap().get(layout.getPairId());
                    if (pair != null) {
                        if (layout.getWidth() > layout.getHeight()
                                && pair.getHeight() > pair.getWidth()) {
                            layoutHorizontal = layout.getId();
                            layoutVertical = pair.getId();
                            break;
                        } else if (layout.getHeight() > layout.getWidth()
                                && pair.getWidth() > pair.getHeight()) {
                            layoutVertical = layout.getId();
                            layoutHorizontal = pair.getId();
                            break;
                        }
                    }

                    if (layout.getWidth() > layout.getHeight()) {
                        layoutHorizontal = layout.getId();
                    } else {
                        layoutVertical = layout.getId();
                    }
                }

                if (layoutHorizontal > 0 && layoutVertical > 0) {
                    break;
                }
            }

            for (Page page : pages) {
                applyOrientationTemplate(context, page, layoutHorizontal, layoutVertical, 0);
            }
        }
    }

    /**
     * Same exchange as swapPhotos, but the guards test the two frames directly instead of a page
     * and frame index.
     */
    public void swapPhotosByFrame(Page page, PhotoFrame frameSrc, Page page2, PhotoFrame frameDst) {
        if (!PhotoFrameUtils.isPhotoMissing(frameSrc)) {
            return;
        }

        if (!PhotoFrameUtils.isPhotoLinkUnset(frameDst)) {
            return;
        }

        PhotoFrame srcClone = frameSrc.clone(frameSrc);
        PhotoFrame dstClone = frameDst.clone(frameDst);

        int srcRotate = frameSrc.rotate;
        int dstRotate = frameDst.rotate;

        if (!AppUtils.isNullOrNullString(frameSrc.getOriginalPhotoPath())) {
            frameDst.rotate = srcRotate;
            setSelectedPhoto(context, srcClone.mediaId, srcClone.getOriginalPhotoPath(), page2, frameDst, false);
        } else {
            frameDst.setAbsolutePhotoPath(null);
            frameDst.scale = 1.0f;
            frameDst.rotate = 0;
            removeSelectedPhoto(page2, frameDst);
        }

        if (!AppUtils.isNullOrNullString(dstClone.getOriginalPhotoPath())) {
            frameSrc.rotate = dstRotate;
            setSelectedPhoto(context, dstClone.mediaId, dstClone.getOriginalPhotoPath(), page, frameSrc, false);
        } else {
            frameSrc.setAbsolutePhotoPath(null);
            frameSrc.scale = 1.0f;
            frameSrc.rotate = 0;
            removeSelectedPhoto(page, frameSrc);
        }
    }

    /**
     * For framed prints without a theme, copies the theme from the bundled template, which also
     * repairs layout ids, then copies each page's id from the bundled page with the same edit
     * index.
     */
    public void syncThemeFromTemplate() {
        if (!ProductHelper.isFramedPrintProduct(getProduct())) {
            return;
        }

        if (!AppUtils.isNullOrNullString(getTheme())) {
            return;
        }

        ProjectEditor plainProject = ProjectEditor.createProject();
        try {
            plainProject.loadProject(context, getProduct(), readTemplateXml(getProduct()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTheme(plainProject.getTheme());

        ArrayList<Page> pages = getPages();
        for (Page page : pages) {
            Page srcPage = plainProject.findPageByEditIdx(page.editIdx);
            page.id = srcPage.id;
        }
    }

    /**
     * Photo prints return maxcopies and postcards fixedCopies; other products return null.
     */
    public String getMaxCopies(String product) {
        if (ProductHelper.isPhotoPrintProduct(product)) {
            return ((PhotoPrintsTmpl) template).maxcopies;
        } else if (product.equals("postcard")) {
            return ((PostcardTmpl) template).fixedCopies;
        }

        return null;
    }

    /**
     * Only for projects that need the print upgrade: sets bleeds of 3 on each side for 4x6 and 1
     * for 4x3; other sizes are left alone.
     */
    public void fixPhotoprintsSizes(SparseArray<Page2> layouts) {
        if (!ProductHelper.needsPhotoPrintUpgrade(getTemplate())) {
            return;
        }

        if (getProduct().equals("photoprints-4x6")) {
            for (int i = 0; i < layouts.size(); i ++) {
                Page2 layout = layouts.valueAt(i);
                layout.setBleedLeft(3);
                layout.setBleedTop(3);
                layout.setBleedRight(3);
                layout.setBleedBottom(3);
            }
        } else if (getProduct().equals("photoprints-4x3")) {
            for (int i = 0; i < layouts.size(); i ++) {
                Page2 layout = layouts.valueAt(i);
                layout.setBleedLeft(1);
                layout.setBleedTop(1);
                layout.setBleedRight(1);
                layout.setBleedBottom(1);
            }
        }
    }

    /**
     * Rereads the layouts JSON for the template's product; a JSONException leaves productJson
     * null.
     */
    public void reloadProductJson() {
        try {
            productJson = new JSONObject(loadLayoutJson(template.getProduct()));
        } catch (JSONException e) {
            e.printStackTrace();
            productJson = null;
        }
    }

    /**
     * Only drawn pages are checked.
     */
    public boolean hasPreviewDrawing() {
        ArrayList<Page> pages = getSortedPages(true);
        for (Page page : pages) {
            if (page.isPreviewDrawing) {
                return true;
            }
        }

        return false;
    }

    /**
     * Postcards return fixedCopies here too, the same value as getMaxCopies.
     */
    public String getMRequireCopies(String product) {
        if (ProductHelper.isPhotoPrintProduct(product)) {
            return ((PhotoPrintsTmpl) template).mrequirecopies;
        } else if (product.equals("postcard")) {
            return ((PostcardTmpl) template).fixedCopies;
        }

        return null;
    }

    /**
     * Gives every given layout a bleed of 3 on each side for postcards.
     */
    public void fixPostcardSizes(SparseArray<Page2> layouts) {
        if (!getProduct().equals("postcard")) {
            return;
        }

        for (int i = 0; i < layouts.size(); i++) {
            Page2 layout = layouts.valueAt(i);
            layout.setBleedLeft(3);
            layout.setBleedTop(3);
            layout.setBleedRight(3);
            layout.setBleedBottom(3);
        }
    }

    /**
     * Fills missing text styles on drawn pages without discarding the ones already set.
     */
    public void refreshAllPages() {
        ArrayList<Page> pages = getSortedPages(true);
        for (Page page : pages) {
            applyTextStyles(page, false);
        }
    }

    /**
     * Only for projects that need the print upgrade: replaces four template ids with their paired
     * ids; any other id stays.
     */
    public void fixSquarebookTemplates() {
        if (!ProductHelper.needsPhotoPrintUpgrade(getTemplate())) {
            return;
        }

        ArrayList<Page> pages = getPages();
        for (Page page : pages) {
            if (AppUtils.isNullOrNullString(page.getTemplateId())) {
                continue;
            }
            switch (page.getTemplateId()) {
                case "4820":
                    page.setTemplateId("4818");
                    break;
                case "4821":
                    page.setTemplateId("4817");
                    break;
                case "4825":
                    page.setTemplateId("4822");
                    break;
                case "4826":
                    page.setTemplateId("4823");
                    break;
            }
        }
    }

    /**
     * Null before any template is loaded.
     */
    public String getProduct() {
        if (template != null) {
            return template.getProduct();
        }

        return null;
    }

    /**
     * Static and shared, so overrides stored here reach every instance.
     */
    public void putStringOverride(String key, String languageCode, String text) {
        key += languageCode;
        stringOverrides.put(key, text);
    }

    public void flushDownloads() {
        downloadQueue.cancelAll();
    }

    public ProductBase getProductBase() {
        return template.productBase;
    }

    /**
     * Stores the caller's map itself, so later put, remove and clear calls change that map.
     */
    public void setStringOverrides(HashMap<String, String> stringHashMap) {
        stringOverrides = stringHashMap;
    }

    public void clearStringOverrides() {
        stringOverrides.clear();
    }

    public JSONObject getProductJson() {
        return productJson;
    }

    /**
     * Posts what 1 with the edit index and mode, both parsed as integers, only when the shared
     * instance's hasDownloaded finds no key with them. Field initializers run before the
     * constructor body, so the listener exists when loadProjectInternal hands it to the queue.
     */
    private ItemListener<DownloadKey> loadListener = new ItemListener<DownloadKey>() {
        @Override
        public synchronized void onItemFinished(DownloadKey downloadKey) {
            findPageByEditIdx(Integer.valueOf(downloadKey.editIndex));
            if (!ProjectEditor.getInstance().hasDownloaded(downloadKey.editIndex, downloadKey.mode)) {
                Message message = Message.obtain();
                message.arg1 = Integer.parseInt(downloadKey.editIndex);
                message.arg2 = Integer.parseInt(downloadKey.mode);
                message.what = 1;
                messageHandler.sendMessage(message);
            }
        }

        @Override
        public void onItemStarted(DownloadKey downloadKey) {

        }
    };

    /**
     * Runs on the main Looper. For what 1 it renders a preview of the page with edit index arg1 in
     * mode arg2, then broadcasts that edit index so receivers can redraw the text frame; the
     * broadcast uses the outer object's context current at that moment.
     */
    private class PageBitmapHandler extends Handler {
        private ProjectEditor editor;

        public PageBitmapHandler(ProjectEditor proj) {
            super(android.os.Looper.getMainLooper());
            editor = proj;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                final int idx = message.arg1;
                int mode = message.arg2;
                final Page page = editor.findPageByEditIdx(idx);
                new PagePreviewTask(context, editor, page, new PagePreviewTask.PreviewCallback() {
                    @Override
                    public void onPreviewReady(Page page, Bitmap bitmap) {
                        Intent intent = new Intent("com.cyvetra.editor.editpage.DrawTextFrameReceiver.ACTION_DOWNLOAD_TEXT_FRAME_BITMAP");
                        intent.putExtra("com.cyvetra.editor.editpage.DrawTextFrameReceiver.RECEIVERS_DRAW_EDIT_INDEX", page.editIdx);
                        context.sendBroadcast(intent);
                    }
                }, mode).execute();
            }
        }
    }
}
