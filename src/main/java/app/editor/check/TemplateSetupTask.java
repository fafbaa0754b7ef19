/*
 * Switches a project to a new theme, then loads and applies the matching templates and layouts,
 * and tells a CompletionListener whether templates need refreshing. execute() chooses a route by
 * product. A photo-print upgrade is applied at once with no network call. Desk calendars run
 * advanceLoad, a chain in which each asynchronous step calls advanceLoad again when it finishes.
 * Other products request the theme's template list, send one request per template group and apply
 * the results after the last reply. The routes share the editor's layouts map, the pending page
 * and group queues and the load flags, all of which are filled before applyTemplates reads them.
 */
package app.editor.check;

import android.app.Activity;
import android.util.SparseArray;

import app.net.JsonObjectHandler;
import app.services.EditorServices;
import app.task.Task2;
import app.theme.task.ImageDownloadTask;
import app.theme.task.SingleImageTask;
import app.theme.task.StickerDataTask;
import com.cyvetra.editor.modal.Appearance;
import com.cyvetra.editor.modal.Theme;
import com.cyvetra.editor.modal.Theme_Template;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;
import app.editor.page.PhotoPageUtils;
import app.sticker.ImageItem;
import app.sticker.Page2;
import app.sticker.TemplateGroup;
import app.editor.helper.ProductHelper;
import app.editor.helper.ProductTemplates;
import app.card.ProjectEditor;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateSetupTask extends Task2<ProjectEditor> {
    /**
     * Set by fetchListener once the sticker data for mode 0 has been processed. It stops
     * advanceLoad from requesting that data again.
     */
    private boolean hasBaseLoaded = false;
    /**
     * The same flag for mode 1, the second step of the advanceLoad chain.
     */
    private boolean hasExtraLoaded = false;
    private Activity activity;
    private ProjectEditor editor;
    private Theme theme;
    /**
     * Pages queued for loadNextPage, taken one at a time from the front.
     */
    private ArrayList<Page> pendingPages;
    /**
     * Each group pairs a page id with candidate template ids. Groups are filled by execute or the
     * match methods, then read by loadStickers or by the request fan-out in execute.
     */
    private ArrayList<TemplateGroup> pendingTemplates;
    private CompletionListener completionListener;
    /**
     * Set when the old appearance is missing from the new theme, and passed to the completion
     * listener.
     */
    private boolean needsRefresh = false;

    public interface CompletionListener {
        void onCompleted(boolean refreshTemplates);
    }

    public TemplateSetupTask(Activity activity, ProjectEditor editor, Theme theme, CompletionListener listener) {
        super(editor);
        this.activity = activity;
        this.editor = editor;
        this.theme = theme;
        this.completionListener = listener;
        this.pendingTemplates = new ArrayList<>();
        this.pendingPages = new ArrayList<>();
    }

    /**
     * Runs the next unfinished step in a fixed order: base sticker data, extra sticker data,
     * queued pages, queued template groups, then applyTemplates. Each async step calls back here
     * when done, so every branch of a step must call advanceLoad exactly once, or the chain stalls
     * or is entered twice.
     */
    private void advanceLoad() {
        if (!this.hasBaseLoaded) {
            fetchLayout(0);
        } else if (!this.hasExtraLoaded) {
            fetchLayout(1);
        } else if (this.pendingPages.size() > 0) {
            loadNextPage();
        } else if (this.pendingTemplates.size() > 0) {
            loadStickers();
        } else {
            applyTemplates();
        }
    }

    private StickerDataTask.StickerTaskListener fetchListener = new StickerDataTask.StickerTaskListener() {
        @Override
        public void onProgress(String status) {
        }

        @Override
        public void onFinished(int type) {
            // Only types 0 and 1 set a flag. The flag is set before advanceLoad runs, so the next
            // call moves past that fetch.
            if (type == 0) {
                TemplateSetupTask.this.hasBaseLoaded = true;
            } else if (type == 1) {
                TemplateSetupTask.this.hasExtraLoaded = true;
            }
            TemplateSetupTask.this.advanceLoad();
        }
    };

    /**
     * Only the first queued group is requested. Clearing the list makes the following advanceLoad
     * go on to applyTemplates. The layouts map is emptied first, so afterwards it holds only this
     * group's layouts.
     */
    private void loadStickers() {
        this.editor.getLayoutsMap().clear();
        TemplateGroup group = this.pendingTemplates.get(0);
        this.pendingTemplates.clear();
        String[] ids = new String[group.templateIds.size()];
        ids = group.templateIds.toArray(ids);

        EditorServices.productApi.postTemplateForIds(new JsonObjectHandler(this.activity) {
            @Override
            public void onResult(int code, String message, String errorMessage, JSONObject response) {
                // The server may send "data" as an array or as a single object. A lone object is
                // wrapped in a one-element array, so parseLayouts always gets an array when data
                // is present.
                JSONArray arr = response.optJSONArray("data");
                if (arr == null || arr.length() == 0) {
                    JSONObject obj = response.optJSONObject("data");
                    if (obj != null) {
                        arr = new JSONArray().put(obj);
                    }
                }
                // group.pageId must be numeric for Integer.parseInt.
                SparseArray<Page2> layouts = TemplateSetupTask.this.editor.parseLayouts(arr, Integer.parseInt(group.pageId));
                // Landscape desk-calendar layouts are adjusted before they enter the shared map.
                if (TemplateSetupTask.this.editor.getProduct().equals("desk-calendar-landscape")) {
                    TemplateSetupTask.this.editor.fixLandscapeLayouts(layouts);
                }

                for (int i = 0; i < layouts.size(); ++i) {
                    Page2 layout = layouts.valueAt(i);
                    TemplateSetupTask.this.editor.getLayoutsMap().put(layout.getId(), layout);
                }

                // Only layouts with a non-empty image are downloaded. The chain resumes after the
                // download finishes, or at once when there is nothing to fetch.
                ArrayList<ImageItem> imageItems = new ArrayList<>();
                for (int i = 0; i < layouts.size(); ++i) {
                    Page2 layout = layouts.get(layouts.keyAt(i));
                    if (!AppUtils.isNullOrNullString(layout.getImage())) {
                        imageItems.add(new ImageItem(layout.getImage(), layout.getImageId(), "template"));
                    }
                }
                if (imageItems.size() > 0) {
                    new ImageDownloadTask(TemplateSetupTask.this.activity, imageItems, new ImageDownloadTask.DownloadCallback() {
                        @Override
                        public void onDone() {
                            TemplateSetupTask.this.advanceLoad();
                        }
                    }).execute(new Void[0]);
                } else {
                    TemplateSetupTask.this.advanceLoad();
                }
            }
        }, ids, this.editor.getProduct(), this.editor.getPermalink());
    }

    /**
     * Every route ends here. Each product branch clears a page's texts before reapplying its
     * template or layout; then the text frame map is rebuilt and the listener is told.
     */
    private void applyTemplates() {
        // The layout is looked up by the page's template id, which must be numeric. The template
        // is applied either way, but frames are positioned only when that layout is loaded.
        if (ProductHelper.isFramedPrintSmallProduct(this.editor.getProduct())) {
            for (Page page : this.editor.getPages()) {
                page.texts.clear();
                Page2 layout = this.editor.getLayoutsMap().get(Integer.parseInt(page.getTemplateId()));
                this.editor.applyTemplate(page, page.getTemplateId(), false, true);
                for (PhotoFrame frame : page.photos) {
                    if (layout != null) {
                        PhotoPageUtils.layoutPhotoFrameAt(this.activity, this.editor.getProduct(), frame, layout);
                    }
                }
            }
        } else if (this.editor.getProduct().equals("postcard")) {
            for (Page page : this.editor.getPages()) {
                page.texts.clear();
                Page2 layout = null;
                if (!AppUtils.isNullOrNullString(page.getTemplateId())) {
                    layout = this.editor.getLayoutsMap().get(Integer.parseInt(page.getTemplateId()));
                    if (layout == null) {
                        // When the page's template has no loaded layout, a random loaded layout is
                        // used instead. For example, with keys 12 and 40 in the map, nextInt(2)
                        // picks index 0 or 1 and that key's template is applied. A page with no
                        // template id keeps a null layout.
                        int rand = new Random().nextInt(this.editor.getLayoutsMap().size());
                        int id = this.editor.getLayoutsMap().keyAt(rand);
                        layout = this.editor.getLayoutsMap().get(id);
                        this.editor.applyTemplate(page, String.valueOf(id), false, true);
                    } else {
                        this.editor.applyTemplate(page, page.getTemplateId(), false, true);
                    }
                }
                for (PhotoFrame frame : page.photos) {
                    PhotoPageUtils.layoutPhotoFrameAt(this.activity, this.editor.getProduct(), frame, layout);
                }
            }
        } else if (this.editor.getProduct().equals("desk-calendar") || this.editor.getProduct().equals("desk-calendar-s") || this.editor.getProduct().equals("desk-calendar-landscape")) {
            this.editor.setTheme(this.editor.getTheme());
            for (Page page : this.editor.getPages()) {
                page.texts.clear();
                Page2 layout;
                // A cover page with a template id and no layout id is built from its template;
                // every other page is built from its layout id. When no layout is found, the page
                // keeps what was applied but its frames are not repositioned.
                if (page.type.equals("cover") && !AppUtils.isNullOrNullString(page.getTemplateId()) && AppUtils.isNullOrNullString(page.layoutId)) {
                    layout = this.editor.getLayoutsMap().get(Integer.parseInt(page.getTemplateId()));
                    this.editor.applyTemplate(page, page.getTemplateId(), false, true);
                } else {
                    layout = this.editor.findLayout(page.layoutId);
                    this.editor.applyLayout(page, page.layoutId, false, true);
                }
                if (layout == null) {
                    continue;
                }
                for (PhotoFrame frame : page.photos) {
                    PhotoPageUtils.layoutPhotoFrameAt(this.activity, this.editor.getProduct(), frame, layout);
                }
            }
        } else {
            // the result is not used here
            ProductHelper.needsPhotoPrintUpgrade(this.editor.getTemplate());
        }

        // Runs after every page has been reapplied, since each branch cleared page texts first.
        this.editor.rebuildTextFrameMap();
        this.completionListener.onCompleted(this.needsRefresh);
    }

    /**
     * Builds one group per page: every page when the framed-print upgrade applies, otherwise only
     * pages with a non-zero editIdx. A template joins a page's group when its pages array lists
     * that page id, except for the four excluded ids. Templates flagged "default" also go to
     * defaults. Only the page with editIdx 0 gets a template picked, at random from defaults or,
     * if there are none, from all matches; it reaches that check only in the upgrade case.
     */
    private void matchPageTemplates(JSONObject rootObject) {
        if (rootObject != null) {
            JSONArray templateArray = rootObject.optJSONArray("templates");
            for (Page page : this.editor.getPages()) {
                if (ProductHelper.needsFramedPrintUpgrade(this.editor.getTemplate()) || page.editIdx != 0) {
                    TemplateGroup group = new TemplateGroup();
                    group.pageId = page.id;
                    ArrayList<String> defaults = new ArrayList();
                    ArrayList<String> matches = new ArrayList();
                    for (int i = 0; i < templateArray.length(); i++) {
                        JSONObject template = templateArray.optJSONObject(i);
                        String templateId = template.optString("id");
                        JSONArray pages = template.optJSONArray("pages");
                        if (!Arrays.asList(new String[]{"4720", "4722", "5038", "4724"}).contains(templateId)) {
                            for (int j = 0; j < pages.length(); j++) {
                                if (pages.optString(j).equals(page.id)) {
                                    if (template.optString("default", "0").equals("1")) {
                                        defaults.add(templateId);
                                    }
                                    group.templateIds.add(templateId);
                                    matches.add(templateId);
                                }
                            }
                        }
                    }
                    // Groups are queued even when empty, and the fan-out in execute skips the
                    // empty ones.
                    this.pendingTemplates.add(group);
                    if (page.editIdx == 0) {
                        page.setTemplateId(defaults.size() > 0 ? defaults.get(new Random().nextInt(defaults.size())) : matches.get(new Random().nextInt(matches.size())));
                    }
                }
            }
        }
    }

    /**
     * Builds a single group for the page with editIdx 0. The group holds every template listed
     * under either of the two layout keys, while defaults and matches take only templates listed
     * under that page's own id. Each page then draws its own random id, so pages can end up with
     * different templates when several candidates exist.
     */
    private void matchPostcardTemplates(JSONObject rootObject) {
        if (rootObject != null) {
            JSONArray templateArray = rootObject.optJSONArray("templates");
            Page frontPage = this.editor.findPageByEditIdx(0);

            String[] layoutKeys = new String[]{"351", "349"};
            ArrayList<String> defaults = new ArrayList();
            ArrayList<String> matches = new ArrayList();

            TemplateGroup group = new TemplateGroup();
            group.pageId = frontPage.id;
            for (int i = 0; i < templateArray.length(); i++) {
                JSONObject template = templateArray.optJSONObject(i);
                String templateId = template.optString("id");
                JSONArray pages = template.optJSONArray("pages");
                for (int j = 0; j < pages.length(); j++) {
                    String pageId = pages.optString(j);
                    if (Arrays.asList(layoutKeys).contains(pageId)) {
                        group.templateIds.add(templateId);
                        if (frontPage.id.equals(pageId)) {
                            if (template.optString("default", "0").equals("1")) {
                                defaults.add(templateId);
                            }
                            matches.add(templateId);
                        }
                    }
                }
            }
            this.pendingTemplates.add(group);
            for (Page page : this.editor.getPages()) {
                page.setTemplateId(defaults.size() > 0 ? defaults.get(new Random().nextInt(defaults.size())) : matches.get(new Random().nextInt(matches.size())));
            }
        }
    }

    /**
     * Requests sticker data for the given mode and passes the response's "data" object to
     * StickerDataTask with the same mode. Its onFinished in fetchListener marks that mode done and
     * resumes advanceLoad.
     */
    private void fetchLayout(int mode) {
        EditorServices.productApi.postSticker(new JsonObjectHandler(this.activity) {
            @Override
            public void onResult(int code, String message, String errorMessage, JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                new StickerDataTask(TemplateSetupTask.this.activity, data, TemplateSetupTask.this.editor, mode, TemplateSetupTask.this.fetchListener).execute(new Void[0]);
            }
        }, ProductTemplates.buildRequestParams(this.editor, mode).toArray(new NameValuePair[0]));
    }

    /**
     * Takes the first queued page off the queue. If it has a template id, the template's layout_id
     * is stored on the page. When a background exists, its image is saved and the saved path is
     * recorded under the numeric template id before the chain moves on. Every path ends in one
     * advanceLoad.
     */
    private void loadNextPage() {
        final Page page = this.pendingPages.get(0);
        this.pendingPages.remove(page);
        if (page == null) {
            advanceLoad();
            return;
        }
        final String templateId = page.getTemplateId();
        if (!AppUtils.isNullOrNullString(templateId)) {
            EditorServices.productApi.postTemplate(new JsonObjectHandler(this.activity) {
                @Override
                public void onResult(int code, String message, String errorMessage, JSONObject response) {
                    // Any code other than 1 skips the page and continues the chain.
                    if (code == 1) {
                        JSONObject data = response.optJSONObject("data");
                        String layoutId = data.optString("layout_id", "");
                        JSONObject background = data.optJSONObject("background");
                        page.layoutId = layoutId;
                        if (background != null) {
                            String imageURL = background.optString("image");
                            String imageId = background.optString("image_id", "");
                            new SingleImageTask(TemplateSetupTask.this.activity, imageURL, imageId, "template", new SingleImageTask.ImageSaveCallback() {
                                @Override
                                public void onImageSaved(String savedPath) {
                                    TemplateSetupTask.this.editor.putTemplateId(Integer.parseInt(page.getTemplateId()), savedPath);
                                    TemplateSetupTask.this.advanceLoad();
                                }
                            }).execute(new Void[0]);
                            return;
                        }
                        TemplateSetupTask.this.advanceLoad();
                        return;
                    }
                    TemplateSetupTask.this.advanceLoad();
                }
            }, templateId, this.editor.getProduct(), this.editor.getPermalink());
        } else {
            advanceLoad();
        }
    }

    @Override
    public void execute() {
        // Read before the theme switch, so it can be checked against the new theme's appearances.
        String oldOtherId = this.editor.getAppearance();
        this.editor.setThemeAndRefresh(String.valueOf(this.theme.id), false);
        // If the new theme has no appearance with the old id, its default appearance (when
        // present) is chosen and the listener will be asked to refresh.
        if (this.theme.findAppearance(oldOtherId) == null) {
            Appearance other = this.theme.getDefaultAppearance();
            if (other != null) {
                this.editor.setAppearance(String.valueOf(other.id));
            }
            this.needsRefresh = true;
        }

        Appearance pageStyle = null;
        // The loop continues after a match, so the last appearance of type pagestyle wins.
        for (Appearance option : this.theme.appearances) {
            if (option.type.equals("pagestyle")) {
                pageStyle = option;
            }
        }

        // Only these two desk-calendar products set the page style and preselect the template for
        // the page with editIdx 0; desk-calendar-s skips this block.
        if (pageStyle != null && (this.editor.getProduct().equals("desk-calendar") || this.editor.getProduct().equals("desk-calendar-landscape"))) {
            this.editor.setAppearancePageStyle(String.valueOf(pageStyle.id));
            Page page = this.editor.findPageByEditIdx(0);

            if (this.editor.getProduct().equals("desk-calendar-landscape")) {
                int themeId = this.theme.id;
                // For these two theme ids the page uses layout "1" and no template. Otherwise the
                // first default template listing the page is chosen and queued as a group for
                // loadStickers. The group is queued even if no template matched.
                if (themeId == 580 || themeId == 581) {
                    page.setTemplateId("");
                    page.layoutId = "1";
                } else {
                    TemplateGroup group = new TemplateGroup();
                    group.pageId = page.id;
                    for (Theme_Template templateData : this.theme.templates) {
                        if (templateData.pages.contains(page.id) && templateData.isDefault) {
                            page.setTemplateId(templateData.id);
                            page.layoutId = "";
                            group.templateIds.add(templateData.id);
                            break;
                        }
                    }
                    this.pendingTemplates.add(group);
                }
            } else if (this.editor.getProduct().equals("desk-calendar")) {
                // The first default template listing the page is set, and the page is queued for
                // loadNextPage, which fetches that template's layout id and background.
                Iterator<Theme_Template> templateIterator = this.theme.templates.iterator();
                while (true) {
                    if (templateIterator.hasNext()) {
                        Theme_Template templateData = templateIterator.next();
                        if (templateData.pages.contains(page.id) && templateData.isDefault) {
                            page.setTemplateId(templateData.id);
                            this.pendingPages.add(page);
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }

        if (!this.editor.getProduct().equals("desk-calendar") && !this.editor.getProduct().equals("desk-calendar-s") && !this.editor.getProduct().equals("desk-calendar-landscape")) {
            // The upgrade is applied locally from layouts already in the map and finishes without
            // any request.
            if (ProductHelper.needsPhotoPrintUpgrade(this.editor.getTemplate())) {
                this.editor.applyThemeToPages(this.activity, this.editor.getPages());
                for (Page page : this.editor.getPages()) {
                    page.texts.clear();
                    this.editor.applyTemplate(page, String.valueOf(page.getTemplateId()), false, true);
                    Page2 layout = this.editor.getLayoutsMap().get(Integer.parseInt(page.getTemplateId()));
                    if (layout != null) {
                        for (PhotoFrame photo : page.photos) {
                            PhotoPageUtils.layoutPhotoFrameAt(this.activity, this.editor.getProduct(), photo, layout);
                        }
                    }
                }
                applyTemplates();
                return;
            }

            // The response lists themes. The entry whose id equals the editor's current theme
            // supplies the template lists; if none matches, pageLayouts stays null and both match
            // methods do nothing.
            EditorServices.productApi.postTheme(new JsonObjectHandler(this.activity) {
                @Override
                public void onResult(int code, String message, String errorMessage, JSONObject response) {
                    JSONArray layouts = response.optJSONArray("data");
                    JSONObject pageLayouts = null;
                    for (int i = 0; i < layouts.length(); i++) {
                        JSONObject layout = layouts.optJSONObject(i);
                        if (layout.optString("id").equals(TemplateSetupTask.this.editor.getTheme())) {
                            pageLayouts = layout;
                            break;
                        }
                    }
                    // For any other product the response is not used, and templates are applied
                    // at once.
                    if (ProductHelper.isFramedPrintSmallProduct(TemplateSetupTask.this.editor.getProduct()) || ProductHelper.needsPostcardUpgrade(TemplateSetupTask.this.editor.getTemplate())) {
                        // Framed prints get one group per page, and postcards that need the
                        // upgrade get a single group for the page with editIdx 0. The layouts map
                        // is then emptied, so it fills only with the layouts requested below.
                        if (ProductHelper.isFramedPrintProduct(TemplateSetupTask.this.editor.getProduct())) {
                            TemplateSetupTask.this.matchPageTemplates(pageLayouts);
                        } else if (TemplateSetupTask.this.editor.getProduct().equals("postcard") && ProductHelper.needsPostcardUpgrade(TemplateSetupTask.this.editor.getTemplate())) {
                            TemplateSetupTask.this.matchPostcardTemplates(pageLayouts);
                        }
                        TemplateSetupTask.this.editor.getLayoutsMap().clear();
                        // One request per non-empty group, and applyTemplates runs once, after the
                        // last response. If no group is requested, it runs at once.
                        final int[] remaining = new int[1];
                        // The counter is a one-element array so the anonymous handlers can
                        // decrement it. For example, groups with 2, 0 and 3 ids give remaining 2.
                        // The first group to finish leaves 1, and the second reaches 0 and
                        // applies.
                        for (TemplateGroup pending : TemplateSetupTask.this.pendingTemplates) {
                            if (pending.templateIds.size() > 0) {
                                remaining[0]++;
                            }
                        }
                        if (remaining[0] == 0) {
                            TemplateSetupTask.this.applyTemplates();
                        }
                        for (final TemplateGroup templateGroup : TemplateSetupTask.this.pendingTemplates) {
                            if (templateGroup.templateIds.size() <= 0) {
                                continue;
                            }
                            String[] ids = new String[templateGroup.templateIds.size()];
                            String[] idArray = templateGroup.templateIds.toArray(ids);
                            EditorServices.productApi.postTemplateForIds(new JsonObjectHandler(TemplateSetupTask.this.activity) {
                                @Override
                                public void onResult(int code, String message, String errorMessage, JSONObject response) {
                                    JSONArray arr = response.optJSONArray("data");
                                    if (arr == null || arr.length() == 0) {
                                        JSONObject obj = response.optJSONObject("data");
                                        if (obj != null) {
                                            arr = new JSONArray().put(obj);
                                        }
                                    }
                                    // Each reply is resized by product before its layouts join the
                                    // shared map, which every group adds to.
                                    SparseArray<Page2> layouts = TemplateSetupTask.this.editor.parseLayouts(arr, Integer.parseInt(templateGroup.pageId));
                                    if (ProductHelper.isFramedPrintProduct(TemplateSetupTask.this.editor.getProduct())) {
                                        TemplateSetupTask.this.editor.adjustLayoutSizes(layouts);
                                    } else if (TemplateSetupTask.this.editor.getProduct().equals("postcard")) {
                                        TemplateSetupTask.this.editor.fixPostcardSizes(layouts);
                                    } else if (ProductHelper.needsPhotoPrintUpgrade(TemplateSetupTask.this.editor.getTemplate())) {
                                        TemplateSetupTask.this.editor.fixPhotoprintsSizes(layouts);
                                    }

                                    for (int i = 0; i < layouts.size(); ++i) {
                                        Page2 layout = layouts.valueAt(i);
                                        TemplateSetupTask.this.editor.getLayoutsMap().put(layout.getId(), layout);
                                    }

                                    ArrayList<ImageItem> imageItems = new ArrayList<>();
                                    for (int i = 0; i < layouts.size(); ++i) {
                                        Page2 layout = layouts.get(layouts.keyAt(i));
                                        if (!AppUtils.isNullOrNullString(layout.getImage())) {
                                            imageItems.add(new ImageItem(layout.getImage(), layout.getImageId(), "template"));
                                        }
                                    }
                                    if (imageItems.size() > 0) {
                                        new ImageDownloadTask(TemplateSetupTask.this.activity, imageItems, new ImageDownloadTask.DownloadCallback() {
                                            @Override
                                            public void onDone() {
                                                // The decrement waits until this group's images are
                                                // downloaded, so the final apply comes after those
                                                // images.
                                                if (--remaining[0] == 0) {
                                                    TemplateSetupTask.this.applyTemplates();
                                                }
                                            }
                                        }).execute(new Void[0]);
                                    } else if (--remaining[0] == 0) {
                                        TemplateSetupTask.this.applyTemplates();
                                    }
                                }
                            }, idArray, TemplateSetupTask.this.editor.getProduct(), TemplateSetupTask.this.editor.getPermalink());
                        }
                    } else {
                        TemplateSetupTask.this.applyTemplates();
                    }
                }
            }, this.editor.getProduct());
        } else {
            // Desk-calendar products start the advanceLoad chain from its first step.
            advanceLoad();
        }
    }
}
