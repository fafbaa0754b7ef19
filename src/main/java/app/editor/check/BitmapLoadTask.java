/*
 * Downloads the image at the key's URL as a bitmap on a new worker thread and stores it in the
 * project editor under that URL. It reports 1 to the task listener on success, or 0 when the key
 * is null or the load fails.
 */
package app.editor.check;

import android.content.Context;
import android.graphics.Bitmap;

import app.task.Task2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import app.sticker.DownloadKey;
import app.card.ProjectEditor;

import java.util.concurrent.ExecutionException;

public class BitmapLoadTask extends Task2<DownloadKey> {
    private Context context;
    private ProjectEditor editor;
    private DownloadKey key;

    public BitmapLoadTask(Context context, ProjectEditor editor, DownloadKey key) {
        super(key);
        this.context = context;
        this.editor = editor;
        this.key = key;
    }

    @Override
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null key is reported as failure without starting any request.
                if (key == null) {
                    BitmapLoadTask.this.notifyListener(0);
                    return;
                }
                try {
                    // Passing Integer.MIN_VALUE for both sizes asks Glide for the original image
                    // size. Both caches are bypassed, so each run downloads afresh. get() blocks
                    // this worker thread until the load ends or the 10000 ms timeout passes.
                    Bitmap b = Glide.with(BitmapLoadTask.this.context)
                            .asBitmap()
                            .load(BitmapLoadTask.this.key.url)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .apply(RequestOptions.timeoutOf(10000))
                            .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                    // The bitmap is stored before the listener hears success, so the listener can
                    // read it from the editor at once. The listener is called on this worker
                    // thread.
                    BitmapLoadTask.this.editor.putBitmap(BitmapLoadTask.this.key.url, b);
                    BitmapLoadTask.this.notifyListener(1);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    BitmapLoadTask.this.notifyListener(0);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                    BitmapLoadTask.this.notifyListener(0);
                }
            }
        }).start();
    }
}
