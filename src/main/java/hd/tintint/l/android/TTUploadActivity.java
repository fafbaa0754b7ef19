/*
 * Uploads the cart's projects and then places the order: it asks the server which cart projects
 * are unfinished, checks every photo frame on disk or over HTTP, uploads each project's photos
 * through a batch queue, finishes the project and sends encrypted page previews in chunks of at
 * most 10 MiB. Then it clears the server cart, re-adds each local cart item, applies any coupon
 * and checks out. Each step starts the next from its success callback, with projectIndex and
 * cartIndex marking the position and finished stopping the chain. Failures go through showError,
 * whose step code 0 to 6 picks the title and the retried step.
 */
package hd.tintint.l.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.bookshelf.UploadFragment;
import app.bookshelf.UploadPageFragment;
import app.cart.ReportBuilder;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;
import app.editor.helper.CacheFiles;
import app.editor.helper.ProductHelper;
import app.http.ProgressListener;
import app.model.FrameSlot;
import app.model.ProjectPhotosResult;
import app.net.CountedResultHandler;
import app.net.JsonObjectHandler;
import app.ixritra.fix.BookTemplateFixer;
import app.services.EditorServices;
import app.shared.AnalyticsTracker;
import app.card.ProjectEditor;
import app.task.BatchTaskQueue;
import app.task.QueueListener;
import app.tasks.PhotoUploadTask;
import app.toast.ToastFactory;
import app.util.ResourceUtils;
import app.util2.AppUtils;
import app.util2.BitmapUtils;
import app.editor.page.DeviceUtils;
import app.util3.PhotoEncoderFactory;
import app.util3.ProjectXmlParser;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.cyvetra.android.design.progress.TTProgressLoading;
import com.cyvetra.android.webservices.controller.TTCartController;
import com.cyvetra.editor.TTCoreActivity;
import com.cyvetra.editor.templates.item.FaceImpl;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;

import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Address;
import hd.tintint.l.android.modal.Cart;
import hd.tintint.l.android.modal.CheckOut;
import hd.tintint.l.android.modal.Project;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Started with a CheckOut parcel under checkOutExtraKey; it ends with RESULT_OK and an order id
 * after checkout, or with RESULT_CANCELED when the user leaves through exitUpload.
 */
public class TTUploadActivity extends TTCoreActivity {
    /**
     * Intent extra key under which the caller passes the CheckOut parcel that initEvents reads.
     */
    public static String checkOutExtraKey = "hd.tintint.l.android.TTUploadActivity.CHECK_OUT";
    /**
     * Number of failed sends of one preview chunk after which retryPreviewUpload gives up on the
     * project and moves to the next; with 2, a chunk is resent once.
     */
    public static int maxRetryCount = 2;
    private FragmentActivity activity;
    private Context applicationContext;
    private CheckOut checkOut;
    private TTProgressLoading loadingDialog;
    private ProjectEditor ixriTraManager;
    private TextDialogFragment dialogFragment;
    private ProjectPhotosResult projectStatus;
    private ReportBuilder errorReporter;
    private Project project;
    private BatchTaskQueue<FrameSlot, PhotoUploadTask> uploadQueue;
    private Toolbar toolbar;

    private TextView titleText;
    private ProgressBar progressBar;
    private ImageButton toggleButton;
    protected View toolbarView;
    /**
     * Status passed to showError and logUploadError when the failure is a local exception rather
     * than a server reply; logUploadError tags such entries as an app exception.
     */
    private final int exceptionErrorCode = 99;
    protected final int sdkVersion = Build.VERSION.SDK_INT;
    private ArrayList<Project> projects;
    /**
     * All frame slots of all selected projects in one flat list, so the progress bar counts across
     * projects; getUploadItems returns this list.
     */
    ArrayList<FrameSlot> frames;
    /**
     * Slots whose photo is absent locally or not reachable by URL, filled by FileCheckTask.
     */
    ArrayList<FrameSlot> missingFileFrames;
    /**
     * Slots that passed the file check but failed isFrameOutOfBounds.
     */
    ArrayList<FrameSlot> oversizeFrames;
    /**
     * Failed slots of the current project, rebuilt by collectInvalidFrames and re-queued when the
     * user retries a step-1 error.
     */
    ArrayList<FrameSlot> invalidFrames;
    /**
     * Server photo status per project permalink, replaced by loadCartProjects and searched by
     * findProjectStatus.
     */
    ArrayList<ProjectPhotosResult> projectStatuses = new ArrayList<>();
    ArrayList<PhotoFrame> photoFrames;

    private Trace uploadTrace;
    private Trace previewTrace;

    private boolean uploadEnabled = true;

    /**
     * Run on a new thread by exitUpload, so EditorServices.flush happens off the UI thread while
     * the activity closes.
     */
    private Runnable cleanupTask = new Runnable() {

        @Override
        public void run() {
            EditorServices.flush();
        }
    };
    /**
     * Set when uploadNextProject is called before a fragment is attached; resumeUpload re-enters
     * that method.
     */
    public Boolean pendingUploadStart = false;
    /**
     * True when the file check found problems or the user cancelled from an error dialog; back
     * then exits at once without the confirm dialog, and initProgress shows the interrupted title.
     */
    private boolean interrupted = false;
    /**
     * Set only by exitUpload; uploadNextProject, uploadNextCartItem and checkout all return early
     * once it is true, so late callbacks cannot restart the chain.
     */
    private boolean finished = false;
    private int skippedCount = 0;
    private int projectIndex = 0;
    private int pendingCount = 0;
    private int failedCount = 0;
    /**
     * Position in checkOut.carts of the item being added to the server cart; addCartCallback
     * advances it and resetCartIndex rewinds it after the cart is cleared.
     */
    private int cartIndex = 0;
    /**
     * Consecutive failed sends of the current preview chunk, shared across chunks and reset to
     * zero on success or when the project is skipped.
     */
    private int retryCount = 0;
    /**
     * Running count of Retry taps across all steps, sent with each retry analytics event.
     */
    private int totalRetries = 0;
    /**
     * Maps a cart key to the order line id the server returned when that item was added.
     */
    private HashMap<String, String> orderLineIds;

    /**
     * Receives the batch queue's events for the current project's slots; onEmpty is the hand-off
     * from photo upload to finishing the project.
     */
    QueueListener<FrameSlot> uploadListener = new QueueListener<FrameSlot>() {
        @Override
        public void onEmpty() {
            // Stops the photo-upload trace, reports any failed slots, and finishes the project
            // only when hasMissingPhotos returns true, that is when every photo frame in the
            // editor has an id, apart from those on zero-copy postcard faces.
            uploadTrace.stop();
            collectInvalidFrames(project);
            if (!hasMissingPhotos()) {
                return;
            }

            // The editor's project XML goes through BookTemplateFixer before finishing, and the
            // same text feeds buildThemeParams, so the theme values are read from what is sent.
            String projectData = BookTemplateFixer.fixProject(ixriTraManager);
            EditorServices.projectApi.finish(project.permalink, projectData, photoCallback, buildThemeParams(project, projectData));
        }

        @Override
        public void onProgress(int current, int total) {
        }

        @Override
        public void onItemFinished(FrameSlot frame) {
            // frames is the flat list across projects, so the refreshed index is the slot's
            // overall position.
            updateProgressSelection(frames.indexOf(frame));
            // Counting starts at 1, so the bar runs one ahead of the slots at status 2: with 3 of
            // 10 slots at status 2 the title reads 4/10.
            int index = 1;
            Iterator<FrameSlot> it = frames.iterator();
            while (it.hasNext()) {
                if (it.next().uploadStatus == 2) {
                    index += 1;
                }
            }
            progressBar.setProgress(index);
            titleText.setText(getString(R.string.action_upload) + " " + progressBar.getProgress() + "/" + progressBar.getMax());
        }

        @Override
        public void onItemStarted(FrameSlot frame) {
            // Status 1 marks a slot as in progress, the same value initProgress gives the first
            // slot before any upload starts.
            frame.setUploadStatus(1);
            updateProgressSelection(frames.indexOf(frame));
        }
    };

    ProgressListener progressListener = new ProgressListener() {
    };

    EditorServices.ActivityAction photoCallback;

    EditorServices.ActivityAction previewCallback;

    CountedResultHandler clearCartCallback;

    JsonObjectHandler addCartCallback;

    EditorServices.ActivityAction checkoutCallback;

    {
        // Callbacks are built in an instance initializer so they can use the activity's fields; in
        // each, status 1 means success and any other status opens showError with the code of the
        // step that failed.
        photoCallback = new EditorServices.ActivityAction(activity) {

            @Override
            public void perform(int status, String method, String message) {
                if (status != 1) {
                    showError(status, message, 2);
                    return;
                }
                // On success the local project row is switched to the uploaded state with the
                // server permalink and a fresh update time before the preview upload starts.
                ContentValues values = new ContentValues();
                values.put("permalink", project.permalink);
                values.put("state", "uploaded");
                values.put("update_time", ResourceUtils.formatNow("Y-M-D H:m:S"));
                DBAgent.ProjectDao.updateProject(applicationContext, project.projectId, values);
                app.cart.AnalyticsTracker.getInstance().logProjectEvent(applicationContext, "project_upload", project);
                // Next step of the chain is the preview upload, whose final callback is
                // previewCallback.
                uploadPreview(project);
            }
        };

        previewCallback = new EditorServices.ActivityAction(activity) {

            @Override
            public void perform(int status, String method, String message) {
                if (status != 1) {
                    showError(status, message, 3);
                    return;
                }
                // Only a fully sent preview advances projectIndex; uploadNextProject then picks
                // the next project or moves on to the cart phase.
                projectIndex++;
                uploadNextProject();
            }
        };

        clearCartCallback = new CountedResultHandler(activity) {

            @Override
            public void onResult(int status, String method, String message, int count, int a, int b) {
                if (status != 1) {
                    showError(status, message, 4);
                    return;
                }
                // The server cart is empty now, so re-adding starts from the first local cart
                // item.
                resetCartIndex();
                uploadNextCartItem();
            }
        };

        addCartCallback = new JsonObjectHandler(activity) {

            @Override
            public void onResult(int status, String method, String message, JSONObject response) {
                if (status != 1) {
                    showError(status, message, 5);
                    return;
                }
                // The order line id is stored under the current item's cart key only when it
                // passes the AppUtils null check and the key is not yet present, so a duplicate
                // key keeps its earlier id.
                JSONObject data = response.optJSONObject("data");
                String cartKey = checkOut.carts.get(cartIndex).getCartKey();
                String orderLineId = data.optString("order_line_id", "");
                if (!AppUtils.isNullOrNullString(orderLineId) && !orderLineIds.containsKey(cartKey)) {
                    orderLineIds.put(cartKey, orderLineId);
                }
                // cartIndex advances only after a successful add, so a Retry of step 5 resends the
                // same item.
                cartIndex++;
                uploadNextCartItem();
            }
        };

        // Receives the coupon reply; a coupon failure uses step code 5, so Retry calls
        // uploadNextCartItem, which, with cartIndex past the end, applies the coupon again.
        checkoutCallback = new EditorServices.ActivityAction(activity) {
            @Override
            public void perform(int status, String method, String message) {
                if (status != 1) {
                    showError(status, message, 5);
                    return;
                }
                checkout();
            }
        };
    }

    /**
     * Runs the file and size checks off the UI thread, since reachability tests open network
     * connections, and shows progress in the title; onPostExecute either stops with an error
     * dialog or starts the first project upload.
     */
    private class FileCheckTask extends AsyncTask<Void, Integer, Void> {
        int count = 0;
        private ArrayList<Project> projectList;
        int tasks = 0;

        public FileCheckTask(ArrayList<Project> projects) {
            this.projectList = projects;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            for (Project proj : this.projectList) {
                // The denominator shown is the number of slots over all projects.
                this.tasks += proj.items.size();
            }
            this.count = 0;
            titleText.setText(getString(R.string.action_check_files) + " " + this.count + "/" + this.tasks);
        }

        @Override
        protected void onPostExecute(Void res) {
            loadingDialog.dismiss();
            loadingDialog = null;
            // Any missing or oversize slot blocks the whole upload: interrupted is set, a dialog
            // explains it, and the method returns before uploadNextProject.
            interrupted = missingFileFrames.size() > 0 || oversizeFrames.size() > 0;
            // The progress bar and the slot list at position 0 are set up in both cases, so the
            // flagged slots are visible.
            initProgress();
            showZoomIn(0);
            if (interrupted) {
                showInfoDialog(getString(R.string.continue_cart_error_title), getString(R.string.upload_check_error_message));
                // Only the first problem slot is reported to analytics, with missing files taking
                // precedence over size errors.
                FrameSlot errFrame = missingFileFrames.size() > 0 ? missingFileFrames.get(0) : oversizeFrames.get(0);
                JSONObject json = new JSONObject();
                try {
                    json.put("reason", errFrame.errorTitle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalyticsTracker tr = AnalyticsTracker.Companion.getInstance(applicationContext);
                if (tr != null) {
                    tr.track(applicationContext, AnalyticsTracker.EventType.EventPhotoUploadInvalid, json);
                }
                return;
            }
            ToastFactory.makeToast(applicationContext, getString(R.string.startup_upload), Toast.LENGTH_SHORT).show();
            uploadNextProject();
        }

        @Override
        protected Void doInBackground(Void... args) {
            for (Project proj : this.projectList) {
                // Once a frame of the project failed, the size check is skipped for the rest of it
                boolean hasError = false;
                for (FrameSlot slot : proj.items) {
                    // A path starting with http is treated as remote and checked with
                    // isUrlReachable; any other path is resolved to an absolute local file that
                    // must exist.
                    if (!slot.frame.getOriginalPhotoPath().startsWith("http") && !slot.frame.getOriginalPhotoPath().startsWith("https")) {
                        if (!new File(slot.frame.getAbsolutePhotoPath(applicationContext)).exists()) {
                            slot.failed = true;
                            slot.errorTitle = TTUploadActivity.this.getString(R.string.upload_check_missing_file);
                            slot.errorMessage = TTUploadActivity.this.getString(R.string.upload_check_error_message);
                            missingFileFrames.add(slot);
                            hasError = true;
                            // A missing slot skips the size check and also skips publishProgress,
                            // so the displayed count only advances for slots that were found.
                            continue;
                        }
                    } else {
                        String path = slot.frame.getOriginalPhotoPath();
                        if (!isUrlReachable(path)) {
                            slot.failed = true;
                            slot.errorTitle = TTUploadActivity.this.getString(R.string.upload_check_missing_file);
                            slot.errorMessage = TTUploadActivity.this.getString(R.string.upload_check_error_message);
                            missingFileFrames.add(slot);
                            hasError = true;
                            continue;
                        }
                    }
                    if (!hasError && isFrameOutOfBounds(slot.frame.x, slot.frame.y, slot.frame.width, slot.frame.height, slot.frame)) {
                        hasError = true;
                        slot.failed = true;
                        slot.errorTitle = TTUploadActivity.this.getString(R.string.upload_check_size_error);
                        slot.errorMessage = TTUploadActivity.this.getString(R.string.upload_check_error_message);
                        oversizeFrames.add(slot);
                    }
                    publishProgress(++this.count);
                }
                // logStatus appends Failed or Success to the report buffer and posts it under the
                // label Check Upload Files, once per project.
                logStatus(proj.permalink, hasError ? "Failed" : "Success", "Check Upload Files");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            titleText.setText(TTUploadActivity.this.getString(R.string.action_check_files) + " " + progress[0] + "/" + this.tasks);
        }
    }

    /**
     * Only one error dialog is shown at a time: while one is added, later errors return here
     * without dialog, analytics or log entry. type is the step code: 0 project info, 1 photo
     * upload, 2 project finish, 3 preview data, 4 cart clear, 5 cart add or coupon, 6 checkout.
     */
    private void showError(int errCode, String message, int type) {
        if (dialogFragment != null && dialogFragment.isAdded()) {
            return;
        }
        String title = "";
        switch (type) {
            case 0:
                title = getString(R.string.alert_title_error_get_project_process);
                break;
            case 1:
                title = getString(R.string.alert_title_error_upload_photo_process);
                break;
            case 2:
            case 3:
                title = getString(R.string.alert_title_error_upload_project_process);
                break;
            case 4:
            case 5:
            case 6:
                title = getString(R.string.alert_title_error_checkout_process);
                break;
        }
        // A null or null-string message falls back to the generic retry text.
        if (AppUtils.isNullOrNullString(message)) {
            message = getString(R.string.please_retry_contact_us);
        }

        JSONObject json = new JSONObject();
        try {
            json.put(AnalyticsTracker.RetryReason.Reason.getPath(), title);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AnalyticsTracker analyticsTracker = AnalyticsTracker.Companion.getInstance(applicationContext);
        if (analyticsTracker != null) {
            analyticsTracker.track(applicationContext, AnalyticsTracker.EventType.EventPhotoUploadFail, json);
        }

        // The dialog cannot be dismissed by back or outside taps because setCancelable is false
        // below, so the user must choose Cancel, which closes the activity, or Retry.
        dialogFragment = TextDialogFragment.newInstance(title, message, getString(R.string.cancel), getString(R.string.retry), new ButtonListener() {

            @Override
            public void onLeftClick(DialogFragment dialog) {
                dialog.dismiss();
                logProjectEvent("APP : User Cancel", "User Cancel Upload");
                // Cancel marks the upload interrupted and finishes without setting a result.
                interrupted = true;
                finish();
            }

            @Override
            public void onRightClick(DialogFragment dialog) {
                dialog.dismiss();
                logProjectEvent("APP : User Retry", "User Retry Upload");
                totalRetries ++;
                // Each retry re-runs exactly the failed step: 0 reloads statuses from scratch, 1
                // re-queues the failed slots, 2 re-enters onEmpty to finish again, 3 resends the
                // whole preview, 4 clears the cart again, 5 resends the current cart item, 6
                // resubmits checkout.
                switch (type) {
                    case 0:
                        resetState();
                        loadCartProjects();
                        break;
                    case 1:
                        retryFailedFrames(invalidFrames);
                        break;
                    case 2:
                        uploadListener.onEmpty();
                        break;
                    case 3:
                        uploadPreview(project);
                        break;
                    case 4:
                        EditorServices.cartController.clearCart(clearCartCallback);
                        break;
                    case 5:
                        uploadNextCartItem();
                        break;
                    case 6:
                        checkout();
                        break;
                }

                // The retry event carries the running retry count and the title of the dialog held
                // in dialogFragment when this runs.
                JSONObject json = new JSONObject();
                try {
                    json.put(AnalyticsTracker.RetryReason.Retry.getPath(),totalRetries);
                    json.put(AnalyticsTracker.RetryReason.Reason.getPath(), dialogFragment.getTitle());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalyticsTracker analyticsTracker = AnalyticsTracker.Companion.getInstance(applicationContext);
                if (analyticsTracker != null) {
                    analyticsTracker.track(applicationContext, AnalyticsTracker.EventType.EventPhotoUploadRetry, json);
                }
            }
        });
        dialogFragment.show(this.fragmentManager, "ERROR_DIALOG");
        dialogFragment.setCancelable(false);
        // The failure is also written into the report buffer and posted through logUploadError.
        logUploadError(errCode, message, type);
    }

    /**
     * Uploads the project at projectIndex, or starts the cart phase once the index is past the
     * last project. Example: with two projects, indexes 0 and 1 upload, and the call made after
     * previewCallback raises the index to 2 clears the server cart instead.
     */
    private void uploadNextProject() {
        if (!finished) {
            // With no fragment attached yet and projects waiting, only pendingUploadStart is set
            // and resumeUpload enters again later; with an empty project list this branch is
            // skipped and the code falls through to the cart phase.
            if (!(this.onBackPressedChecker != null || this.projects.size() <= 0 || this.finished)) {
                this.pendingUploadStart = true;
            } else if (this.projectIndex <= this.projects.size() - 1) {
                try {
                    project = this.projects.get(this.projectIndex);
                    // The status is null when the server reply had no entry for this permalink; it
                    // is handed to every upload task either way.
                    this.projectStatus = findProjectStatus(project.permalink);
                    this.ixriTraManager.loadProject(this.applicationContext, project.product, project.projectData);
                    // An empty face list after loading is logged to Crashlytics together with the
                    // raw project XML.
                    if (this.ixriTraManager.getFaceList() == null || this.ixriTraManager.getFaceList().size() <= 0) {
                        FirebaseCrashlytics.getInstance().log(project.projectData);
                    }
                    this.photoFrames = ProjectXmlParser.loadPhotoFrames(this.activity, project.product, project.projectData);
                    this.uploadTrace = FirebasePerformance.getInstance().newTrace("CUSTOM_TRACE_UPLOAD_PROJECT_PHOTO");
                    this.uploadTrace.incrementMetric(project.product, 1);
                    this.uploadTrace.start();
                    // A fresh queue per project covers only that project's slots;
                    // uploadListener.onEmpty runs when the queue drains, and onDestroy cancels
                    // this queue.
                    this.uploadQueue = new BatchTaskQueue<FrameSlot, PhotoUploadTask>(this.activity, this.project.items, 4, this.uploadListener) {

                        @Override
                        protected PhotoUploadTask createTask(FrameSlot frame) {
                            return new PhotoUploadTask(TTUploadActivity.this.activity, TTUploadActivity.this.project, TTUploadActivity.this.ixriTraManager, frame, TTUploadActivity.this.project.items, TTUploadActivity.this.projectStatus);
                        }
                    };
                    this.uploadQueue.start();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.toString());
                    showError(exceptionErrorCode, e.getMessage(), 0);
                }
            } else {
                // All projects are done: project is cleared so logProjectEvent stops posting, the
                // bar is filled, and a loading dialog covers the cart phase until checkout
                // replies.
                this.project = null;
                this.progressBar.setProgress(this.progressBar.getMax());
                if (this.loadingDialog == null || !this.loadingDialog.isShowing()) {
                    this.loadingDialog = TTProgressLoading.show(this.activity, "", false);
                }
                // Stale editor cache files are cleared before the server cart is emptied;
                // clearCartCallback then rebuilds the cart item by item.
                CacheFiles.clearStaleCache(applicationContext);
                EditorServices.cartController.clearCart(this.clearCartCallback);
            }
        }
    }

    /**
     * Refreshes the visible fragment: the slot list redraws one index, the page view redraws
     * entirely, and with no fragment nothing happens.
     */
    private void updateProgressSelection(int idx) {
        if (this.onBackPressedChecker != null) {
            if (this.onBackPressedChecker instanceof UploadFragment) {
                ((UploadFragment) this.onBackPressedChecker).refreshItem(idx);
            } else if (this.onBackPressedChecker instanceof UploadPageFragment) {
                ((UploadPageFragment) this.onBackPressedChecker).refresh();
            }
        }
    }

    // Continues a preview upload that was split into chunks of at most 10 MB
    private void uploadPreviewPages(Project projectData, ArrayList<String> fileNames, PhotoEncoderFactory.PhotoEncoder encoder, Cipher cipher, int start) {
        try {
            String folderPath = this.applicationContext.getFilesDir() + "/" + projectData.folder + "/";
            StringBuffer sb = new StringBuffer();
            String pageXml;
            byte[] pageContent;
            // pos resumes at the page that did not fit into the previous chunk; the buffer starts
            // empty, so only the chunk sent last carries the closing tags.
            int pos = start;
            while (true) {
                if (pos < fileNames.size()) {
                    String fileName = fileNames.get(pos);
                    Bitmap pageBmp = BitmapUtils.loadBitmapScaled(this.applicationContext, folderPath + fileName, -1, -1, 2);
                    if (pageBmp != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        pageBmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        pageContent = cipher.doFinal(baos.toByteArray());
                        // The limit check adds the byte length of the buffer so far to that of the
                        // new page element and compares the sum with 10 × 1048576 = 10,485,760
                        // bytes; a page that would overflow opens the next chunk.
                        int xmlSize = sb.toString().getBytes().length;
                        pageXml = "\t\t<page idx=\"" + String.valueOf(pos) + "\"><![CDATA[" + encoder.encode(pageContent) + "]]></page>\n";
                        if (xmlSize + pageXml.getBytes().length > 10 * 1048576) {
                            Log.v("Avery", "Now Position : " + String.valueOf(pos) +"Photo Upload Preview big than 10 MB , Size : " + sb.toString().getBytes().length);
                            // Follow-up chunks are sent with type 0; after this one succeeds,
                            // retryPreviewUpload calls back here with the same pos.
                            retryPreviewUpload(projectData.permalink, sb.toString(), 0, projectData, fileNames, encoder, cipher, pos);
                            return;
                        }
                        sb.append(pageXml);
                    }
                    pos++;
                } else {
                    // All pages are in: the XML is closed, the preview trace started in
                    // uploadPreviewFull is stopped, and the last part goes out with
                    // previewCallback, which advances to the next project.
                    sb.append("\t</page-data>\n</project>");
                    this.previewTrace.stop();
                    Log.v("Avery", "Photo Upload Preview , Size : " + sb.toString().getBytes().length);
                    EditorServices.projectApi.uploadData(projectData.permalink, sb.toString(), 0, this.previewCallback);
                    sb.delete(0, sb.length());
                    return;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
            showError(exceptionErrorCode, e.getMessage(), 3);
        }
    }

    /**
     * Builds the preview XML from every page file of the project in order. Each page is loaded,
     * forced to ARGB_8888, compressed to JPEG at quality 50, encrypted with the shared cipher and
     * encoded into a CDATA page element whose idx is its position in fileNames.
     */
    private void uploadPreviewFull(Project projectData, ArrayList<String> fileNames, PhotoEncoderFactory.PhotoEncoder encoder, Cipher cipher) {
        this.previewTrace = FirebasePerformance.getInstance().newTrace("CUSTOM_TRACE_UPLOAD_PREVIEW");
        this.previewTrace.incrementMetric(projectData.product, 1);
        this.previewTrace.start();
        try {
            String folderPath = this.applicationContext.getFilesDir() + "/" + projectData.folder + "/";
            StringBuffer sb = new StringBuffer("<project>\n\t<page-data>\n");

            String pageXml;
            byte[] pageContent;
            int page = 0;
            // A page whose bitmap cannot be loaded is skipped, but page still advances, so later
            // pages keep their file position as idx.
            while (page < fileNames.size()) {
                Bitmap pageBmp = BitmapUtils.loadBitmapScaled(this.applicationContext, folderPath + fileNames.get(page), -1, -1, 2);
                if (pageBmp != null) {
                    if (pageBmp.getConfig() != Bitmap.Config.ARGB_8888) {
                        pageBmp = pageBmp.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    pageBmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    // doFinal resets the cipher to its initialised state, so one instance encrypts
                    // every page separately with the same key and parameters.
                    pageContent = cipher.doFinal(baos.toByteArray());
                    int xmlSize = sb.toString().getBytes().length;
                    pageXml = "\t\t<page idx=\"" + String.valueOf(page) + "\"><![CDATA[" + encoder.encode(pageContent) + "]]></page>\n";
                    // Example: with the header and two 4 MB page elements in the buffer, a third 4
                    // MB page brings the total to about 12 MB, over the limit, so pages 0 and 1 go
                    // out first and page 2 opens the next chunk.
                    if (xmlSize + pageXml.getBytes().length > 10 * 1048576) {
                        Log.v("Avery", "Now Position : " + String.valueOf(page) +"Photo Upload Preview big than 10 MB , Size : " + sb.toString().getBytes().length);
                        // The first chunk carries the opening tags and type 1 but no closing tags;
                        // the remaining pages continue in uploadPreviewPages.
                        retryPreviewUpload(projectData.permalink, sb.toString(), 1, projectData, fileNames, encoder, cipher, page);
                        return;
                    }
                    sb.append(pageXml);
                }
                page++;
            }
            // Everything fits in one request, so the document is closed and sent whole with type
            // 1.
            sb.append("\t</page-data>\n</project>");
            this.previewTrace.stop();
            Log.v("Avery", "Photo Upload Preview , Size : " + sb.toString().getBytes().length);
            EditorServices.projectApi.uploadData(projectData.permalink, sb.toString(), 1, this.previewCallback);
            sb.delete(0, sb.length());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
            showError(exceptionErrorCode, e.getMessage(), 3);
        }
    }


    /**
     * Sends one preview chunk and, on success, continues building from start. retryCount counts
     * failures of this chunk: the first failure resends the same data, and once the count reaches
     * maxRetryCount the project is skipped and the next one starts without an error dialog.
     */
    private  void retryPreviewUpload(String permaLink, String previewData, int type, Project projectData, ArrayList<String> fileNames, PhotoEncoderFactory.PhotoEncoder encoder, Cipher cipher, int start){
        EditorServices.projectApi.uploadData(permaLink, previewData, type, new EditorServices.ActivityAction(activity) {

            @Override
            public void perform(int status, String method, String message) {
                if (status != 1) {
                    retryCount++;
                    if(retryCount >= maxRetryCount){
                        retryCount = 0;
                        projectIndex++;
                        uploadNextProject();
                    }else{
                        retryPreviewUpload(permaLink, previewData, type, projectData, fileNames, encoder, cipher, start);
                    }
                } else {
                    retryCount = 0;
                    // Success clears the failure count before the next chunk is built.
                    uploadPreviewPages(projectData, fileNames, encoder, cipher, start);
                }
            }
        });
    }

    /**
     * Depends on setupToolbarView having filled toolbarView and toggleButton; the cancel button
     * goes through onBackPressed and so follows the same confirm-or-exit rule.
     */
    private void setupClickListeners() {
        this.toolbarView.findViewById(R.id.action_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.toggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle swaps between the two fragments, from slot list to page view and
                // back, with showZoomOut or showZoomIn updating the icon.
                if (onBackPressedChecker != null) {
                    if (onBackPressedChecker instanceof UploadFragment) {
                        showZoomOut(0);
                    } else if (onBackPressedChecker instanceof UploadPageFragment) {
                        showZoomIn(0);
                    }
                }
            }
        });
    }

    /**
     * Adds the cart item at cartIndex to the server cart; past the last item it applies the
     * coupon, if any, and checks out. Example: with three carts, indexes 0 to 2 are added, and at
     * 3 the coupon or checkout runs.
     */
    private void uploadNextCartItem() {
        if (this.finished) {
            return;
        }
        if (this.cartIndex > this.checkOut.carts.size() - 1) {
            if (!AppUtils.isNullOrNullString(this.checkOut.couponCode)) {
                EditorServices.cartController.applyCoupon(this.checkOut.couponCode, this.checkoutCallback);
                return;
            }
            checkout();
            return;
        }
        try {
            Cart cart = this.checkOut.carts.get(this.cartIndex);
            TTCartController.TTUserAddressItem addressItem = new TTCartController.TTUserAddressItem();
            // Every item is sent with the same shipping address and method taken from the
            // CheckOut.
            Address shipping = this.checkOut.shippingAddress;
            addressItem.address = shipping.address;
            addressItem.area = shipping.area;
            addressItem.city = shipping.city;
            addressItem.postcode = shipping.postcode;
            addressItem.name = shipping.name;
            addressItem.phone = shipping.phone;
            addressItem.country = shipping.country;
            addressItem.shippingMethod = this.checkOut.shippingMethod;
            // Project items (productCode 0) are identified by their project permalink, all others
            // by product name.
            String itemId = cart.productCode == 0 ? cart.project.permalink : cart.product.name;
            HashMap<String, String> options = new HashMap<>();
            // Options become an attribute-to-option map, so two options with the same attribute
            // keep only the last one.
            for (Cart.OrderOption option : cart.options) {
                options.put(option.attrName, option.optName);
            }
            // productCode 1 marks a product item; the parent id is looked up in orderLineIds by
            // the cart's projectId, so it resolves only when an earlier item's cart key equals
            // that id.
            boolean isProductItem = cart.productCode == 1;
            // Items of a package reference the order line created for their parent cart item
            String parentOrderLineId = cart.productCode == 1 && cart.product.groupType.equals("package")
                    && !AppUtils.isNullOrNullString(cart.projectId) && this.orderLineIds.containsKey(cart.projectId)
                    ? this.orderLineIds.get(cart.projectId) : "";
            EditorServices.cartController.addToCart(itemId, parentOrderLineId, cart.quantity, options, isProductItem, addressItem, this.addCartCallback);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
            showError(exceptionErrorCode, e.getMessage(), 5);
        }
    }

    /**
     * Shows the slot list fragment at position with the zoom-in icon; onPostExecute opens this
     * view after the file check.
     */
    public void showZoomIn(int position) {
        this.toggleButton.setImageResource(R.mipmap.icon_navigationbar_photo_zoomin);
        pushFragment(UploadFragment.newInstance(position));
    }

    /**
     * Shows the page fragment at position with the zoom-out icon.
     */
    public void showZoomOut(int position) {
        this.toggleButton.setImageResource(R.mipmap.icon_navigationbar_photo_zoomout);
        pushFragment(UploadPageFragment.newInstance(position));
    }

    @Override
    public void finish() {
        super.finish();
        // The closing animation pairs with the slide-up entrance set in loadData.
        overridePendingTransition(R.anim.nothing, R.anim.push_down_out);
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        super.loadData(savedInstanceState);
        overridePendingTransition(R.anim.push_up_in, R.anim.nothing);
    }

    public void resumeUpload() {
        uploadNextProject();
    }

    /**
     * Leaves without an order: the loading dialog closes, finished blocks every further step, the
     * flush runs off the UI thread and the result is RESULT_CANCELED.
     */
    private void exitUpload() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        this.finished = true;
        new Thread(this.cleanupTask).start();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void setupToolbarView() {
        this.toolbarView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toolbar_upload, null);
        this.titleText = (TextView) this.toolbarView.findViewById(R.id.txt_action_title);
        this.toggleButton = (ImageButton) this.toolbarView.findViewById(R.id.action_toggle);
        this.toolbar.removeAllViews();
        this.toolbar.addView(this.toolbarView);
        this.toolbar.setContentInsetsAbsolute(0, 0);
    }

    /**
     * Back exits at once when the upload is already interrupted; otherwise it asks for
     * confirmation first.
     */
    @Override
    public void onBackPressed() {
        if (this.interrupted) {
            exitUpload();
        } else {
            confirmCancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.ixriTraManager != null) {
            this.ixriTraManager = null;
        }
        // Only the queue of the current project is cancelled here; the editor reference is
        // dropped.
        if (this.uploadQueue != null) {
            this.uploadQueue.cancelAll();
        }
    }

    /**
     * Setup order matters: context, activity and editor must exist before resetState and
     * loadCartProjects, and the cart list is reloaded from the database, replacing the carts the
     * CheckOut parcel carried.
     */
    @Override
    protected void initEvents(Bundle state) {
        super.initEvents(state);
        this.applicationContext = getApplicationContext();
        this.activity = this;
        this.ixriTraManager = ProjectEditor.createProject();
        this.checkOut = (CheckOut) getIntent().getParcelableExtra(checkOutExtraKey);
        this.checkOut.carts = DBAgent.CartDao.listCarts(this.activity);
        this.errorReporter = ReportBuilder.getInstance();
        // The report buffer is initialised once here; logStatus resets it after each post.
        this.errorReporter.initBuffer();
        this.orderLineIds = new HashMap<>();
        resetState();
        loadCartProjects();
    }

    public ArrayList<FrameSlot> getUploadItems() {
        return this.frames;
    }

    /**
     * Shown only when no dialog is up. Confirm cancels the current queue, logs the cancel and
     * exits through exitUpload; the left button only closes the dialog.
     */
    public void confirmCancel() {
        if (this.dialogFragment == null || !this.dialogFragment.isAdded()) {
            this.dialogFragment = TextDialogFragment.newInstance(getString(R.string.cancel_upload), getString(R.string.are_you_sure_cancel_upload), getString(R.string.cancel), getString(R.string.confirm), new ButtonListener() {

                @Override
                public void onLeftClick(DialogFragment dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick(DialogFragment dialog) {
                    dialog.dismiss();
                    if (uploadQueue != null) {
                        uploadQueue.cancelAll();
                    }
                    logProjectEvent("APP : User Cancel", "User Cancel Upload");
                    exitUpload();
                }
            });
            this.dialogFragment.show(this.fragmentManager, "DIALOG");
            this.dialogFragment.setCancelable(false);
        }
    }

    /**
     * Clears the upload-phase state before the project list is loaded; cartIndex is rewound
     * separately by resetCartIndex once the server cart is cleared, and orderLineIds,
     * invalidFrames and interrupted are not touched here.
     */
    private void resetState() {
        this.projects = new ArrayList();
        this.frames = new ArrayList();
        this.missingFileFrames = new ArrayList();
        this.oversizeFrames = new ArrayList();
        this.photoFrames = new ArrayList();
        this.finished = false;
        this.skippedCount = 0;
        this.projectIndex = 0;
        this.pendingCount = 0;
        this.failedCount = 0;
    }

    private void resetCartIndex() {
        this.cartIndex = 0;
    }

    /**
     * Sets the bar's maximum to the total slot count. It is reached only from FileCheckTask, which
     * runs only when frames is non-empty, so frames.get(0) exists.
     */
    private void initProgress() {
        this.progressBar.setMax(this.frames.size());
        this.progressBar.setProgress(0);
        if (!this.interrupted) {
            this.titleText.setText(getString(R.string.action_upload) + " " + this.progressBar.getProgress() + "/" + this.progressBar.getMax());
            this.frames.get(0).uploadStatus = 1;
        } else {
            this.titleText.setText(getString(R.string.upload_status_upload_interrupted));
        }
        if (this.onBackPressedChecker != null) {
            if (this.onBackPressedChecker instanceof UploadFragment) {
                ((UploadFragment) this.onBackPressedChecker).refreshItem(0);
            } else if (this.onBackPressedChecker instanceof UploadPageFragment) {
                ((UploadPageFragment) this.onBackPressedChecker).refresh();
            }
        }
    }

    /**
     * Creates one FrameSlot per photo frame of each project and stores it both in the project's
     * items and in the flat frames list. With at least one slot the file check runs on a new
     * cached thread pool; otherwise uploadNextProject is called directly.
     */
    private void prepareFrames() {
        Iterator<Project> it = this.projects.iterator();
        while (it.hasNext()) {
            Project proj = it.next();
            ArrayList<PhotoFrame> frames = ProjectXmlParser.loadPhotoFrames(this.activity, proj.product, proj.projectData);
            proj.items = new ArrayList();
            for (PhotoFrame frame : frames) {
                FrameSlot slot = new FrameSlot(frame, proj.projectId);
                proj.items.add(slot);
                this.frames.add(slot);
            }
        }
        if (this.frames.size() > 0) {
            new FileCheckTask(this.projects).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
        } else {
            uploadNextProject();
        }
    }

    /**
     * Re-queues the given slots of the current project with the same listener, so when they finish
     * onEmpty runs again and finishing is retried.
     */
    private void retryFailedFrames(ArrayList<FrameSlot> items) {
        BatchTaskQueue<FrameSlot, PhotoUploadTask> queue = new BatchTaskQueue<FrameSlot, PhotoUploadTask>(this.applicationContext, items, 4, this.uploadListener) {

            @Override
            protected PhotoUploadTask createTask(FrameSlot frame) {
                return new PhotoUploadTask(TTUploadActivity.this.activity, TTUploadActivity.this.project, TTUploadActivity.this.ixriTraManager, frame, TTUploadActivity.this.project.items, TTUploadActivity.this.projectStatus);
            }
        };
        queue.start();
    }

    /**
     * Builds the AES-CBC cipher for the preview from key bytes derived by DeviceUtils from the
     * project permalink joined with a fixed string, then hands over to uploadPreviewFull. Any
     * setup failure shows a step-3 error, whose Retry runs this method again.
     */
    @SuppressLint("TrulyRandom")
    private void uploadPreview(Project projectData) {
        try {
            // Page image file names come from the project's local page table, in the order the DAO
            // returns them.
            ArrayList<String> fileNames = DBAgent.ProjectPageDao.listPageFiles(this.applicationContext, projectData.projectId);
            PhotoEncoderFactory.PhotoEncoder encoder = PhotoEncoderFactory.create();
            byte[] keyData = DeviceUtils.encodeUtf8Bytes(DeviceUtils.toPaddedChars(projectData.permalink + "KEY_SALT_PLACEHOLDER"));
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0});
            SecretKeySpec skeySpec = new SecretKeySpec(keyData, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            uploadPreviewFull(projectData, fileNames, encoder, cipher);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
            showError(exceptionErrorCode, e.getMessage(), 3);
        }
    }

    // Returns true when the frame reaches past the photo, or when the photo is unscaled and clearly larger than the frame
    private boolean isFrameOutOfBounds(float x, float y, float width, float height, PhotoFrame frame) {
        boolean notFit = false;
        BitmapFactory.Options opts = BitmapUtils.decodeBounds(applicationContext, frame.getAbsolutePhotoPath(applicationContext));
        int orientation = frame.orientation;
        int rotation = frame.rotate;
        float rotateScale = frame.scale;
        int orgWidth = opts.outWidth;
        int orgHeight = opts.outHeight;
        float frameWidth = width * rotateScale;
        float frameHeight = height * rotateScale;
        // Orientation 90 or 270 swaps width and height, and rotate values 1 or 3 swap them again,
        // so both together cancel out.
        if (orientation == 90 || orientation == 270) {
            orgWidth = opts.outHeight;
            orgHeight = opts.outWidth;
        }
        if (rotation == 1 || rotation == 3) {
            int temp = orgWidth;
            orgWidth = orgHeight;
            orgHeight = temp;
        }
        // A scale above 1 enlarges the photo dimensions too; at or below 1 only the frame size is
        // scaled.
        if (rotateScale > 1f) {
            orgWidth = (int) (orgWidth * rotateScale);
            orgHeight = (int) (orgHeight * rotateScale);
        }
        boolean zoomOut = false;
        // First test: the frame's far edge, shrunk by 5%, must stay inside the photo. Example:
        // photo 1000 wide, x 0, frame 1100 gives 1045 > 1000 and fails; frame 1050 gives 997.5 and
        // passes.
        if ((x + frameWidth) * 0.95 > orgWidth || (y + frameHeight) * 0.95 > orgHeight) {
            System.out.printf("frame too small");
            zoomOut = true;
        }
        // Second test, only at scale 1: both the right and bottom margins left over exceed 3% of
        // the photo. Example: photo 1000 by 800 with a 900 by 700 frame at the origin leaves 100 >
        // 30 and 100 > 24, so the slot is flagged.
        if (orgWidth - (x + frameWidth) > orgWidth * 0.03
                && orgHeight - (y + frameHeight) > orgHeight * 0.03
                && rotateScale == 1f) {
            notFit = true;
            System.out.printf("not fit");
        }
        if (zoomOut || notFit) {
            return true;
        }
        return false;
    }

    /**
     * Walks every photo frame on every page of every face in the editor and returns false at the
     * first one without an id; frames on postcard faces with a copies count of zero or less are
     * exempt. With no frames at all it returns true.
     */
    private boolean hasMissingPhotos() {
        Iterator faceIterator = ixriTraManager.getFaceList().iterator();
        while (faceIterator.hasNext()) {
            FaceImpl face = (FaceImpl) faceIterator.next();
            String copies = face.getCopies();
            boolean zeroCopyPostcard = false;
            if (ixriTraManager.getProduct().equalsIgnoreCase("postcard") && !AppUtils.isNullOrNullString(copies) && Integer.parseInt(copies) <= 0) {
                zeroCopyPostcard = true;
            }
            Iterator it = face.pages.iterator();
            while (it.hasNext()) {
                Iterator it2 = ((Page) it.next()).photos.iterator();
                while (it2.hasNext()) {
                    PhotoFrame photo = (PhotoFrame) it2.next();
                    if ((zeroCopyPostcard && AppUtils.isNullOrNullString(photo.id)) || !AppUtils.isNullOrNullString(photo.id)) {
                        continue;
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Posts the report buffer under message as the label without appending anything.
     */
    private void logEvent(String message) {
        logProjectEvent(null, message);
    }

    /**
     * Posts only while a project is current; the first argument is appended to the report text and
     * the second becomes the event label, following logStatus's parameter order.
     */
    private void logProjectEvent(String projectEvent, String message) {
        if (this.project != null) {
            logStatus(this.project.permalink, projectEvent, message);
        }
    }


    /**
     * Appends message when given, prints the buffer, posts its whole content for permalink under
     * projectEvent and empties it, so each post carries everything gathered since the previous
     * one, such as the details logUploadError added.
     */
    private void logStatus(String permalink, String message, String projectEvent) {
        if (message != null) {
            this.errorReporter.append(message);
        }
        this.errorReporter.printLog();
        EditorServices.projectApi.postLog(permalink, projectEvent, this.errorReporter.toString());
        this.errorReporter.reset();
    }

    /**
     * Rebuilds the failed list for proj on every call; if any slot failed, a step-1 error shows
     * the first slot's message, and Retry re-queues exactly these slots.
     */
    private void collectInvalidFrames(Project proj) {
        this.invalidFrames = new ArrayList();
        Iterator<FrameSlot> it = proj.items.iterator();
        while (it.hasNext()) {
            FrameSlot slot = it.next();
            if (slot.failed) {
                this.invalidFrames.add(slot);
            }
        }
        if (this.invalidFrames.size() > 0) {
            showError(exceptionErrorCode, this.invalidFrames.get(0).errorMessage, 1);
        }
    }

    /**
     * Notice whose buttons only close it; skipped while another dialog is added, and it shares the
     * ERROR_DIALOG tag.
     */
    public void showInfoDialog(String title, String message) {
        if (this.dialogFragment == null || !this.dialogFragment.isAdded()) {
            this.dialogFragment = TextDialogFragment.newInstance(title, message, "", getString(R.string.confirm), new ButtonListener() {
                @Override
                public void onLeftClick(DialogFragment dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick(DialogFragment dialog) {
                    dialog.dismiss();
                }
            });
            this.dialogFragment.show(this.fragmentManager, "ERROR_DIALOG");
            this.dialogFragment.setCancelable(false);
        }
    }

    @Override
    @TargetApi(21)
    protected void setupStatusBar() {

        // Status bar colouring needs API 21, so older devices keep the default bar.
        if (sdkVersion >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray1));
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_upload);
        // The screen stays on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setupStatusBar();

        this.toolbar = (Toolbar) findViewById(R.id.toolBar);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The toolbar view must exist before setupClickListeners looks up its buttons.
        setupToolbarView();
        setupClickListeners();
    }

    /**
     * A remote photo counts as present only if its URL matches the Android web URL pattern and a
     * GET returns a non-empty body; IO errors count as unreachable. It runs on FileCheckTask's
     * worker thread, as Android disallows network access on the main thread.
     */
    private boolean isUrlReachable(String url) {
        boolean isReachable = false;

        if (Patterns.WEB_URL.matcher(url).matches()) {
            try {
                String content = fetchUrlContent(url);
                if (content != null && content.length() > 0) {
                    isReachable = true;
                }
            } catch (IOException e) {
                // Treated as unreachable
            }
        }
        return isReachable;
    }

    private String fetchUrlContent(String url) throws IOException  {
        StringBuilder sb = new StringBuilder();
        HttpURLConnection huc = (HttpURLConnection) new URL(url).openConnection();
        // Only an HTTP 200 body is read, with lines joined without separators; any other status
        // returns an empty result, which isUrlReachable treats as unreachable.
        if(huc.getResponseCode() == HttpURLConnection.HTTP_OK){
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(huc.getInputStream()), 8192);
            String line = null;
            while((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
        }
        return sb.toString();
    }

    /**
     * Linear search by permalink; returns null when the server reply had no entry for it.
     */
    private ProjectPhotosResult findProjectStatus(String permalink) {
        for (ProjectPhotosResult projectStatus : this.projectStatuses) {
            if (projectStatus.getPermalink().equals(permalink)) {
                return projectStatus;
            }
        }
        return null;
    }

    /**
     * Sends the unique permalinks of project cart items (productCode 0) and keeps those projects
     * whose server mode is neither finished nor published. Example: carts A, A, B with A finished
     * send [A, B] and keep [B]. An empty or missing data array leaves the list empty, so
     * prepareFrames goes straight to the cart phase.
     */
    private void loadCartProjects() {
        if (this.loadingDialog == null || !this.loadingDialog.isShowing()) {
            this.loadingDialog = TTProgressLoading.show(this.activity, "", false);
        }
        ArrayList<String> permalinks = new ArrayList<String>();
        for (Cart cart : this.checkOut.carts) {
            if (cart.productCode == 0 && !permalinks.contains(cart.project.permalink)) {
                permalinks.add(cart.project.permalink);
            }
        }
        EditorServices.projectApi.postPhotoList(permalinks, new JsonObjectHandler(this.activity) {
            @Override
            public void onResult(int status, String method, String message, JSONObject result) {
                if (status != 1) {
                    showError(status, message, 0);
                    return;
                }
                JSONArray arr = result.optJSONArray("data");
                if (arr != null && arr.length() > 0) {
                    ArrayList<ProjectPhotosResult> photos = new ArrayList();
                    for (int i = 0; i < arr.length(); i++) {
                        photos.add(new ProjectPhotosResult(arr.optJSONObject(i)));
                    }
                    projectStatuses = photos;
                    for (Cart cart : checkOut.carts) {
                        if (cart.productCode == 0) {
                            String permalink = cart.project.permalink;
                            Iterator<ProjectPhotosResult> statusIterator = projectStatuses.iterator();
                            while (statusIterator.hasNext()) {
                                ProjectPhotosResult projectStatus = statusIterator.next();
                                // Skips statuses of other permalinks and those already finished or
                                // published; a project is added once even when several carts or
                                // statuses match, compared by projectId.
                                if (!(!projectStatus.getPermalink().equals(permalink) || projectStatus.getMode().equals("finished") || projectStatus.getMode().equals("published"))) {
                                    boolean exists = false;
                                    Iterator<Project> projectIterator = projects.iterator();
                                    while (projectIterator.hasNext()) {
                                        if (projectIterator.next().projectId.equals(cart.project.projectId)) {
                                            exists = true;
                                            break;
                                        }
                                    }
                                    if (!exists) {
                                        projects.add(cart.project);
                                    }
                                }
                            }
                        }
                    }
                }
                // Frame preparation runs on every success, even when no project needs uploading.
                prepareFrames();
            }
        });
    }

    /**
     * Submits checkout with shipping and billing details from the CheckOut; each address is sent
     * as name-value pairs only when its id is positive, otherwise an empty list is sent.
     */
    private void checkout() {
        if (!this.finished) {
            try {
                ArrayList shippingAddressParams;
                ArrayList billingAddressParams;
                TTCartController.CheckoutInfo checkoutInfo = new TTCartController.CheckoutInfo();
                checkoutInfo.shippingMethod = this.checkOut.shippingMethod;
                checkoutInfo.shippingVendor = this.checkOut.shippingVendor;
                checkoutInfo.dexpress = this.checkOut.dexpressValue;
                checkoutInfo.billingFormat = this.checkOut.invoiceMode;
                checkoutInfo.billingTitle = this.checkOut.firmName;
                checkoutInfo.billingTaxId = this.checkOut.invoiceTaxId;
                checkoutInfo.billingCarrierType = this.checkOut.carrierType;
                checkoutInfo.billingCarrierId = this.checkOut.carrierBarcode;
                ArrayList shippingParams = new ArrayList();
                if (this.checkOut.shippingAddress.id > 0) {
                    shippingAddressParams = this.checkOut.shippingAddress.toNameValuePairs("shipping_address", true);
                } else {
                    shippingAddressParams = shippingParams;
                }
                ArrayList billingParams = new ArrayList();
                if (this.checkOut.billingAddress.id > 0) {
                    billingAddressParams = this.checkOut.billingAddress.toNameValuePairs("billing_address", true);
                } else {
                    billingAddressParams = billingParams;
                }
                EditorServices.cartController.checkout(checkoutInfo, shippingAddressParams, billingAddressParams, new JsonObjectHandler(this.activity) {

                    @Override
                    public void onResult(int status, String method, String message, JSONObject response) {
                        // The loading dialog from the cart phase is closed before either outcome.
                        loadingDialog.dismiss();
                        if (status != 1) {
                            showError(status, message, 6);
                            return;
                        }
                        JSONObject data = response.optJSONObject("data");
                        // On success the local cart is emptied and the order id from data goes
                        // back to the caller with RESULT_OK, along with a flag marking the
                        // projects as uploaded.
                        DBAgent.CartDao.clearCart(applicationContext);
                        Bundle args = new Bundle();
                        args.putString(TTCheckOutActivity.ORDER_ID_EXTRA, data.optString("order_id"));
                        args.putBoolean(TTCheckOutActivity.IS_UPLOADED_PROJECT_EXTRA, true);
                        Intent intent = new Intent(TTUploadActivity.this, TTCheckOutActivity.class);
                        intent.putExtras(args);
                        TTUploadActivity.this.setResult(Activity.RESULT_OK, intent);
                        TTUploadActivity.this.finish();
                    }
                });
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(e.toString());
                showError(exceptionErrorCode, e.getMessage(), 6);
            }
        }
    }

    /**
     * Records one failure in the report buffer: the status code, a type naming the failed request
     * by step code or an app-exception marker for code 99, and the message, then posts it through
     * logEvent.
     */
    private void logUploadError(int errorCode, String message, int type) {
        HashMap<String, String> errorParams = new HashMap<String, String>();
        errorParams.put("Response Code", String.valueOf(errorCode));
        if (errorCode == exceptionErrorCode) {
            errorParams.put("Type", "APP Exception");
        } else {
            switch (type) {
                case 0:
                    errorParams.put("TYPE", "project/info");
                    break;
                case 1:
                    errorParams.put("TYPE", "project/upload");
                    break;
                case 2:
                    errorParams.put("TYPE", "project/finish");
                    break;
                case 3:
                    errorParams.put("TYPE", "project/uploaddata");
                    break;
                case 4:
                    errorParams.put("TYPE", "cart/clear");
                    break;
                case 5:
                    errorParams.put("TYPE", "cart/add");
                    break;
                case 6:
                    errorParams.put("TYPE", "cart/checkout");
                    break;
                default:
                    break;
            }
        }
        if (message == null) {
            message = "";
        }
        errorParams.put("Message", message);
        this.errorReporter.appendExceptionDetails(errorParams);
        logEvent("App Exception");
    }

    /**
     * Returns the theme parameters for the stored project XML, or null when there is none.
     */
    private NameValuePair[] buildProjectParams(Project proj) {
        String projectData = proj.projectData;
        if (!AppUtils.isNullOrNullString(projectData)) {
            return buildThemeParams(proj, projectData);
        }
        return null;
    }

    /**
     * Picks the extra finish parameters by product. An empty xml falls back to proj.projectData
     * through buildProjectParams and yields null if that is empty as well; products outside the
     * listed ones also get null.
     */
    private NameValuePair[] buildThemeParams(Project proj, String xml) {
        if (AppUtils.isNullOrNullString(xml)) {
            return buildProjectParams(proj);
        }
        String product = proj.product;
        NameValuePair[] themeParams;
        // Diary and folded greeting card send only the theme; diary is matched case-insensitively,
        // the other names exactly.
        if (product.equalsIgnoreCase("diary") || product.equals("greeting-folded-card")) {
            themeParams = new NameValuePair[1];
            themeParams[0] = new BasicNameValuePair("theme", ProjectXmlParser.getTheme(xml));
            return themeParams;
        } else if (product.equals("bunko") || product.equals("bunko-l")) {
            themeParams = new NameValuePair[2];
            themeParams[0] = new BasicNameValuePair("girdle", ProjectXmlParser.getGirdle(xml));
            themeParams[1] = new BasicNameValuePair("theme", ProjectXmlParser.getTheme(xml));
            return themeParams;
        } else if (ProductHelper.isPhotoPrintProduct(product)) {
            // Photo prints send theme, page_count and face_count. page_count sums the copies
            // attribute of every face tag in proj.projectData rather than xml, so faces with
            // copies 2 and 3 give 5; a parse error keeps the sum reached so far.
            String pageCountStr;
            String theme = ProjectXmlParser.getTheme(xml);
            int pageCount = 0;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new ByteArrayInputStream(proj.projectData.getBytes("UTF-8")), "UTF-8");
                for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
                    String name = xpp.getName();
                    // eventType is tested first, so the null name of non-tag events is never
                    // dereferenced.
                    if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("face")) {
                        pageCount += Integer.parseInt(xpp.getAttributeValue(null, "copies"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            pageCountStr = Integer.toString(pageCount);
            themeParams = new NameValuePair[3];
            themeParams[0] = new BasicNameValuePair("theme", theme);
            themeParams[1] = new BasicNameValuePair("page_count", pageCountStr);
            // face_count is the number of faces in the project currently loaded in the editor.
            themeParams[2] = new BasicNameValuePair("face_count", Integer.toString(this.ixriTraManager.getFaceList().size()));
            return themeParams;
        } else if (product.equals("desk-calendar")
                || product.equals("desk-calendar-landscape")
                || product.equals("desk-calendar-s")
                || product.equals("wooden-base-calendar")) {
            themeParams = new NameValuePair[1];
            themeParams[0] = new BasicNameValuePair("theme", ProjectXmlParser.getTheme(xml));
            return themeParams;
        } else if (product.equals("flipbook-square")) {
            themeParams = new NameValuePair[1];
            themeParams[0] = new BasicNameValuePair("theme", ProjectXmlParser.getTheme(xml));
            return themeParams;
        } else if (product.equals("layflat-portraitbook-lh")) {
            themeParams = new NameValuePair[1];
            themeParams[0] = new BasicNameValuePair("theme", ProjectXmlParser.getTheme(xml));
            return themeParams;
        } else if (product.equals("shashinbook-portrait-l")) {
            themeParams = new NameValuePair[1];
            themeParams[0] = new BasicNameValuePair("theme", ProjectXmlParser.getTheme(xml));
            return themeParams;
        } else if (product.equals("classic-clothbound-portraitbook")) {
            themeParams = new NameValuePair[1];
            themeParams[0] = new BasicNameValuePair("theme", ProjectXmlParser.getTheme(xml));
            return themeParams;
        } else {
            return null;
        }
    }

}
