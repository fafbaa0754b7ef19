/*
 * Runnable that applies the configured post-processor to an already decoded bitmap and hands the
 * result to a ProjectV2Store task tagged as coming from the memory cache. Permissions.runTask
 * decides how that task runs, using the options' sync-loading flag and the given Handler.
 */
package app.display;

import android.graphics.Bitmap;
import android.os.Handler;

import app.logging.ErrorLogger;
import app.util4.LoadedFrom;

final class PostProcessTask implements Runnable {
    private final ApiCallback displayer;
    private final Bitmap bitmap;
    private final PhotoRepository loadInfo;
    private final Handler handler;

    public PostProcessTask(ApiCallback apiCallback, Bitmap bitmap, PhotoRepository photoRepository, Handler handler) {
        this.displayer = apiCallback;
        this.bitmap = bitmap;
        this.loadInfo = photoRepository;
        this.handler = handler;
    }

    @Override
    public void run() {
        ErrorLogger.debug("PostProcess image before displaying [%s]", this.loadInfo.imageKey);
        // The post-processor comes from loadInfo.options and receives the original bitmap; its
        // return value, not the input bitmap, is what goes on to be displayed.
        Bitmap processedBitmap = this.loadInfo.options.getPostProcessor().process(this.bitmap);
        // LoadedFrom.MEMORY_CACHE is passed every time, whatever the bitmap's actual source was.
        Permissions.runTask(new ProjectV2Store(processedBitmap, this.loadInfo, this.displayer, LoadedFrom.MEMORY_CACHE), this.loadInfo.options.isSyncLoading(), this.handler, this.displayer);
    }
}
