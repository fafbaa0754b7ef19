/*
 * Loads the details of one Instagram media item by id and, for images, records its URL and pixel
 * size on the shared InstagramMedia object. execute asks the Graph API for the item's media_type
 * and media_url. Items of other types, and images without a URL, end the task as a success without
 * calling the listener. For an image, a worker thread downloads the bitmap through Glide to
 * measure it, fills in url, width and height, calls onMediaLoaded and then marks success. A
 * missing response or a failed download reports failure through notifyListener(0).
 */
package app.editor.check;

import android.app.Activity;
import android.graphics.Bitmap;

import app.auth.AppConfig;
import app.http.WebServiceClient;
import app.net.JsonObjectHandler;
import app.task.Task2;
import app.util2.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class InstagramMediaTask
        extends Task2<InstagramMediaTask.InstagramMedia> {

    private OnMediaLoadedListener listener;
    private Activity activity;
    private InstagramMedia media;


    public InstagramMediaTask(Activity activity, InstagramMedia media, OnMediaLoadedListener listener) {
        super(media);
        this.activity = activity;
        this.media = media;
        this.listener = listener;
    }





    /**
     * Filled in two stages: InstagramMediaListTask sets index and id, and this task sets url,
     * width and height. The -1 sizes and empty url stay in place until an image is measured.
     */
    public static class InstagramMedia {
        public int index = -1;
        public int width = -1;
        public int height = -1;
        public String id = "";
        public String url = "";
    }






    public interface OnMediaLoadedListener {
        void onMediaLoaded(InstagramMediaTask.InstagramMedia media);
    }






    @Override
    public void execute() {
        StringBuilder sb = new StringBuilder();
        // A null or null-string id returns before any request is built.
        if (AppUtils.isNullOrNullString(media.id))
            return;

        String accessToken = AppConfig.instagramAccessToken;

        sb.append(System.getProperty("tintint.instagram", "https://graph.instagram.com")).append("/").append(media.id)
                .append("?fields=id,media_type,media_url,username,timestamp&")
                .append("access_token=").append(accessToken);

        WebServiceClient.getInstance().get2(sb.toString(), new JsonObjectHandler(activity) {
            @Override
            public void onResult(int statusCode, String status, String statusMessage, final JSONObject res) {
                // A request that failed has no JSON body.
                if (res == null) {
                    notifyListener(0);
                    return;
                }
                String mediaType = res.optString("media_type");
                // Only "IMAGE" items are measured; any other media_type still ends in success but
                // leaves url and size at their defaults.
                if (!mediaType.equals("IMAGE")) {
                    succeed();
                }
                else {
                    final String url = res.optString("media_url", "");
                    if (AppUtils.isNullOrNullString(url))
                        succeed();
                    else {
                        // get() blocks until the bitmap is decoded, so it runs off the callback
                        // thread. If it fails, the task reports failure without the listener.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Integer.MIN_VALUE requests the original image size
                                    FutureTarget<Bitmap> target = Glide.with(activity).asBitmap().load(url)
                                            .submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
                                    // Blocks this worker until Glide has fetched and decoded the
                                    // full-size bitmap.
                                    Bitmap bitmap = target.get();
                                    media.url = url;
                                    media.width = bitmap.getWidth();
                                    media.height = bitmap.getHeight();
                                    // The size is read before clear, which releases the bitmap
                                    // back to Glide.
                                    Glide.with(activity).clear(target);

                                    // The listener runs on this worker thread, not on the thread
                                    // that started the task, and before succeed().
                                    listener.onMediaLoaded(media);
                                    succeed();
                                }
                                catch (ExecutionException e) {
                                    e.printStackTrace();
                                    notifyListener(0);
                                }
                                catch (InterruptedException e) {
                                    e.printStackTrace();
                                    notifyListener(0);
                                }
                            }
                        });
                        thread.start();
                    }
                }
            }
        });
    }

}
