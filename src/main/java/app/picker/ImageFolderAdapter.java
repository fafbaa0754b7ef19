/*
 * List adapter for the picker's folder list, showing a thumbnail and a label per PhotoItem.
 * getView recycles rows through ImageFolderViewHolder and tags each thumbnail with the item's
 * local path. Items whose extra is not an HTTP URL get their thumbnail from item.bitmap or from
 * loadThumbnail, an AsyncTask using the ImageLoader disk cache; the others are shown by
 * ImageLoader from the local path with a one-time fade. Pseudo-folder items, recognised by their
 * local path, then get fixed drawables and names.
 */
package app.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetra.android.design.progress.TTProgressLoading;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import app.auth.DrawableIds;
import app.auth.IdRes;
import app.auth.LayoutRes;
import app.editor.page.ImageOptionsFactory;
import app.util2.AppUtils;
import app.util2.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageFolderAdapter extends BaseAdapter {

    private ArrayList<PhotoItem> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Shared by every row's ImageLoader request so the fade-in runs once per URI.
     */
    private ImageLoadingListener imageLoader;

    public ImageFolderAdapter(Context context, ArrayList<PhotoItem> items) {
        imageLoader = new FadeInListener();
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * Loads the thumbnail for item in the background and stores it on item.bitmap so later getView
     * calls reuse it. A progress dialog is shown while it runs.
     */
    private synchronized void loadThumbnail(PhotoItem item, ImageFolderViewHolder holder) {
        new AsyncTask<Void, Void, Bitmap>() {
            TTProgressLoading progress;

            ImageLoader imageManager = ImageLoader.getInstance();
            File cachedFile = null;

            @Override
            public Bitmap doInBackground(Void... params) {
                String uri = item.getExtra();
                Bitmap bmp = null;
                try {
                    // The extra string is the cache key. A cached file is decoded directly;
                    // otherwise the image is loaded synchronously and written to the disk cache
                    // for next time.
                    cachedFile = imageManager.getDiskCache().get(uri);
                    if (cachedFile != null && cachedFile.exists()) {
                        bmp = BitmapFactory.decodeFile(cachedFile.getAbsolutePath());
                        item.bitmap = bmp;
                    } else {
                        bmp = imageManager.loadImageSync(uri);
                        if (bmp != null) {
                            imageManager.getDiskCache().save(uri, bmp);
                            item.bitmap = bmp;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                Bitmap bitmap = null;
                // A missing or recycled result falls back to decoding the cached file, if one was
                // found.
                if (result == null || result.isRecycled()) {
                    if (cachedFile != null) {
                        bitmap = BitmapFactory.decodeFile(cachedFile.getAbsolutePath());
                    }
                } else {
                    bitmap = result;
                }
                // The row may have been recycled for another item while loading; the bitmap is
                // applied only if the thumbnail tag still equals this item's local path.
                if (TextUtils.equals((CharSequence) holder.thumbnail.getTag(), item.getLocalPath())) {
                    holder.thumbnail.setImageBitmap(bitmap);
                    holder.path = item.getLocalPath();
                }
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }

            @Override
            protected void onPreExecute() {
                progress = TTProgressLoading.show(context, "", false);
            }
        }.execute();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageFolderViewHolder holder;
        if (convertView == null) {
            holder = new ImageFolderViewHolder();
            convertView = inflater.inflate(LayoutRes.com_tt_editor_is_imagefolders_list_item, null);
            holder.thumbnail = (ImageView) convertView.findViewById(IdRes.image);
            holder.name = (TextView) convertView.findViewById(IdRes.name);
            convertView.setTag(holder);
        } else {
            holder = (ImageFolderViewHolder) convertView.getTag();
        }

        PhotoItem item = items.get(position);
        // Set before any async load so stale loads for a recycled row can be recognised and
        // dropped.
        holder.thumbnail.setTag(item.getLocalPath());
        // Default label: the last path segment plus item.data in parentheses, e.g. "/sdcard/DCIM"
        // with data 12 gives "DCIM (12)".
        holder.name.setText(item.path.substring(item.path.lastIndexOf("/") + 1) + " (" + item.data + ")");
        try {
            if (item.path.startsWith("\u6211\u7684\u4f5c\u54c1/")) {
                // Cuts the segment after the last slash and drops its final three characters.
                String path = item.path.substring(item.path.lastIndexOf("/") + 1, item.path.length() - 3);
                holder.name.setText(path + " (" + item.data + ")");
            }
            // For extras that AppUtils.isHttpUrl rejects, the label becomes the full path and the
            // thumbnail is the item's own bitmap, or a placeholder while loadThumbnail runs.
            if (!AppUtils.isHttpUrl(item.getExtra())) {
                holder.name.setText(item.path + " (" + item.data + ")");

                Bitmap bitmap = item.bitmap;
                if (bitmap == null || bitmap.isRecycled()) {
                    holder.thumbnail.setImageBitmap(BitmapUtils.decodeBitmap(context, DrawableIds.photo_none));
                    loadThumbnail(item, holder);
                } else {
                    holder.thumbnail.setImageBitmap(item.bitmap);
                }
            } else {
                // Other items are loaded from the local path as a file URI, with FadeInListener
                // animating the first display.
                ImageLoader.getInstance().displayImage("file://" + item.getLocalPath(), holder.thumbnail,
                        ImageOptionsFactory.getOptions(), imageLoader);
            }
        } catch (Exception e) {
        }

        try {
            // Pseudo-folder placeholders keep the trailing slash in their url, and getLocalPath
            // returns that url unchanged, so these comparisons identify them.
            if (item.getLocalPath().equals("\u6211\u7684\u4f5c\u54c1/")) {
                holder.thumbnail.setImageBitmap(BitmapUtils.decodeBitmap(context, DrawableIds.tt_photos));
                holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.name.setText(item.path.substring(item.path.lastIndexOf("/") + 1));
            }
            if (item.getLocalPath().equals("\u6211\u7684Facebook/")) {
                holder.thumbnail.setImageBitmap(BitmapUtils.decodeBitmap(context, DrawableIds.logo_fb));
                holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                // item.path has no slash here, so lastIndexOf gives -1 and the substring starts at
                // index 2, dropping the two-character prefix written as two escapes.
                holder.name.setText(item.path.substring(item.path.lastIndexOf("/") + 3));
            }
            if (item.getLocalPath().equals("\u6211\u7684Instagram/")) {
                holder.thumbnail.setImageBitmap(BitmapUtils.decodeBitmap(context, DrawableIds.logo_ig));
                holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.name.setText(item.path.substring(item.path.lastIndexOf("/") + 3));
            }
        } catch (Exception e) {
        }
        return convertView;
    }

    private static class FadeInListener extends SimpleImageLoadingListener {
        /**
         * Static, so one list of already-faded URIs is shared by all adapters; synchronized
         * because listener callbacks and adapters may use it from several threads.
         */
        final static List<String> shownUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Fades only on a URI's first completed load; later displays of the same URI appear
            // without animation.
            if (loadedImage != null && !loadedImage.isRecycled()) {
                ImageView imageView = (ImageView) view;
                boolean firstLoading = !shownUrls.contains(imageUri);
                if (firstLoading) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    shownUrls.add(imageUri);
                }
            }
        }
    }

    public static class ImageFolderViewHolder {
        public TextView name;
        public ImageView thumbnail;
        /**
         * Set to the item's local path once loadThumbnail has applied its bitmap.
         */
        public String path = "";
    }
}
