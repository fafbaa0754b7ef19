/*
 * Makes sure a selected photo is available on the device before it is used. A non-HTTP path is
 * reported ready at once. An HTTP path is downloaded at full size through Glide and saved as a PNG
 * in the CacheFiles "photo" cache, unless that cache file already exists. The work runs on a new
 * thread, the result code reaches the task's own thread through CompletionHandler, and the
 * optional OnPhotoLoadedListener is called directly from the worker thread.
 */
package app.editor.check;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import app.editor.helper.CacheFiles;
import app.task.Task2;
import app.util2.AppUtils;

import com.bumptech.glide.Glide;
import com.cyvetra.editor.templates.item.SelectedPhoto;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class PhotoLoadTask
        extends Task2<SelectedPhoto> {
    private CompletionHandler handler;
    private Context context;
    private SelectedPhoto photo;
    /**
     * Optional and read only on the worker thread, so it must be set through setListener before
     * execute.
     */
    private OnPhotoLoadedListener listener;



    public PhotoLoadTask(Context context, SelectedPhoto photo) {
        super(photo);
        this.context = context;
        this.photo = photo;
        // Built in the constructor, so results arrive on the thread that creates the task, and
        // that thread needs a Looper.
        handler = new CompletionHandler(this);
    }


    public interface OnPhotoLoadedListener {
        void onPhotoReady(SelectedPhoto photo);
    }



    @Override
    public void execute() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A non-HTTP path needs no download, so it succeeds right away.
                if (!AppUtils.isHttpUrl(photo.getOriginalPhotoPath())) {
                    if (listener != null) {
                        listener.onPhotoReady(photo);
                    }
                    handler.sendEmptyMessage(1);
                    return;
                }
                else {
                    String originalPhotoPath = photo.getOriginalPhotoPath();
                    // The cache path is derived from the original URL, so a URL cached by an
                    // earlier task skips the download.
                    String path = CacheFiles.buildImagePath(context, "photo", originalPhotoPath);
                    File file = new File(path);
                    if (!file.exists()) {
                        try {
                            // Integer.MIN_VALUE requests the original image size
                            Bitmap bitmap = Glide.with(context).asBitmap().load(originalPhotoPath)
                                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                            CacheFiles.saveBitmapPng(context, bitmap, "photo", originalPhotoPath);
                        }
                        catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // A download that threw left no cached file, so the task reports a failure.
                    handler.sendEmptyMessage(file.exists() ? 1 : 0);
                }

                // Reached only on the HTTP path, after the result message, whether or not the file
                // was cached.
                if (listener != null) {
                    listener.onPhotoReady(photo);
                }
            }
        });
        thread.start();
    }



    public void setListener(OnPhotoLoadedListener listener) {
        this.listener = listener;
    }



    /**
     * Handler() with no Looper argument binds to the Looper of the thread that builds the task, so
     * the result runs there and not on the worker thread. Message 1 reports success, 0 failure.
     */
    private static final class CompletionHandler
            extends Handler {
        /**
         * The static handler reaches its task only through this field, not through a hidden
         * reference to an outer instance.
         */
        private PhotoLoadTask owner;

        public CompletionHandler(PhotoLoadTask wrapper) {
            this.owner = wrapper;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            this.owner.notifyListener(msg.what);
        }
    }

}
