/*
 * Loads a photo-product project into the shared document and steers it through a chain of
 * asynchronous setup steps before opening the main editor screen. The constructor registers this
 * loader on the activity, resets the shared document, and either creates a new project or loads a
 * stored one. start() then checks the product, prepares page counts and queues, and either opens a
 * picker activity or calls advanceFlow. advanceFlow reads a set of boolean flags and the
 * pendingPages and pendingTemplates queues to pick the next unfinished step, and every step's
 * callback calls advanceFlow again. When no step remains, finishLoading applies templates, loads
 * the selected photos, draws page previews, saves the project and launches the editor.
 */
package app.cart;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TimingLogger;

import androidx.fragment.app.DialogFragment;

import api.LogApi;

import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;
import app.editor.check.PagePreviewTask;
import app.editor.check.PhotoLoadTask;
import app.editor.check.ThemeLoadTask;
import app.editor.helper.CacheFiles;
import app.editor.helper.FrameHelper;
import app.editor.helper.ProductHelper;
import app.editor.helper.ProductTemplates;
import app.editor.page.PhotoPageUtils;
import app.editor.page.ProductDataLoader;
import app.editor.ui.ProductThemesFragment;
import app.error.LayoutException;
import app.util.ResourceUtils;
import app.member.model.AccountSession;
import app.model.SelectionState;
import app.net.JsonObjectHandler;
import app.services.EditorServices;
import app.task.BatchTaskQueue;
import app.task.QueueListener;
import app.theme.task.ImageDownloadTask;
import app.theme.task.SingleImageTask;
import app.theme.task.StickerDataTask;
import app.theme.task.ThemeThumbnailTask;
import app.trace.DrawPreviewTrace;
import app.util2.AppUtils;
import app.util2.BitmapLruCache;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.cyvetra.android.design.view.TTLoadingView;
import com.cyvetra.editor.EditorSdk;
import com.cyvetra.editor.TTCardThemePickerActivity;
import com.cyvetra.editor.TTContainerActivity;
import com.cyvetra.editor.TTEditorMainActivityV2;
import com.cyvetra.editor.TTImageSelectorActivity;
import com.cyvetra.editor.modal.Appearance;
import com.cyvetra.editor.modal.Theme;
import com.cyvetra.editor.modal.Theme_Template;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;
import com.cyvetra.editor.templates.item.SelectedPhoto;
import com.cyvetra.editor.templates.item.TextFrame;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Project;
import hd.tintint.l.android.modal.ProductOption;

import app.sticker.ImageItem;
import app.sticker.Page2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance drives one load. During a load its flags only move from false to true, apart from
 * themeChanged, which advanceFlow clears, so each advanceFlow call picks up at the first step
 * whose flag is still unset.
 */
public class ProjectEditor {

    /**
     * Page counts the editor may use. start() reads the sharedCounter entry and scans the
     * whole array, so it must be non-null for the products that reach those checks.
     */
    private int[] allowedPages;

    /**
     * Forwarded unchanged to the main editor as its ALLOW_SPECIFICATION extra; nothing else here
     * reads it.
     */
    private String[] allowedSpecification;

    /**
     * Set by initEditor when the sorted page list has more than 100 pages and only the first 100
     * are drawn. While it is set, page progress is measured against the full page count, the draw
     * trace is left running, and the editor receives the flag as NOT_DRAW_DONE.
     */
    private boolean pagesTruncated = false;

    /**
     * Passed to the editor as DO_FINISHED; the new-project constructor always passes false.
     */
    private boolean doFinished = false;

    private TTCoreActivity activity;

    /**
     * True when the constructor created a fresh document, false when it loaded a stored project.
     * It decides whether start opens a picker, whether templates are drawn at random, and whether
     * finishLoading re-applies layouts and templates; its inverse becomes the editor's
     * continue_edit extra.
     */
    private boolean isNewProject;

    /**
     * Set by start for book products. While needsLayout is set and layoutLoaded is not,
     * advanceFlow runs updateLayout before any other step; layoutLoaded is set only after a
     * successful layouts response.
     */
    private boolean needsLayout = false;

    private boolean layoutLoaded = false;

    /**
     * Set after the settings response is cached; until then advanceFlow requests settings before
     * stickers, templates or themes.
     */
    private boolean settingsLoaded = false;

    /**
     * Sticker flags for calendar products: advanceFlow requests page 0 stickers until
     * stickerPage0Done is set, then page 1 stickers until stickerPage1Done is set, before any
     * later step. Both flags are set by stickerListener.onFinished.
     */
    private boolean stickerPage0Done = false;

    private boolean stickerPage1Done = false;

    /**
     * Set when the folded-card thumbnails finish downloading, so the greeting-folded-card download
     * runs once per load.
     */
    private boolean foldedCardDownloaded = false;

    /**
     * Set by applyTheme. advanceFlow re-applies the document's theme and clears the flag, except
     * for postcards and small framed prints, where the flag stays set and the theme is not
     * re-applied at that point.
     */
    private boolean themeChanged = false;

    /**
     * Set after updateTheme or updatePostcardTemplates gets a successful response, whether or not
     * the document's theme was found, so each of those steps runs once per load.
     */
    private boolean templatesLoaded = false;

    /**
     * Set by updateThemes as soon as any response arrives, before the result code is checked, so
     * choosing Retry after a failed theme request moves on past this step.
     */
    private boolean themesLoaded = false;

    /**
     * Set when ThemeLoadTask completes for products that need the photo-print upgrade.
     */
    private boolean compositeDone = false;

    /**
     * Set by updateTheme when it assigns a default template to a page. It makes finishLoading
     * re-apply framed templates even when isNewProject is false.
     */
    private boolean forceRelayout = false;

    /**
     * Database record of a stored project; it stays null for new projects. start passes its data
     * to the error dump when the product is missing.
     */
    private Project project;

    /**
     * The shared document instance from app.card.ProjectEditor that every step reads and edits;
     * the constructor releases it and then fetches it again.
     */
    private app.card.ProjectEditor document;

    /**
     * Holds the LayoutException thrown while loading a stored project. It does not stop loading;
     * start includes it in the broken-project report.
     */
    private LayoutException loadError;

    /**
     * Queue of template requests. In each SelectionState, selectedId is a page id that must parse
     * as an int, and items are template ids fetched together. fetchNextTemplate takes the head,
     * and a failed request puts it back at the head so Retry repeats it.
     */
    private ArrayList<SelectionState> pendingTemplates;

    /**
     * Pages whose template is fetched one request at a time by updatePageTemplate, always from the
     * head. advanceFlow drains this queue before pendingTemplates.
     */
    private ArrayList<Page> pendingPages;

    /**
     * Recreated by each updateStickers call; the listener stops whichever trace was started last.
     */
    private Trace stickerTrace;

    private Trace downloadTrace;

    /**
     * Created in initEditor right before the preview queue starts; pageListener adds the final
     * split and dumps the log when the queue empties.
     */
    private TimingLogger timingLog;

    /**
     * All pages as returned by document.getSortedPages(true); visiblePages holds the subset that
     * is drawn, capped at 100.
     */
    private ArrayList<Page> pages;

    private ArrayList<Page> visiblePages;

    /**
     * Receives sticker progress and completion from StickerDataTask. A finished page other than 0
     * or 1 sets no flag, and advanceFlow is called either way.
     */
    private StickerDataTask.StickerTaskListener stickerListener = new StickerDataTask.StickerTaskListener() {
        @Override
        public void onProgress(String status) {
            activity.setProgressMessage(status);
        }

        @Override
        public void onFinished(int page) {
            // Stops the trace started by the most recent updateStickers call.
            stickerTrace.stop();
            if (page == 0) {
                stickerPage0Done = true;
            } else if (page == 1) {
                stickerPage1Done = true;
            }
            advanceFlow();
        }
    };

    /**
     * Receives folded-card thumbnail progress and completion from ThemeThumbnailTask.
     */
    private ThemeThumbnailTask.ThemeTaskListener downloadListener = new ThemeThumbnailTask.ThemeTaskListener() {
        @Override
        public void onProgress(String status) {
            activity.setProgressMessage(status);
        }

        @Override
        public void onComplete() {
            // The flag is set before advanceFlow runs, so the next pass moves on instead of
            // starting the download again.
            foldedCardDownloaded = true;
            downloadTrace.stop();
            // Default layouts are loaded only on this folded-card path, after its thumbnail task
            // completes.
            document.loadDefaultLayouts();
            advanceFlow();
        }
    };

    /**
     * Tracks the selected-photo queue started by uploadSelectedPhotos; only progress and the end
     * of the queue are acted on.
     */
    private QueueListener<SelectedPhoto> photoListener = new QueueListener<SelectedPhoto>() {
        @Override
        public void onItemStarted(SelectedPhoto item) {

        }

        @Override
        public void onItemFinished(SelectedPhoto item) {

        }

        @Override
        public void onProgress(int completed, int total) {
            // The percentage is truncated toward zero. With 3 of 8 done, 3 / 8.0 is 0.375, times
            // 100 is 37.5, shown as 37%. With 0 of 0, the float division gives NaN and the int
            // cast yields 0.
            String percent = String.valueOf((int)((completed / (float) total) * 100));
            activity.setProgressMessage(percent + "%");
        }

        @Override
        public void onEmpty() {
            // Photo orientation is corrected and preview drawing begins only once the photo queue
            // is empty.
            document.fixPhotoOrientation();
            initEditor();
        }
    };

    /**
     * Tracks the page-preview queue started by initEditor; its onEmpty ends the load.
     */
    private QueueListener<Page> pageListener = new QueueListener<Page>() {

        @Override
        public void onItemStarted(Page page) {

        }

        @Override
        public void onItemFinished(Page page) {

        }

        @Override
        public void onProgress(int completed, int total) {
            // When pages were capped, total counts only the 100 queued pages, so the denominator
            // switches to the full page list: 100 of 150 pages drawn shows 66%.
            int targetTotal = (pagesTruncated) ? pages.size() : total;
            String percent = String.valueOf((int)((completed / (float) targetTotal) * 100));
            activity.setProgressMessage(percent + "%");
        }

        @Override
        public void onEmpty() {
            // The draw trace is stopped only when every page was drawn; with a capped list it is
            // left running.
            if (!pagesTruncated)
                DrawPreviewTrace.stopTrace();
            // The pages are saved first, then the document's raw XML under its pid, both before
            // the editor activity is opened.
            EditorSdk.getInstance().getProjectSaver().savePages(document);
            EditorSdk.getInstance().getProjectSaver().saveRawData(document.getPid(), document.toXmlString());
            openEditorActivity();
            // The final split is added after the editor launch is requested, so the logged total
            // includes it. TimingLogger writes output only when its tag is loggable at VERBOSE.
            timingLog.addSplit("Total Complete");
            timingLog.dumpToLog();
        }


    };

    /**
     * Loads every selected photo through a BatchTaskQueue, one PhotoLoadTask per photo, with 10 as
     * the queue's limit argument. photoListener reports progress and continues to initEditor when
     * the queue is empty.
     */
    private void uploadSelectedPhotos() {
        activity.setProgressTitle(activity.getResources().getString(R.string.product_edit_progress_title_get_image_resource));
        activity.setProgressMessage("0%");
        // The queue gets its own list, so later additions to or removals from the document's
        // selected-photo list do not change what is queued.
        ArrayList<SelectedPhoto> photos = new ArrayList<>(document.getSelectedPhotos());
        new BatchTaskQueue<SelectedPhoto, PhotoLoadTask>(activity, photos, 10, photoListener) {

            @Override
            protected PhotoLoadTask createTask(SelectedPhoto item) {
                return new PhotoLoadTask(activity, item);
            }
        }.start();
    }

    /**
     * Seeds the two request queues from pages that carry a template id, as judged by
     * AppUtils.isNullOrNullString. For desk-calendar-landscape, each such page becomes its own
     * SelectionState pack, fetched by template id through fetchNextTemplate. Every other product
     * queues the page itself for updatePageTemplate.
     */
    private void collectPages() {
        if (document.getProduct().equals("desk-calendar-landscape")) {
            for (Page p : document.getPages()) {
                if (!AppUtils.isNullOrNullString(p.getTemplateId())) {
                    SelectionState pack = new SelectionState();
                    pack.selectedId = p.id;
                    pack.items.add(p.getTemplateId());
                    pendingTemplates.add(pack);
                }
            }
        } else {
            for (Page p : document.getPages()) {
                if (!AppUtils.isNullOrNullString(p.getTemplateId())) {
                    pendingPages.add(p);
                }
            }
        }
    }

    /**
     * Sends one template request for the pack's template ids and parses the returned layouts
     * against the pack's page id. It then applies the one size adjustment that matches the
     * product, adds the layouts to the document's layout map, and downloads their template images
     * before the flow resumes.
     */
    private void fetchNextTemplate() {
        // Each call consumes the head of pendingTemplates. A pack without template ids is dropped
        // and the flow moves on without a request.
        final SelectionState selection = pendingTemplates.get(0);
        // The pack is removed before the request is sent, so a successful response is not fetched
        // twice.
        pendingTemplates.remove(selection);
        if (selection.items.size() <= 0) {
            advanceFlow();
            return;
        }
        // toArray fills the pre-sized array and returns it.
        String[] items = new String[selection.items.size()];
        items = selection.items.toArray(items);
        EditorServices.productApi.postTemplateForIds(
                new JsonObjectHandler(activity) {

                    @Override
                    public void onResult(int code,
                                         String msgCode,
                                         String message,
                                         JSONObject response) {
                        // Every handler here treats code 1 as success. The pack goes back to the
                        // head of the queue before the dialog opens, so Retry sends the same
                        // request again.
                        if (code != 1) {
                            pendingTemplates.add(0, selection);
                            showServiceError(code, msgCode, message);
                            return;
                        }
                        // The data field may hold an array or a single object; a lone object is
                        // wrapped into a one-element array. If data is missing, layouts stays null
                        // and is passed on as it is. An empty array with no object stays empty.
                        JSONArray layouts = response.optJSONArray("data");
                        if (layouts == null || layouts.length() == 0) {
                            JSONObject single = response.optJSONObject("data");
                            if (single != null) {
                                layouts = new JSONArray().put(single);
                            }
                        }
                        // selectedId is parsed with Integer.parseInt, so a non-numeric page id
                        // throws NumberFormatException here.
                        SparseArray<Page2> parsed =
                                document.parseLayouts(layouts, Integer.parseInt(selection.selectedId));
                        // The checks run in this order and at most one adjustment is applied; a
                        // framed print that would also match a later check gets only the
                        // framed-print sizing.
                        if (ProductHelper.isFramedPrintProduct(document.getProduct())) {
                            document.adjustLayoutSizes(parsed);
                        } else if (document.getProduct().equals("postcard")) {
                            document.fixPostcardSizes(parsed);
                        } else if (ProductHelper.needsPhotoPrintUpgrade(document.getTemplate())) {
                            document.fixPhotoprintsSizes(parsed);
                        } else if (document.getProduct().equals("desk-calendar-landscape")) {
                            document.fixLandscapeLayouts(parsed);
                        }
                        // Layouts are stored under their own id, replacing any earlier layout with
                        // the same id.
                        for (int i = 0; i < parsed.size(); i++) {
                            Page2 pl = parsed.valueAt(i);
                            document.getLayoutsMap().put(pl.getId(), pl);
                        }
                        // Only layouts with an image are downloaded. When none has one, the flow
                        // resumes at once; otherwise it resumes after ImageDownloadTask reports
                        // done.
                        ArrayList<ImageItem> cacheList = new ArrayList<>();
                        for (int i = 0; i < parsed.size(); i++) {
                            Page2 pl = parsed.get(parsed.keyAt(i));
                            if (!AppUtils.isNullOrNullString(pl.getImage())) {
                                cacheList.add(new ImageItem(pl.getImage(), pl.getImageId(), "template"));
                            }
                        }
                        if (cacheList.size() > 0) {
                            ImageDownloadTask task = new ImageDownloadTask(activity, cacheList,
                                    new ImageDownloadTask.DownloadCallback() {
                                        @Override
                                        public void onDone() {
                                            advanceFlow();
                                        }
                                    });
                            task.execute();
                        } else {
                            advanceFlow();
                        }
                    }
                }, items,
                document.getProduct(),
                document.getPermalink());
    }

    /**
     * Acts on framed prints only. It finds the frame whose numeric id, as a string, equals the
     * document's appearance, then gives every text on the page at edit index 1 that frame's laser
     * color, provided that page's type is "framed". If no frame or page matches, the texts are
     * left unchanged.
     */
    private void applyFramedFontColor() {
        if (ProductHelper.isFramedPrintProduct(document.getProduct())) {
            ArrayList<FrameHelper.FrameItem> rawList = FrameHelper.loadFrames(this.activity, document.getProduct());
            FrameHelper.FrameItem match = null;
            for (FrameHelper.FrameItem i : rawList) {
                if (String.valueOf(i.id).equals(document.getAppearance())) {
                    match = i;
                    break;
                }
            }
            if (match != null) {
                Page target = document.findPageByEditIdx(1);
                if (target != null && target.type.equals("framed")) {
                    for (TextFrame block : target.texts) {
                        block.setFontColor(match.laserColor);
                    }
                }
            }
        }
    }

    /**
     * Shows a cancel/retry dialog with the server message. Cancel dismisses it and hides the
     * loading view, which leaves the flow stopped. Retry calls advanceFlow, which reruns the
     * failed step because failing handlers return before setting their done flag; updateThemes is
     * the exception, since it sets its flag first.
     */
    private void showServiceError(int code, String msgCode, String message) {
        TextDialogFragment dialog = TextDialogFragment.newInstance(
                activity.getString(R.string.alert_title_service_error),
                message,
                activity.getString(R.string.cancel),
                activity.getString(R.string.retry),
                new ButtonListener() {
                    @Override
                    public void onLeftClick(DialogFragment dialog) {
                        dialog.dismiss();
                        activity.hideLoading();
                    }

                    @Override
                    public void onRightClick(DialogFragment dialog) {
                        dialog.dismiss();
                        advanceFlow();
                    }
                });
        dialog.show(activity.getSupportFragmentManager(), "");
    }

    /**
     * Re-applies each page's current layout id through setPageLayoutId, with its third argument
     * true.
     */
    private void refreshPageLayouts() {
        for (Page p : document.getPages()) {
            document.setPageLayoutId(p, p.layoutId, true);
        }
    }

    /**
     * Hands control to the main editor. The extras tell it whether the project is being continued,
     * which page counts and specifications are allowed, whether previews were capped, and whether
     * to finish.
     */
    private void openEditorActivity() {
        Intent intent = new Intent(activity, TTEditorMainActivityV2.class);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an editor activity already in the task to the
        // front instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Bundle data = new Bundle();
        data.putBoolean("com.tt.editor.continue_edit", !isNewProject);
        data.putIntArray("com.cyvetra.editor.TTEditorMainActivityV2.ALLOW_PAGES", allowedPages);
        data.putStringArray("com.cyvetra.editor.TTEditorMainActivityV2.ALLOW_SPECIFICATION", allowedSpecification);
        data.putBoolean("com.cyvetra.editor.TTEditorMainActivityV2.NOT_DRAW_DONE", pagesTruncated);
        data.putBoolean("com.cyvetra.editor.TTEditorMainActivityV2.DO_FINISHED", doFinished);
        intent.putExtras(data);
        // The activity's reference to this loader is cleared before the editor is launched with
        // request code 600.
        activity.setProjectEditor(null);
        activity.startActivityForResult(intent, 600);
        activity.overridePendingTransition(R.anim.push_up_in, R.anim.nothing);
        activity.hideLoading();
    }

    /**
     * Records the project's id, permalink, product, creation time, title, completion and page
     * count (as a string) through the project saver, together with a fixed version string.
     */
    private void trackEditorOpen() {
        EditorSdk.getInstance().getProjectSaver().saveInfo(
                document.getPid(),
                document.getPermalink(),
                document.getProduct(),
                document.getCreateAt(),
                document.getTitle(),
                document.getCompletionPercent(),
                String.valueOf(CartUtils.getPageCountFor(document)), "2.0.8");
    }

    /**
     * Times the folded-card download. ProductDataLoader runs first; whatever code it returns, its
     * callback switches the progress title and starts ThemeThumbnailTask, whose listener resumes
     * the flow.
     */
    private void downloadFoldedCard() {
        downloadTrace = FirebasePerformance.getInstance().newTrace("CUSTOM_TRACE_DOWNLOAD_GREETING_FOLDED_CARD");
        downloadTrace.start();
        new ProductDataLoader(activity, new ProductDataLoader.LoadListener() {
            @Override
            public void onResult(int code, String message) {
                activity.setProgressTitle(activity.getResources().getString(R.string.product_edit_progress_title_download));
                new ThemeThumbnailTask(activity, downloadListener).execute();
            }
        }).execute();
    }

    /**
     * The last setup step before photos load. It lays out new projects per product, clears or
     * re-lays the first and last inner pages of shashinbook-portrait-l, applies framed or postcard
     * templates, runs the document's product fixups, and starts the photo queue, which leads to
     * preview drawing.
     */
    private void finishLoading() {
        // New projects other than folded cards and photo prints get every page's layout re-applied
        // and, for framed prints, the frame's text color.
        if (isNewProject && !document.getProduct().equals("greeting-folded-card") && !ProductHelper.isPhotoPrintProduct(document.getProduct())) {
            refreshPageLayouts();
            applyFramedFontColor();
        }
        // For small photo prints, the theme is applied to all pages. Each page's layout id is then
        // cleared so applyTemplate sets it from the template, and each photo frame is placed from
        // the page's layout in the layout map. getTemplateId must parse as an int here.
        if (ProductHelper.isSmallPhotoPrintProduct(document.getProduct()) && isNewProject) {
            document.applyThemeToPages(activity, document.getPages());
            for (Page page : document.getPages()) {
                page.layoutId = "";
                document.applyTemplate(page, String.valueOf(page.getTemplateId()), false, true);
                Page2 pl = document.getLayoutsMap().get(Integer.parseInt(page.getTemplateId()));
                if (pl != null) {
                    for (PhotoFrame pf : page.photos) {
                        PhotoPageUtils.layoutPhotoFrameAt(activity, document.getProduct(), pf, pl);
                    }
                }
            }
        }

        // Works on the pages at edit index 1 and at pageCount - 2; with 24 pages, those are index
        // 1 and index 22. Both lookups must find a page.
        if (document.getProduct().equals("shashinbook-portrait-l")) {
            int pageCount = document.getPages().size();
            Page startPage = document.findPageByEditIdx(1);
            Page endPage = document.findPageByEditIdx(pageCount - 2);
            // With the layout filter on, an empty first or last page gets its layout re-applied.
            // With it off, both pages lose their texts and their photos, and the photos are also
            // removed from the selection.
            if (document.isLayoutFilterEnabled()) {
                if (startPage.photos.size() <= 0) {
                    document.setPageLayoutId(startPage, startPage.layoutId, true);
                }
                if (endPage.photos.size() <= 0) {
                    document.setPageLayoutId(endPage, endPage.layoutId, true);
                }
            } else {
                if (startPage.photos.size() > 0) {
                    // Walking the list backwards means removing the current frame never shifts a
                    // frame not yet visited.
                    for (int i = startPage.photos.size() - 1; i >= 0; i--) {
                        PhotoFrame pf = startPage.photos.get(i);
                        document.removeSelectedPhoto(startPage, pf);
                        startPage.photos.remove(pf);
                    }
                    startPage.texts.clear();
                }
                if (endPage.photos.size() > 0) {
                    for (int i = endPage.photos.size() - 1; i >= 0; i--) {
                        PhotoFrame pf = endPage.photos.get(i);
                        document.removeSelectedPhoto(endPage, pf);
                        endPage.photos.remove(pf);
                    }
                    endPage.texts.clear();
                }
            }
        }

        // Framed prints
        if (isNewProject && ProductHelper.isFramedPrintProduct(document.getProduct()) || forceRelayout) {
            // && binds tighter than ||, so a set forceRelayout enters this branch even when
            // isNewProject is false or the product is not a framed print.
            if (ProductHelper.isFramedPrintSmallProduct(document.getProduct())) {
                // Small framed prints apply the template of every page; other framed prints apply
                // only the page at edit index 1. relayout is false when updateTheme has forced a
                // default template.
                for (Page page : document.getPages()) {
                    boolean relayout = !forceRelayout;
                    document.applyTemplate(page, page.getTemplateId(), relayout, true);
                }
            } else {
                Page page = document.findPageByEditIdx(1);
                boolean relayout = !forceRelayout;
                document.applyTemplate(page, page.getTemplateId(), relayout, true);
            }
        } else if (isNewProject && document.getProduct().equals("postcard")) {
            // A postcard page whose template id has no entry in the layout map gets a random
            // layout key instead. With five layouts, nextInt(5) returning 3 picks keyAt(3), the
            // fourth key in the map's ascending key order.
            for (Page page : document.getPages()) {
                if (!AppUtils.isNullOrNullString(page.getTemplateId())) {
                    Page2 layout = document.getLayoutsMap().get(Integer.parseInt(page.getTemplateId()));
                    if (layout == null) {
                        int length = document.getLayoutsMap().size();
                        int random = new Random().nextInt(length);
                        int index = document.getLayoutsMap().keyAt(random);
                        document.applyTemplate(page, String.valueOf(index), true, true);
                    } else {
                        document.applyTemplate(page, page.getTemplateId(), true, true);
                    }
                }
            }
        }

        // These document fixups run after templates are applied and before photos are loaded, and
        // each is called for every product.
        document.refreshAllPages();
        document.fixBackflapText();
        document.syncPageLayout();
        document.fixDeskCalendarTheme();
        document.fixLandscapeCalendarLayers();
        document.fixSquarebookTemplates();
        document.fixBunkoLayouts();
        document.refreshSelectedPhotos();
        // Photos load next; photoListener.onEmpty then starts initEditor.
        uploadSelectedPhotos();
    }

    // Runs the next pending loading step; each step calls back here when it is done.
    private void advanceFlow() {
        // Steps run in this order: layouts, theme re-apply, settings, stickers for page 0 and then
        // page 1, folded-card download, pending pages, pending templates, framed-print themes,
        // postcard templates, theme list, photo-print compositing, and finally finishLoading. Each
        // branch starts one step and returns, and that step's callback calls advanceFlow again.
        if (needsLayout && !layoutLoaded) {
            updateLayout();
            return;
        }
        // After applyTheme, the stored theme id is passed to setTheme once more, except for
        // postcards and small framed prints.
        if (themeChanged && !document.getProduct().equals("postcard") && !ProductHelper.isFramedPrintSmallProduct(document.getProduct())) {
            document.setTheme(document.getTheme());
            themeChanged = false;
        }
        if (!settingsLoaded) {
            updateSettings();
        } else if ((!ProductHelper.needsDeskCalendarUpgrade(document.getTemplate()) && !document.getProduct().equals("desk-calendar-landscape") && !document.getProduct().equals("wall-calendar") && !document.getProduct().equals("wooden-base-calendar") && !document.getProduct().equals("desk-calendar-s")) || stickerPage0Done) {
            if ((!ProductHelper.needsDeskCalendarUpgrade(document.getTemplate()) && !document.getProduct().equals("desk-calendar-landscape") && !document.getProduct().equals("wall-calendar") && !document.getProduct().equals("wooden-base-calendar") && !document.getProduct().equals("desk-calendar-s")) || stickerPage1Done) {
                if (document.getProduct().equals("greeting-folded-card") && !foldedCardDownloaded) {
                    downloadFoldedCard();
                } else if (pendingPages.size() > 0) {
                    updatePageTemplate();
                } else if (pendingTemplates.size() > 0) {
                    fetchNextTemplate();
                } else if (ProductHelper.isFramedPrintProduct(document.getProduct()) && !templatesLoaded) {
                    updateTheme(isNewProject);
                } else if (document.getProduct().equals("postcard") && ProductHelper.needsPostcardUpgrade(document.getTemplate()) && !templatesLoaded) {
                    updatePostcardTemplates(isNewProject);
                } else if ((document.getProduct().equals("postcard") && ProductHelper.needsPostcardUpgrade(document.getTemplate()) || ProductHelper.isFramedPrintSmallProduct(document.getProduct()) || ProductHelper.needsDeskCalendarUpgrade(document.getTemplate()) || document.getProduct().equals("desk-calendar-landscape") || document.getProduct().equals("desk-calendar-s")) && !themesLoaded) {
                    updateThemes();
                } else if (ProductHelper.needsPhotoPrintUpgrade(document.getTemplate()) && !compositeDone) {
                    runCompositing();
                } else {
                    finishLoading();
                }
            } else {
                updateStickers(1);
            }
        } else {
            updateStickers(0);
        }
    }

    /**
     * Fetches the product's themes and finds the one matching the document's theme. For each
     * qualifying page, it queues a pack of that theme's templates that list the page, then picks a
     * template for pages that need one. All pages qualify when the template needs the framed-print
     * upgrade; otherwise only pages with an edit index other than 0 do.
     */
    private void updateTheme(final boolean randomPick) {
        // randomPick receives isNewProject, so new projects get random templates while loaded
        // projects keep theirs.
        document.syncThemeFromTemplate();
        final Trace themeTrace = FirebasePerformance.getInstance().newTrace("CUSTOM_TRACE_UPDATE_THEME");
        themeTrace.start();
        EditorServices.productApi.postTheme(
                new JsonObjectHandler(activity) {

                    @Override
                    public void onResult(int code,
                                         String msgCode,
                                         String message,
                                         JSONObject response) {
                        if (code != 1) {
                            showServiceError(code, msgCode, message);
                            return;
                        }

                        JSONArray themes = response.optJSONArray("data");
                        JSONObject selected = null;
                        // The first theme whose id string equals the document's theme is used. If
                        // none matches, every page is left untouched, but templatesLoaded is still
                        // set.
                        for (int i = 0; i < themes.length(); i++) {
                            JSONObject theme = themes.optJSONObject(i);
                            if (theme.optString("id").equals(document.getTheme())) {
                                selected = theme;
                                break;
                            }
                        }

                        if (selected != null) {
                            JSONArray templates = selected.optJSONArray("templates");

                            // Declared outside the page loop, so a default template found while
                            // scanning one page is kept for later pages. It is the template whose
                            // id equals the product's framed-print code.
                            String defaultTemplate = "";
                            for (Page page : document.getPages()) {
                                if (ProductHelper.needsFramedPrintUpgrade(document.getTemplate())
                                        || page.editIdx != 0) {
                                    SelectionState pack = new SelectionState();
                                    pack.selectedId = page.id;
                                    ArrayList<String> freeTemplates = new ArrayList<>();
                                    ArrayList<String> availableTemplates = new ArrayList<>();
                                    for (int i = 0; i < templates.length(); i++) {
                                        JSONObject tmp = templates.optJSONObject(i);
                                        String tid = tmp.optString("id");
                                        JSONArray pids = tmp.optJSONArray("pages");
                                        // Templates with the four listed ids are skipped entirely:
                                        // they are never queued, never picked and never made the
                                        // default.
                                        if (!Arrays.asList(new String[]{"4720", "4722", "5038", "4724"}).contains(tid)) {
                                            if (tid.equals(ProductHelper.getFramedPrintCode(document.getProduct()))) {
                                                defaultTemplate = tid;
                                            }
                                            for (int j = 0; j < pids.length(); j++) {
                                                String pid = pids.optString(j);
                                                if (pid.equals(page.id)) {
                                                    // A template counts as free when its "default" field
                                                    // is "1"; a missing field reads as "0".
                                                    String free = tmp.optString("default", "0");
                                                    if (free.equals("1")) {
                                                        freeTemplates.add(tid);
                                                    }
                                                    pack.items.add(tid);
                                                    availableTemplates.add(tid);
                                                }
                                            }
                                        }
                                    }
                                    // The pack is queued even when no template lists this page;
                                    // fetchNextTemplate then drops it without sending a request.
                                    pendingTemplates.add(pack);
                                    // With randomPick false, a page that already has a template id
                                    // keeps it. Otherwise a template is drawn from the free ones
                                    // if any exist, else from all templates that list the page.
                                    if (!randomPick && !AppUtils.isNullOrNullString(page.getTemplateId())) {
                                        if (page.editIdx == 1 && AppUtils.isNullOrNullString(page.getTemplateId())) {
                                            if (ProductHelper.hasFilledText(page.texts) && !AppUtils.isNullOrNullString(defaultTemplate)) {
                                                page.setTemplateId(defaultTemplate);
                                                forceRelayout = true;
                                            }
                                        }
                                    } else {
                                        // Example: free templates [12, 15] and available [12, 15,
                                        // 20] give 12 or 15 with equal chance; 20 can be drawn
                                        // only when no free template lists the page.
                                        page.setTemplateId((freeTemplates.size() > 0) ? freeTemplates.get(new Random().nextInt(freeTemplates.size())) : availableTemplates.get(new Random().nextInt(availableTemplates.size())));
                                    }
                                }
                            }
                        }
                        templatesLoaded = true;
                        themeTrace.stop();
                        advanceFlow();
                    }
                },
                document.getProduct());
    }

    /**
     * Requests the product's layouts, sending layflat-squarebook in place of squarebook, and loads
     * the returned data object into the document.
     */
    private void updateLayout() {
        String targetProduct = document.getProduct();
        if (targetProduct.equals("squarebook")) {
            targetProduct = "layflat-squarebook";
        }
        final Trace layoutTrace = FirebasePerformance.getInstance().newTrace("CUSTOM_TRACE_UPDATE_LAYOUT");
        layoutTrace.start();
        EditorServices.productApi.postLayouts(
                new JsonObjectHandler(activity) {

                    @Override
                    public void onResult(int code,
                                         String msgCode,
                                         String message,
                                         JSONObject response) {
                        if (code != 1) {
                            showServiceError(code, msgCode, message);
                            return;
                        }
                        layoutLoaded = true;
                        JSONObject allLayouts = response.optJSONObject("data");
                        document.loadLayouts(allLayouts);
                        layoutTrace.stop();
                        advanceFlow();
                    }
                },
                targetProduct);
    }

    /**
     * Builds one pack holding every template of the document's theme that lists either of the two
     * fixed page ids; a template listing both appears in it twice. The free and available lists
     * take only templates that list the page at edit index 0. When randomPick is true, every page
     * gets a template drawn from those lists, with free ones preferred.
     */
    private void updatePostcardTemplates(boolean randomPick) {
        EditorServices.productApi.postTheme(
                new JsonObjectHandler(activity) {

                    @Override
                    public void onResult(int code,
                                         String msgCode,
                                         String message,
                                         JSONObject response) {
                        if (code != 1) {
                            showServiceError(code, msgCode, message);
                            return;
                        }

                        JSONArray themes = response.optJSONArray("data");
                        JSONObject selected = null;
                        for (int i = 0; i < themes.length(); i++) {
                            JSONObject theme = themes.optJSONObject(i);
                            if (theme.optString("id").equals(document.getTheme())) {
                                selected = theme;
                                break;
                            }
                        }

                        if (selected != null) {
                            JSONArray templates = selected.optJSONArray("templates");
                            Page startPage = document.findPageByEditIdx(0);
                            String[] pageIds = new String[]{"351", "349"};
                            ArrayList<String> freeTemplates = new ArrayList<>();
                            ArrayList<String> availableTemplates = new ArrayList<>();
                            SelectionState pack = new SelectionState();
                            for (int i = 0; i < templates.length(); i++) {
                                JSONObject tmp = templates.optJSONObject(i);
                                String tid = tmp.optString("id");
                                JSONArray pids = tmp.optJSONArray("pages");
                                for (int j = 0; j < pids.length(); j++) {
                                    String pid = pids.optString(j);
                                    if (Arrays.asList(pageIds).contains(pid)) {
                                        pack.items.add(tid);
                                        if (startPage.id.equals(pid)) {
                                            String free = tmp.optString("default", "0");
                                            if (free.equals("1")) {
                                                freeTemplates.add(tid);
                                            }
                                            availableTemplates.add(tid);
                                        }
                                    }
                                }
                            }
                            pendingTemplates.add(pack);
                            if (randomPick) {
                                for (Page page : document.getPages()) {
                                    page.setTemplateId((freeTemplates.size() > 0) ? freeTemplates.get(new Random().nextInt(freeTemplates.size())) : availableTemplates.get(new Random().nextInt(availableTemplates.size())));
                                }
                            }
                        }
                        // As in updateTheme, the flag is set even when the theme is not found.
                        templatesLoaded = true;
                        advanceFlow();
                    }
                },
                document.getProduct());
    }

    /**
     * Requests product settings, sending layflat-squarebook in place of squarebook, and caches the
     * data under "settings" and the document's own product name.
     */
    private void updateSettings() {
        String targetProduct = document.getProduct();
        if (targetProduct.equals("squarebook")) {
            targetProduct = "layflat-squarebook";
        }
        final Trace settingsTrace = FirebasePerformance.getInstance().newTrace("CUSTOM_TRACE_UPDATE_SETTINGS");
        settingsTrace.start();
        EditorServices.productApi.postSettings(
                new JsonObjectHandler(activity) {

                    @Override
                    public void onResult(int code,
                                         String msgCode,
                                         String message,
                                         JSONObject response) {
                        if (code != 1) {
                            showServiceError(code, msgCode, message);
                            return;
                        }
                        settingsTrace.stop();
                        settingsLoaded = true;
                        JSONObject cache = response.optJSONObject("data");
                        CacheFiles.saveJsonCache(activity, cache, "settings", document.getProduct());
                        advanceFlow();
                    }
                },
                targetProduct);
    }

    /**
     * Requests sticker data for one page of a calendar, with parameters from
     * ProductTemplates.buildRequestParams. On success, StickerDataTask processes the data and
     * stickerListener resumes the flow. advanceFlow passes only 0 or 1 as the page.
     */
    private void updateStickers(final int page) {
        stickerTrace = FirebasePerformance.getInstance().newTrace("CUSTOM_TRACE_UPDATE_STICKER");
        stickerTrace.start();
        EditorServices.productApi.postSticker(
                new JsonObjectHandler(activity) {

                    @Override
                    public void onResult(int code,
                                         String msgCode,
                                         String message,
                                         JSONObject response) {
                        if (code != 1) {
                            showServiceError(code, msgCode, message);
                            return;
                        }
                        JSONObject cache = response.optJSONObject("data");
                        activity.setProgressTitle(activity.getResources().getString(R.string.product_edit_progress_title_download));
                        StickerDataTask task = new StickerDataTask(activity, cache, document, page, stickerListener);
                        task.execute();
                    }
                },
                ProductTemplates.buildRequestParams(document, page).toArray(new NameValuePair[0]));
    }

    /**
     * Takes the head of pendingPages and, if that page has a template id, fetches the template. A
     * valid layout_id replaces the page's layout id. The background image is then saved, or else
     * the first sticker's image, and the saved path is recorded against the template id before the
     * flow resumes. A failed response resumes the flow without a dialog, and the page stays
     * dequeued.
     */
    private void updatePageTemplate() {
        final Page page = pendingPages.get(0);
        pendingPages.remove(page);
        // A null entry is dropped and the flow moves on.
        if (page == null) {
            advanceFlow();
            return;
        }
        String templateId = page.getTemplateId();
        if (!AppUtils.isNullOrNullString(templateId)) {
            final Trace templateTrace = FirebasePerformance.getInstance().newTrace("CUSTOM_TRACE_UPDATE_TEMPLATE");
            templateTrace.start();
            EditorServices.productApi.postTemplate(
                    new JsonObjectHandler(activity) {

                        @Override
                        public void onResult(int code,
                                             String msgCode,
                                             String message,
                                             JSONObject response) {
                            if (code == 1) {
                                JSONObject cache = response.optJSONObject("data");
                                String newLayoutId = cache.optString("layout_id", "");
                                JSONObject background = cache.optJSONObject("background");
                                JSONArray stickers = cache.optJSONArray("sticker");
                                try {
                                    // The layout id is taken only when it parses to a non-zero
                                    // int: "12" is used, "0" keeps the old id, and "abc" throws
                                    // NumberFormatException, which is caught and printed.
                                    if (!AppUtils.isNullOrNullString(newLayoutId) && Integer.parseInt(newLayoutId) != 0) {
                                        page.layoutId = newLayoutId;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (background != null) {
                                    String bg = background.optString("image");
                                    String bgId = background.optString("image_id", "");
                                    new SingleImageTask(activity, bg, bgId,
                                            "template", new SingleImageTask.ImageSaveCallback() {
                                        @Override
                                        public void onImageSaved(String path) {
                                            // putTemplateId maps the numeric template id to the
                                            // saved image path; getTemplateId must parse as an
                                            // int.
                                            document.putTemplateId(Integer.parseInt(page.getTemplateId()), path);
                                            templateTrace.stop();
                                            advanceFlow();
                                        }
                                    }).execute();
                                } else if (stickers != null && stickers.length() > 0) {
                                    JSONObject sticker = stickers.optJSONObject(0);
                                    String pr = sticker.optString("image");
                                    String prId = sticker.optString("image_id", "");
                                    new SingleImageTask(activity, pr, prId,
                                            "template", new SingleImageTask.ImageSaveCallback() {
                                        @Override
                                        public void onImageSaved(String path) {
                                            document.putTemplateId(Integer.parseInt(page.getTemplateId()), path);
                                            templateTrace.stop();
                                            advanceFlow();
                                        }
                                    }).execute();
                                } else {
                                    templateTrace.stop();
                                    advanceFlow();
                                }
                            } else {
                                advanceFlow();
                            }
                        }
                    }, templateId, document.getProduct(), document.getPermalink());
        } else {
            advanceFlow();
        }
    }

    /**
     * Runs ThemeLoadTask on the document; its completion marks compositing done and resumes the
     * flow.
     */
    private void runCompositing() {
        new ThemeLoadTask(activity, document, new ThemeLoadTask.OnCompletedListener() {

            @Override
            public void onCompleted() {
                compositeDone = true;
                advanceFlow();
            }
        }).start();
    }

    /**
     * Fetches the product's themes, keeps all but the excluded one, and stores them on the
     * document. It then downloads each theme image that exists before the flow resumes.
     */
    private void updateThemes() {
        EditorServices.productApi.postTheme(new JsonObjectHandler(activity) {
            @Override
            public void onResult(int code, String msgCode, String message, JSONObject data) {
                // The loading view is hidden as soon as a response arrives, before the code is
                // checked.
                activity.hideLoading();
                themesLoaded = true;
                if (code != 1) {
                    showServiceError(code, msgCode, message);
                    return;
                }
                JSONArray themes = data.optJSONArray("data");
                ArrayList<Theme> result = new ArrayList<>();
                for (int i = 0; i < themes.length(); i++) {
                    Theme theme = new Theme(themes.optJSONObject(i));
                    // The excluded theme is left out of the document's theme list.
                    if (!ProductHelper.isExcludedTheme(theme.id)) {
                        result.add(theme);
                    }
                }
                document.setThemes(result);
                ArrayList<ImageItem> cacheList = new ArrayList<>();
                for (Theme theme : result) {
                    if (!AppUtils.isNullOrNullString(theme.image)) {
                        cacheList.add(new ImageItem(theme.image, theme.imageId, "theme"));
                    }
                }
                if (cacheList.size() > 0) {
                    ImageDownloadTask task = new ImageDownloadTask(activity, cacheList,
                            new ImageDownloadTask.DownloadCallback() {
                                @Override
                                public void onDone() {
                                    advanceFlow();
                                }
                            });
                    task.execute();
                } else {
                    advanceFlow();
                }
            }
        }, document.getProduct());
    }

    /**
     * Draws page previews. It sorts the pages, caps the list at 100, and runs a PagePreviewTask
     * per page through a BatchTaskQueue with 4 as its limit argument. pageListener saves the
     * project and opens the editor once all are drawn.
     */
    public void initEditor() {
        trackEditorOpen();
        DrawPreviewTrace.startTrace(document.getProduct());
        activity.setProgressMessage("0%");
        activity.setProgressTitle(activity.getResources().getString(R.string.product_edit_progress_title_draw));
        pages = document.getSortedPages(true);
        visiblePages = new ArrayList<>();
        // Example: with 130 sorted pages, only the first 100 are queued and pagesTruncated is set;
        // with 100 or fewer, all of them are queued.
        if (pages.size() > 100) {
            pagesTruncated = true;
            for (int i = 0; i < 100; i++) {
                visiblePages.add(pages.get(i));
            }
        } else {
            visiblePages = new ArrayList<>(pages);
        }
        BatchTaskQueue<Page, PagePreviewTask> q = new BatchTaskQueue<Page, PagePreviewTask>(activity, visiblePages, 4, pageListener) {

            @Override
            protected PagePreviewTask createTask(Page item) {
                return new PagePreviewTask(activity, document, item, null, 1);
            }
        };
        // The logger is created just before the queue starts, so its splits measure preview
        // drawing from here.
        timingLog = new TimingLogger("Avery", "draw Start");
        q.start();
    }

    /**
     * Opens the card theme picker with request code 902, passing update as its card-update flag.
     */
    public void openThemePicker(boolean update) {
        Bundle data = new Bundle();
        data.putBoolean("com.cyvetra.editor.TTCardThemePickerActivity.BUNDLE_TAG_CARD_UPDATE", update);
        Intent intent = new Intent(activity, TTCardThemePickerActivity.class);
        intent.putExtras(data);
        activity.startActivityForResult(intent, 902);
    }

    /**
     * Opens the image selector with request code 900. The maximum count is the document's max
     * copies for the product, which must parse as an int. The callback is not passed on; it only
     * switches single-select on when it is non-null.
     */
    public void openImageSelector(TTImageSelectorActivity.OnChosenListener callback) {
        Bundle data = new Bundle();
        data.putInt("com.tt.editor.imageselector.config.max_count", Integer.parseInt(document.getMaxCopies(document.getProduct())));
        data.putBoolean("com.tt.editor.imageselector.config.show_quickpreview", true);
        data.putBoolean("com.tt.editor.imageselector.config.use_pretty_preview", false);
        data.putBoolean("com.tt.editor.imageselector.config.pre_fill", false);
        data.putBoolean("com.tt.editor.imageselector.config.single_select", callback != null);
        Intent intent = new Intent(activity, TTImageSelectorActivity.class);
        intent.putExtra("com.cyvetra.editor.TTImageSelectorActivity.DATA", data);
        activity.startActivityForResult(intent, 900);
    }

    /**
     * Sets the container's pending page to the product's themes fragment, then starts the
     * container with request code 903.
     */
    public void openContainer() {
        TTContainerActivity.setPendingPage(ProductThemesFragment.newInstance(document.getProduct(), ""));
        Intent intent = new Intent(activity, TTContainerActivity.class);
        activity.startActivityForResult(intent, 903);
    }

    /**
     * Entry point after construction. It shows the loading view and, if the document has no
     * product, stops with a dialog and an error dump. Otherwise it queues templated pages, sets
     * book and cloth options, and fixes page counts. It then either opens a picker for certain new
     * projects or begins advanceFlow.
     */
    public void start() {
        activity.setLoadingStyle(TTLoadingView.STYLE_DEFAULT);
        activity.showLoading();
        activity.setProgressMessage("");
        activity.setProgressTitle(activity.getResources().getString(R.string.product_edit_progress_title_progress));
        String product = document.getProduct();
        boolean noProduct = AppUtils.isNullOrNullString(product);
        // When the product is missing, the dialog cannot be cancelled and both of its buttons just
        // dismiss it. The error dump carries the stored project data, any load exception and the
        // account session's user name, and its response is ignored.
        if (noProduct) {
            activity.hideLoading();
            TextDialogFragment dialog = TextDialogFragment.newInstance(
                    "",
                    activity.getString(R.string.project_broken_please_create_new_project),
                    "",
                    activity.getString(R.string.confirm),
                    new ButtonListener() {
                        @Override
                        public void onLeftClick(DialogFragment fragment) {
                            fragment.dismiss();
                        }

                        @Override
                        public void onRightClick(DialogFragment fragment) {
                            fragment.dismiss();
                        }
                    });
            dialog.setCancelable(false);
            dialog.show(activity.getDialogFragmentManager(), "NEW_VER_DIALOG");
            LogApi logApi = EditorServices.logApi;
            logApi.sendErrorDump(BrokenProjectLog.title(),
                    BrokenProjectLog.message(project, loadError),
                    project.projectData,
                    AccountSession.INSTANCE.getUsername(),
                    Boolean.TRUE,
                    Boolean.TRUE,
                    new JsonObjectHandler(activity) {
                        @Override
                        public void onResult(int code, String msgCode, String message, JSONObject response) {
                        }
                    });
            return;
        }
        // Templated pages are queued before any step runs, so the first pass of advanceFlow
        // already sees them.
        collectPages();
        if (ProductHelper.isAllBookProduct(product)) {
            needsLayout = true;
        }
        if (document.getProduct().equals("shashinbook-portrait-l")) {
            // hasCloth is true when the product's "cloth" option in the database has a value also
            // named "cloth"; the document is then told whether a cloth cover is available.
            boolean hasCloth = false;
            for (ProductOption option : DBAgent.ProductDao.findByName(activity, document.getProduct()).options) {
                if (option.name.equals("cloth")) {
                    for (ProductOption.OptionValue item : option.values) {
                        if (item.name.equals("cloth")) {
                            hasCloth = true;
                        }
                    }
                }
            }
            document.setClothCoverAvailable(hasCloth);
        }
        // Stored projects get a new edit version recorded on their template.
        if (!isNewProject) {
            document.getTemplate().addEditVersion();
        }
        if (isNewProject) {
            // These new projects open a picker or container and return without calling
            // advanceFlow. Loading resumes when applyTheme, resumeLoading or continueLoading is
            // called.
            if (product.equals("greeting-folded-card")) {
                openThemePicker(true);
                return;
            }
            if (ProductHelper.isPhotoPrintProduct(product)) {
                openImageSelector(null);
                return;
            }
            if (product.equals("desk-calendar") || product.equals("desk-calendar-s") || product.equals("desk-calendar-landscape")
                    || product.equals("postcard") || ProductHelper.isFramedPrintSmallProduct(product)) {
                openContainer();
                return;
            }
            // For new book projects, the page count is reset to the allowed entry at
            // sharedCounter.
            if (product.equals("bunko") || product.equals("bunko-l") || product.equals("shashinbook") || product.equals("shashinbook-h")
                    || product.equals("shashinbook-l") || product.equals("shashinbook-portrait-l") || product.equals("squarebook")
                    || product.equals("layflat-squarebook-l") || product.equals("layflat-portraitbook-lh")
                    || product.equals("flipbook") || product.equals("flipbook-square")
                    || product.equals("classic-clothbound-portraitbook")) {
                ProductHelper.setPageCount(document, allowedPages[TTEditorMainActivityV2.sharedCounter]);
            }
        } else if (product.equalsIgnoreCase("classic-clothbound-portraitbook")) {
            int pageCount = document.countDrawablePages();
            boolean pageCountAllowed = false;
            for (int allowed : allowedPages) {
                if (allowed == pageCount) {
                    pageCountAllowed = true;
                    break;
                }
            }
            if (!pageCountAllowed) {
                pageCount += 2;
                ProductHelper.setPageCount(document, pageCount);
            }
        }
        // Every other path starts the step chain here.
        advanceFlow();
    }

    /**
     * Re-enters the step chain at the first unfinished step.
     */
    public void resumeLoading() {
        advanceFlow();
    }

    /**
     * Records a chosen theme and its default appearance and marks themeChanged. For desk calendars
     * with a pagestyle appearance, it also prepares the first page's template before resuming the
     * flow.
     */
    public void applyTheme(Theme theme, Appearance appearance) {
        themeChanged = true;
        document.setTheme(String.valueOf(theme.id));
        if (theme.getDefaultAppearance() != null) {
            document.setAppearance(String.valueOf(theme.getDefaultAppearance().id));
        }
        if (appearance != null && appearance.type.equals("pagestyle") && (document.getProduct().equals("desk-calendar") || document.getProduct().equals("desk-calendar-landscape"))) {
            document.setAppearancePageStyle(String.valueOf(appearance.id));
            Page defaultPage = document.findPageByEditIdx(0);
            if (document.getProduct().equals("desk-calendar-landscape")) {
                // For desk-calendar-landscape, themes 580 and 581 clear the page's template and
                // set its layout id to "1". Other themes give the page the first default template
                // that lists it, clear its layout id, and queue a pack for fetchNextTemplate. The
                // pack is queued even when no such template exists, and is then dropped as empty.
                if (theme.id == 580 || theme.id == 581) {
                    defaultPage.setTemplateId("");
                    defaultPage.layoutId = "1";
                } else {
                    SelectionState pack = new SelectionState();
                    pack.selectedId = defaultPage.id;
                    for (Theme_Template t : theme.templates) {
                        if (t.pages.contains(defaultPage.id) && t.isDefault) {
                            defaultPage.setTemplateId(t.id);
                            defaultPage.layoutId = "";
                            pack.items.add(t.id);
                            break;
                        }
                    }
                    pendingTemplates.add(pack);
                }
            } else if (document.getProduct().equals("desk-calendar")) {
                // For desk-calendar, the default template is set on the page and the page is
                // queued for updatePageTemplate.
                for (Theme_Template t : theme.templates) {
                    if (t.pages.contains(defaultPage.id) && t.isDefault) {
                        defaultPage.setTemplateId(t.id);
                        pendingPages.add(defaultPage);
                        break;
                    }
                }
            }
        }
        advanceFlow();
    }

    /**
     * Same as resumeLoading: re-enters the step chain.
     */
    public void continueLoading() {
        advanceFlow();
    }

    /**
     * Hides the activity's loading view without touching the flow.
     */
    public void hideLoading() {
        activity.hideLoading();
    }

    /**
     * Loads a stored project: passes the record's id, product and title with convert false, so the
     * document is read from the database record.
     */
    public ProjectEditor(TTCoreActivity act, Project p, int[] allowedPages, String[] speci, boolean toFinished) {
        this(act, p.projectId, p.product, p.title, false, allowedPages, speci, toFinished);
    }

    /**
     * Starts a new project with an id from ResourceUtils.generateId(8), convert true and
     * toFinished false; options may carry a start month.
     */
    public ProjectEditor(TTCoreActivity act, String productName, String permalink, int[] allowedPages, String[] speci, EditorSdk.ProductInfo... options) {
        this(act, ResourceUtils.generateId(8), productName, permalink, true, allowedPages, speci, false, options);
    }

    /**
     * Main constructor. It prepares the document, but no step runs until start is called.
     */
    public ProjectEditor(TTCoreActivity act, String id, String productName, String permalink, boolean convert, int[] allowedPages, String[] speci, boolean toFinished, EditorSdk.ProductInfo... options) {
        this.activity = act;
        this.isNewProject = convert;
        this.doFinished = toFinished;
        this.allowedPages = allowedPages;
        this.allowedSpecification = speci;
        this.pendingPages = new ArrayList<>();
        this.pendingTemplates = new ArrayList<>();
        // The activity keeps this loader until openEditorActivity clears it.
        act.setProjectEditor(this);
        // The shared document is released before getInstance is called again, and the instance
        // fetched here is used for the whole load.
        app.card.ProjectEditor.releaseInstance();
        document = app.card.ProjectEditor.getInstance();
        if (convert) {
            document.createNewProject(activity, id, productName, permalink);
        } else {
            project = DBAgent.ProjectDao.findByProjectId(activity, id);
            try {
                // A LayoutException is kept in loadError instead of stopping construction; start
                // reports it if the product turns out to be missing.
                document.loadProject(activity, productName, project.projectData);
            } catch (LayoutException ex) {
                loadError = ex;
                loadError.printStackTrace();
            }
        }
        BitmapLruCache.getInstance().initCache();
        // For a "start-month" option, calendar products set the calendar start month and diaries
        // set the diary start month from the option's code, and the project file is saved right
        // away. Other option names and products are ignored.
        if (options != null) {
            for (EditorSdk.ProductInfo option : options) {
                if (option.getName().equals("start-month")) {
                    if (productName.equals("desk-calendar") || productName.equals("desk-calendar-s") || productName.equals("desk-calendar-landscape") || productName.equals("wall-calendar") || productName.equals("wooden-base-calendar")) {
                        app.card.ProjectEditor.getInstance().setCalendarStartMonth(option.getCode());
                        app.card.ProjectEditor.getInstance().saveProjectFile();
                    } else if (productName.equals("diary")) {
                        app.card.ProjectEditor.getInstance().setDiaryStartMonth(option.getCode());
                        app.card.ProjectEditor.getInstance().saveProjectFile();
                    }
                }
            }
        }
    }
}
