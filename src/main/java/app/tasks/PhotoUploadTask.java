/*
 * Uploads the photo of one frame slot for a project and reports 1 or 0 to the task listener.
 * execute calls startUpload, whose worker thread resolves the file and bucket and then posts to a
 * main-looper Handler that hashes the file with MD5. If a remote photo already has that hash, its
 * id is reused without uploading. Otherwise projectApi.uploadImage sends the file, and
 * uploadListener either reruns the whole sequence or, on success, copies the returned id to
 * matching frames. photoFile, uploadBucket and originalPath are shared between the worker thread
 * and the handler, and retryCount counts attempts across reruns.
 */
package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.cyvetra.editor.templates.item.FaceImpl;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;

import hd.tintint.l.android.TTUploadActivity;
import hd.tintint.l.android.modal.Project;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import app.editor.helper.CacheFiles;
import app.card.ProjectEditor;
import app.http.ProgressListener;
import app.model.FrameSlot;
import app.model.PhotoItem;
import app.model.ProjectPhotosResult;
import app.net.StringBodyHandler;
import app.services.EditorServices;
import app.task.Task2;

/**
 * Upload project photo task
 */
public class PhotoUploadTask extends Task2<FrameSlot> {

    private Project project;
    private Context context;
    private ProjectEditor templateStore;
    private FrameSlot currentItem;
    private PhotoFrame photoFrame;
    private ArrayList<FrameSlot> items;
    private Handler handler;
    private File photoFile = null;
    private String uploadBucket;
    private String originalPath;
    private int retryCount = 0;
    private Trace uploadTrace;

    public PhotoUploadTask(
            Context context,
            Project project,
            ProjectEditor templateStore,
            FrameSlot currentItem,
            ArrayList<FrameSlot> items,
            ProjectPhotosResult remotePhotosResult) {

        super(currentItem);
        this.context = context;
        // This must follow the context assignment, because the listener is built now and casts
        // context to Activity when created.
        this.uploadListener = createUploadListener();
        this.project = project;
        this.templateStore = templateStore;
        this.currentItem = currentItem;
        this.photoFrame = currentItem.frame;
        this.items = items;

        // A performance trace for photo uploads, with a metric keyed by product name incremented
        // once per task.
        this.uploadTrace = FirebasePerformance.getInstance().newTrace("CUSTOM_TRACE_UPLOAD_PHOTO");
        this.uploadTrace.incrementMetric(templateStore.getProduct(),1);

        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs on the main thread. photoFile was set by the worker thread before it sent
                // this message. A null hash means the file could not be read, so the item fails
                // without any upload.
                String photoHash = computeMd5(photoFile);
                if (photoHash == null) {
                    currentItem.failed = true;
                    notifyListener(0);
                    return;
                }

                // check if the photo exists on the server already
                if (remotePhotosResult != null) {
                    // Matching by content hash lets an identical photo already on the server be
                    // reused, reporting success with no network upload.
                    for (PhotoItem photoItem : remotePhotosResult.getPhotos()) {
                        if (photoItem.getHash().equals(photoHash)) {
                            applyUploadedId(photoItem.getId());
                            notifyListener(1);
                            return;
                        }
                    }
                }

                // The position arguments are the item's index and the list size. For example, the
                // third of five items passes 2 and 5.
                EditorServices.projectApi.uploadImage( project.permalink, photoFile, 0,
                        photoFrame.flip, photoHash, uploadBucket, originalPath, PhotoUploadTask.this.items.indexOf(currentItem), PhotoUploadTask.this.items.size(),
                        uploadListener, uploadCallback);
            }
        };
    }

    /**
     * Assigns the uploaded id to every frame showing the same photo with the same orientation
     */
    private void applyUploadedId(String uploadedId) {
        // Frames are compared by absolute photo path and orientation across every face and page. A
        // frame showing the same file at a different orientation keeps its old id.
        PhotoFrame tempFrame = this.photoFrame;
        final String path = tempFrame.getAbsolutePhotoPath(context);
        for (FaceImpl face : templateStore.getFaceList()) {
            for (Page page : face.pages) {
                for (PhotoFrame frame : page.photos) {
                    if (frame.getAbsolutePhotoPath(context).equals(path) && frame.orientation == tempFrame.orientation)
                        frame.id = uploadedId;
                }
            }
        }
        // Status 2 is set on the current slot only.
        currentItem.setUploadStatus(2);
    }

    /**
     * Calculate MD5 for a file
     * 
     * @param file input
     * @return md5 string
     */
    private String computeMd5(File file) {
        // Reads the whole file into one array sized by its length. On a read failure the error is
        // printed and null is returned.
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // Each digest byte becomes two lowercase hex digits, high nibble first. For example, byte
        // 0xA3 gives "a" from (b >> 4) & 0xf and "3" from b & 0xf, so the 16 MD5 bytes give 32
        // characters. If MD5 is unavailable, the buffer stays empty and an empty string is
        // returned rather than null.
        StringBuffer hashStringBuffer = new StringBuffer();

        try {

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            byte[] digest = md.digest();
            for (byte b : digest) {
                hashStringBuffer.append(Integer.toHexString((b >> 4) & 0xf));
                hashStringBuffer.append(Integer.toHexString((b >> 0) & 0xf));
            }

        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hashStringBuffer.toString();
    }

    final private StringBodyHandler uploadListener;

    /**
     * Upload network listener
     */
    private StringBodyHandler createUploadListener() {
        return new StringBodyHandler((Activity) context) {
        @Override
        public void onResult(int status, String errorMsg, String exceptMsg, String body) {

            if (status != 1) {

                // retryCount starts at 0, so with a maxRetryCount of 3 a photo is attempted up to
                // four times. Each retry reruns file preparation, hashing and the remote-hash
                // check.
                if (retryCount < TTUploadActivity.maxRetryCount) { //do retry upload

                    retryCount++;

                    startUpload();
                }
                else {

                    // Once retries are used up, the item is marked failed and errorMessage holds the
                    // error message.
                    currentItem.failed = true;
                    currentItem.errorMessage = exceptMsg;
                    notifyListener(0);
                }

            }
            else { // upload successfully

                applyUploadedId(body);

                uploadTrace.stop();

                notifyListener(1);
            }
        }
    };
    }

    /**
     * Upload progress callback
     */
    final private ProgressListener uploadCallback = new ProgressListener() {
    };

    private void startUpload() {

        this.uploadTrace.start();

        new Thread(new Runnable() {

            @Override
            public void run() {
                // File work runs off the main thread, and the handler message hands the results
                // back.
                photoFile = new File(photoFrame.getAbsolutePhotoPath(context));

                uploadBucket = "luzern-android";
                originalPath = photoFrame.getOriginalPhotoPath();

                // Any original path starting with "http", which includes "https", goes to the
                // "facebook" bucket. Every other path stays in "luzern-android".
                if (photoFrame.getOriginalPhotoPath().startsWith("http") || photoFrame.getOriginalPhotoPath().startsWith("https")) {
                    uploadBucket = "facebook";
                }

                if (uploadBucket.equals("luzern-android")) {
                    try {
                        // Only local photos go through prepareUploadPhoto. If it throws, photoFile
                        // keeps the unprocessed file and the upload still proceeds.
                        photoFile = CacheFiles.prepareUploadPhoto(context, photoFile);
                    }
                    catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                // The message's value is never read. It only triggers handleMessage on the main
                // looper.
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    @Override
    public void execute() {

        startUpload();
    }

}
