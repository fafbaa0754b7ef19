/*
 * When the page's template layout has stickers, their images are downloaded first; a worker thread
 * then renders the page. The key under which the bitmap was stored becomes a string override for
 * the page. The worker posts the outcome to a Handler made in the constructor, which calls
 * succeed() or notifyListener(0), so listeners run on that handler's thread. The page's
 * isPreviewDrawing flag is cleared on both outcomes.
 */
package app.editor.check;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import app.task.Task2;
import app.theme.task.ImageDownloadTask;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.cyvetra.editor.EditorSdk;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;
import app.editor.page.PhotoPageUtils;
import app.sticker.EditData;
import app.sticker.ImageItem;
import app.sticker.Page2;
import app.editor.helper.ProductHelper;
import app.card.ProjectEditor;
import app.util2.AppUtils;
import app.util2.BitmapLruCache;

import java.util.ArrayList;

/**
 * Renders a preview bitmap for one page after downloading the template's sticker images. Mode 1
 * saves the preview through the project saver and recycles the bitmap after the callback. Other modes
 * keep it in the LRU cache.
 */
public class PagePreviewTask extends Task2<Page> {
    private Context context;
    private ProjectEditor editor;
    private Page page;
    private PreviewCallback callback;
    private PreviewHandler handler;
    /**
     * Set by the worker after rendering. It stays null if rendering throws, and then the callback
     * receives null.
     */
    private Bitmap bitmap;
    /**
     * Besides choosing the save-or-cache path, the mode is part of the cache key and the override
     * key, and it is passed to the renderer.
     */
    private int mode;

    public interface PreviewCallback {
        void onPreviewReady(Page page, Bitmap bitmap);
    }

    public PagePreviewTask(Context context, ProjectEditor editor, Page page, PreviewCallback callback, int mode) {
        super(page);
        this.context = context;
        this.editor = editor;
        this.page = page;
        this.callback = callback;
        this.mode = mode;
        // A Handler built with no Looper argument binds to the constructing thread's Looper. The
        // task must therefore be created on a thread that has one, and results arrive on that
        // thread.
        this.handler = new PreviewHandler(this);
    }

    @Override
    public void execute() {
        // Sticker images are downloaded only when the page has a non-empty template id whose
        // layout is loaded, and Integer.parseInt needs that id to be numeric. Every other path
        // renders straight away.
        if (!AppUtils.isNullOrNullString(page.getTemplateId())) {
            Page2 layout = editor.getLayoutsMap().get(Integer.parseInt(page.getTemplateId()));
            if (layout != null) {
                ArrayList<ImageItem> imageItems = new ArrayList<>();
                if (layout.getStickers().size() > 0) {
                    for (Page2.Sticker sticker : layout.getStickers()) {
                        imageItems.add(new ImageItem(sticker.getImage(), sticker.getImageId(), "sticker"));
                    }
                    if (imageItems.size() > 0) {
                        // generatePreview runs from onDone rather than directly, so drawing starts
                        // only after the downloader reports completion.
                        new ImageDownloadTask(this.context, imageItems, new ImageDownloadTask.DownloadCallback() {
                            @Override
                            public void onDone() {
                                PagePreviewTask.this.generatePreview();
                            }
                        }).execute(new Void[0]);
                        return;
                    } else {
                        generatePreview();
                        return;
                    }
                }
                generatePreview();
                return;
            }
            generatePreview();
            return;
        }
        generatePreview();
    }

    @Override
    public void notifyListener(int value) {
        try {
            // The callback sees the bitmap before any recycling. In mode 1 it must finish using
            // the bitmap during the call.
            if (this.callback != null) {
                this.callback.onPreviewReady(this.page, this.bitmap);
            }
            if (this.bitmap == null) {
                super.notifyListener(value);
                return;
            }
            if (this.mode == 1) {
                this.bitmap.recycle();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached whether or not the callback threw, because the exception is caught above. The
        // base listener is therefore told once per call, here or in the null-bitmap branch.
        super.notifyListener(value);
    }

    public void generatePreview() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EditData editData = null;
                // Mode 1 first rebuilds the page's face group. An existing group is reused, or a
                // new one is made with the page's name. Its entries are replaced by validated
                // copies of each photo frame that has no link and is marked preSelect, and the
                // group is registered with the editor before rendering.
                if (PagePreviewTask.this.mode == 1) {
                    editData = PagePreviewTask.this.editor.getFaceGroup(PagePreviewTask.this.page.editIdx);
                    if (editData == null) {
                        editData = new EditData(PagePreviewTask.this.page.editIdx, PhotoPageUtils.getPageName(PagePreviewTask.this.context, PagePreviewTask.this.editor, PagePreviewTask.this.page.editIdx));
                    }
                    editData.items.clear();
                    for (PhotoFrame photoFrame : PagePreviewTask.this.page.photos) {
                        if (AppUtils.isNullOrNullString(photoFrame.link) && photoFrame.preSelect) {
                            editData.addEntry(ProductHelper.validatePhotoFrame(PagePreviewTask.this.context, PagePreviewTask.this.editor, PagePreviewTask.this.page, photoFrame));
                        }
                    }
                    PagePreviewTask.this.editor.addFaceGroup(editData);
                }
                try {
                    // The trace times only the render call and counts one draw under a metric
                    // named after the product.
                    Trace documentTrace = FirebasePerformance.getInstance().newTrace("CUSTOM_TRACE_DRAW_PREVIEW");
                    documentTrace.incrementMetric(PagePreviewTask.this.editor.getProduct(), 1);
                    documentTrace.start();
                    Bitmap bmp = ProductHelper.renderPageBitmap(PagePreviewTask.this.context, PagePreviewTask.this.editor, PagePreviewTask.this.page, PagePreviewTask.this.mode);
                    documentTrace.stop();

                    PagePreviewTask.this.bitmap = bmp;

                    String cacheKey;
                    // Mode 1 drops the previously cached entry and its stored override. The key is
                    // then replaced by the value saveBitmap returns.
                    if (PagePreviewTask.this.mode == 1) {
                        // For editIdx 3 and mode 1 the key is the md5 of "3" followed by "3" and
                        // then "1".
                        cacheKey = PhotoPageUtils.md5(String.valueOf(PagePreviewTask.this.page.editIdx)) + PagePreviewTask.this.page.editIdx + PagePreviewTask.this.mode;
                        BitmapLruCache.getInstance().remove(cacheKey);
                        PagePreviewTask.this.editor.removeStringOverride(String.valueOf(PagePreviewTask.this.page.editIdx), "2");
                        cacheKey = EditorSdk.getInstance().getProjectSaver().saveBitmap(PagePreviewTask.this.editor.getPid(), PagePreviewTask.this.page.editIdx, String.valueOf(PagePreviewTask.this.mode), bmp);
                    } else {
                        cacheKey = PhotoPageUtils.md5(String.valueOf(PagePreviewTask.this.page.editIdx)) + PagePreviewTask.this.page.editIdx + PagePreviewTask.this.mode;
                        BitmapLruCache.getInstance().put(cacheKey, bmp);
                    }

                    // Reached only if rendering succeeded. On an exception the catch below clears
                    // the drawing flag and reports failure.
                    PagePreviewTask.this.page.isPreviewDrawing = false;
                    PagePreviewTask.this.editor.putStringOverride(String.valueOf(PagePreviewTask.this.page.editIdx), String.valueOf(PagePreviewTask.this.mode), cacheKey);
                    // Message 1 makes the handler call succeed(); any other value calls
                    // notifyListener(0).
                    PagePreviewTask.this.handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    PagePreviewTask.this.page.isPreviewDrawing = false;
                    PagePreviewTask.this.handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Being static, it holds no implicit reference to an outer instance and reaches the task only
     * through its own field.
     */
    private final static class PreviewHandler extends Handler {
        private Task2 task;

        private PreviewHandler(Task2 task) {
            this.task = task;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                this.task.succeed();
            } else {
                this.task.notifyListener(0);
            }
        }
    }
}
