/*
 * RecyclerView adapter for the picker's photo grid, with optional header and footer views around
 * the photo cells. Each photo is loaded with Glide into a square target one third of the usable
 * screen width. PhotoListener supplies the checked and checkable state, the mark text and click
 * handling. After a successful load the cell's root view is tagged with the loaded model; that tag
 * lets a rebind skip reloading the same image and lets clicks through only once the image for the
 * current item has loaded.
 */
package app.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.cyvetra.android.design.view.AutoResizeTextView;

import app.auth.IdRes;
import app.auth.LayoutRes;
import app.editor.page.DeviceUtils;
import app.editor.page.ImageUris;
import app.shared.ImageUtils;

import java.util.ArrayList;

public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<PhotoItem> items;
    private PhotoListener listener;
    private int itemWidth;
    private Context context;

    private View headerView;
    private View footerView;

    public PhotoGridAdapter(Context context, ArrayList<PhotoItem> items, PhotoListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // The cast covers only the subtraction, then integer division follows: width 1080 px with
        // 5 dp = 13.75 px gives 1080 - 27.5 = 1052.5, cast to 1052, divided by 3 is 350.
        this.itemWidth = (int) (DeviceUtils.getScreenWidth(context) - DeviceUtils.dpToPx(5.0F, context) * 2.0F) / 3;
    }

    /**
     * Appends after the current items and reports only the new range; a null list is replaced by
     * an empty one first.
     */
    public void addItems(ArrayList<PhotoItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        int startPos = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(startPos, items.size());
    }

    /**
     * getItemCount already includes or excludes the footer when notifying. With 10 photos, setting
     * a footer inserts at position 10 (count 11); clearing it removes position 10 (count back to
     * 10).
     */
    public void setFooterView(View footer) {
        this.footerView = footer;
        if (this.footerView != null) {
            notifyItemInserted(getItemCount() - 1);
        } else {
            notifyItemRemoved(getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        // Adds one slot for each of header and footer that is set, e.g. 10 photos with both gives
        // 12.
        int count = items != null ? items.size() : 0;
        if (headerView == null && footerView == null) {
            return count;
        } else if (headerView == null && footerView != null) {
            count++;
        } else if (headerView != null && footerView == null) {
            count++;
        } else {
            count += 2;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Types are 0 for the header, 1 for the footer and 2 for photo cells; without a header,
        // position 0 is a photo.
        if (position == 0 && headerView != null) { // first cell
            return 0;
        }
        if (position == getItemCount() - 1 && footerView != null) { // last cell
            return 1;
        }
        return 2; // and others
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only photo cells are bound; header and footer holders have none of the cell views.
        if (getItemViewType(position) == 2) { // normal cell
            int realPosition = position;
            // A header takes adapter position 0, so photo positions shift down by one.
            if (headerView != null) {
                realPosition = position - 1;
            }
            final PhotoGridAdapter.PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            // Resets overlays and disables clicks until the image for this item has loaded.
            photoHolder.hideOverlays();
            final PhotoItem item = items.get(realPosition);
            photoHolder.item = item;
            photoHolder.url = item.getUrl();
            String url = photoHolder.url;
            // Non-HTTP urls are replaced by the media-store content URI for the item's id; the
            // "http" check already covers "https".
            if (!url.startsWith("http") && !url.startsWith("https")) {
                url = ImageUris.getImageUri(photoHolder.item.id).toString();
            }
            final String finalUrl = url;
            // The root tag holds the model of the last successful load, so a matching tag means
            // the image is already shown and no request is made.
            if (photoHolder.root.getTag() == null || !photoHolder.root.getTag().toString().equals(finalUrl)) {
                CustomTarget<Bitmap> imageTarget = new CustomTarget<Bitmap>(itemWidth, itemWidth) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // The holder may have been rebound to another item while loading; such a
                        // late result is dropped.
                        if (photoHolder.item != item) {
                            return;
                        }
                        photoHolder.photoView.setImageBitmap(bitmap);
                        // Bitmap color space is only available from API 26; an unrecognised color
                        // space marks the item unsupported even when its MIME type was accepted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (bitmap.getColorSpace() != null) {
                                // this is for secondary check ideally
                                photoHolder.item.colorSpace = bitmap.getColorSpace().getName();
                                if (!ImageUtils.Companion.isSupportedColorSpace(bitmap.getColorSpace().getName())) {
                                    photoHolder.item.supported = false;
                                }
                            }
                        }
                        if (photoHolder.item.supported) {
                            photoHolder.tipsView.setVisibility(View.GONE);
                        } else {
                            photoHolder.tipsView.setVisibility(View.VISIBLE);
                            // Unsupported items show the tips overlay labelled with their format.
                            photoHolder.formatText.setText(ImageUtils.formatLabel(photoHolder.item.mimeType));
                        }

                        photoHolder.root.setClickable(true);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                };
                Glide
                        .with(context)
                        .asBitmap()
                        .load(finalUrl)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                // Records the loaded model only if the holder still shows this
                                // item; returning false lets Glide still deliver the bitmap to
                                // imageTarget.
                                if (photoHolder.item == item) {
                                    photoHolder.root.setTag(model);
                                }
                                return false;
                            }
                        })
                        .into(imageTarget);
            } else {
                // image already loaded for this cell
                if (photoHolder.item.supported) {
                    photoHolder.tipsView.setVisibility(View.GONE);
                } else {
                    photoHolder.tipsView.setVisibility(View.VISIBLE);
                    photoHolder.formatText.setText(ImageUtils.formatLabel(photoHolder.item.mimeType));
                }
                photoHolder.root.setClickable(true);
            }

            // The mask is shown for checked items only, while the mark and its text are shown for
            // checked or checkable ones.
            photoHolder.maskView.setVisibility(listener.isChecked(item) ? View.VISIBLE : View.GONE);

            if (listener.isCheckable(item) || listener.isChecked(item)) {
                photoHolder.markView.setVisibility(View.VISIBLE);
            } else {
                photoHolder.markView.setVisibility(View.GONE);
            }

            if (listener.isCheckable(item) || listener.isChecked(item)) {
                photoHolder.textMark.setVisibility(View.VISIBLE);
            } else {
                photoHolder.textMark.setVisibility(View.GONE);
            }

            String displayText = listener.getDisplayText(item);
            // A newline in the listener's text switches the mark to two lines.
            if (displayText != null && displayText.contains("\n")) {
                photoHolder.textMark.setLines(2);
            } else {
                photoHolder.textMark.setLines(1);
            }
            photoHolder.textMark.setText(displayText);
            photoHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // quick check
                    if (photoHolder.bound && finalUrl.equals(String.valueOf(photoHolder.root.getTag()))) {
                        listener.onPhotoClick(item);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer are wrapped in a PhotoViewHolder without looking up any cell views.
        if (headerView != null && viewType == 0) return new PhotoViewHolder(headerView);
        if (footerView != null && viewType == 1) return new PhotoViewHolder(footerView);
        // Inflated against the parent for layout params but not attached; RecyclerView adds it.
        View cellView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_tt_editor_cell_photo_picker_item,
                parent, false);
        return new PhotoViewHolder(cellView);
    }

    // Interface
    public interface PhotoListener {
        /**
         * Get text to be displayed on the item's mark
         */
        String getDisplayText(PhotoItem item);
        void onPhotoClick(PhotoItem item);
        boolean isCheckable(PhotoItem item);
        boolean isChecked(PhotoItem item);
    }

    // ViewHolder class
    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public PhotoItem item;
        public ImageView photoView;
        public View maskView;
        public View markView;
        public View tipsView;
        public TextView formatText;
        public AutoResizeTextView textMark;
        public View root;

        public String url = "";
        public String lastTag = null;
        public String lastText = null;

        /**
         * Set by hideOverlays on every photo-cell bind; the click handler requires it.
         */
        public boolean bound;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            // Header and footer holders return early, leaving every cell field null, so
            // hideOverlays must never run on them.
            if (itemView == headerView) {
                return;
            }
            if (itemView == footerView) {
                return;
            }
            this.root = itemView;
            this.maskView = itemView.findViewById(IdRes.view_mask);
            this.markView = itemView.findViewById(IdRes.view_mark);
            this.tipsView = itemView.findViewById(IdRes.view_tips);
            this.textMark = (AutoResizeTextView) itemView.findViewById(IdRes.txt_mark);
            this.formatText = (TextView) itemView.findViewById(IdRes.tv_format);

            this.photoView = (ImageView) itemView.findViewById(IdRes.img_photo);

        }

        public void hideOverlays() {
            bound = true;
            maskView.setVisibility(View.GONE);
            markView.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
            textMark.setVisibility(View.GONE);
            root.setClickable(false);
        }
    }
}
