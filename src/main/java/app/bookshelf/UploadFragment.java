/*
 * Shows the activity's upload list as a three-column grid of photo cells, each covered by an
 * overlay for its upload status and a warning badge when the item has failed. The fragment reads a
 * start position from its arguments. In onActivityCreated it builds the grid over the activity's
 * item list and, after the first layout, resumes an upload the activity has marked as pending.
 * refreshItem rebinds a single cell and flags it for a pop animation only when that cell is on
 * screen. Taps on a cell or on its badge go back to the activity through the adapter's listener.
 */
package app.bookshelf;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.BaseFragment;
import app.editor.page.ImageUris;
import app.model.FrameSlot;
import app.util2.AppUtils;

import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTUploadActivity;

import java.util.ArrayList;

public class UploadFragment extends BaseFragment {

    private TTUploadActivity activity;

    /**
     * Bundle key for the start position; newInstance writes it and restoreState reads it back.
     */
    private static final String PARAM_POSITION = "hd.tintint.l.android.page.UploadFragment";

    /**
     * Adapter position that setupRecyclerView scrolls to; it stays 0 when the fragment has no
     * arguments.
     */
    private int initialPosition;

    private Context context;

    private RecyclerView recyclerView;

    private UploadAdapter adapter;

    private GridLayoutManager layoutManager;

    @Override
    protected void initViews(View target) {
        recyclerView = (RecyclerView) findView(target, R.id.recycleView);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Both references are cached here and set to null in clearData, which is why refreshItem
        // checks activity before doing anything.
        context = getContext();
        activity = (TTUploadActivity) getActivity();

        if (getArguments() != null) {
            initialPosition = getArguments().getInt(PARAM_POSITION, 0);
        }
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_upload;
    }

    @Override
    protected void clearData() {
        context = null;
        activity = null;
    }

    @Override
    protected void releaseResources() {

    }

    /**
     * The position travels in the arguments Bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static UploadFragment newInstance(int position) {
        UploadFragment fragment = new UploadFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The span count of 3 must match the hard-coded % 3 and < 3 in GridSpacingDecoration. The 5 dp
     * gap is converted to pixels before it reaches the decoration. The scroll runs after the
     * adapter is attached so the target position exists.
     */
    private void setupRecyclerView() {
        layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UploadAdapter(context, activity.getUploadItems(), new UploadAdapter.UploadItemListener() {
            @Override
            public void onShowDetail(FrameSlot s) {
                activity.showInfoDialog(s.errorTitle, s.errorMessage);
            }

            @Override
            public void onRetry(FrameSlot s) {
                // indexOf compares with equals and returns -1 when the slot is no longer in the
                // activity's list.
                activity.showZoomOut(activity.getUploadItems().indexOf(s));
            }
        });
        recyclerView.addItemDecoration(new GridSpacingDecoration(AppUtils.dpToPx(context, 5)));
        recyclerView.setAdapter(adapter);
        layoutManager.scrollToPosition(initialPosition);
    }

    /**
     * Does nothing before the grid is set up or after clearData. position must be a valid index
     * into the activity's list, or items.get throws.
     */
    public void refreshItem(int position) {
        if (adapter == null || activity == null) {
            return;
        }

        ArrayList<FrameSlot> items = activity.getUploadItems();
        FrameSlot slot = items.get(position);
        // With no laid-out children both calls return NO_POSITION (-1), so no real position falls
        // in the range. Example: cells 3..8 visible, position 5 gives true and position 10 gives
        // false, so off-screen cells update without animating.
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        // The flag is set only when position lies between the two values read from the layout
        // manager. The adapter plays the cloud pop for a flagged status-2 slot and then clears the
        // flag.
        slot.playPopAnimation = position >= firstVisibleItem && position <= lastVisibleItem;
        // Points the adapter at the current list reference, then rebinds only this cell, which
        // runs onBindViewHolder and consumes the pop flag.
        adapter.setItems(items);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.onTopFragmentChanged(this);
        setupRecyclerView();
        // The listener removes itself on its first call, so the pending check runs once per view
        // creation. The flag is cleared before resumeUpload so a later layout cannot start the
        // upload twice.
        ViewTreeObserver vto = recyclerView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (activity.pendingUploadStart) {
                    activity.pendingUploadStart = false;
                    activity.resumeUpload();
                }
            }
        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops Glide's in-memory bitmap cache when the system reports low memory; the disk cache
        // is left alone.
        Glide.get(context).clearMemory();
    }

    public static class UploadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<FrameSlot> items;

        private UploadItemListener listener;

        private Context context;

        /**
         * Only swaps the reference; the caller must issue the notify call itself, as refreshItem
         * does.
         */
        public void setItems(ArrayList<FrameSlot> items) {
            this.items = items;
        }

        public interface UploadItemListener {
            void onShowDetail(FrameSlot s);

            void onRetry(FrameSlot s);
        }

        public UploadAdapter(Context context, ArrayList<FrameSlot> items, UploadItemListener listener) {
            this.context = context;
            this.items = items;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty grid instead of throwing.
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // There is only one view type, so every holder comes from onCreateViewHolder as an
            // UploadViewHolder.
            return 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof UploadViewHolder) {
                final FrameSlot item = items.get(position);
                final UploadViewHolder uploadHolder = (UploadViewHolder) holder;
                uploadHolder.item = item;
                // Any path not beginning with "http" is treated as local and replaced by the URI
                // that ImageUris builds from the frame's mediaId.
                String imagePath = item.frame.getOriginalPhotoPath();
                if (!imagePath.startsWith("http") && !imagePath.startsWith("https")) {
                    imagePath = ImageUris.getImageUri(uploadHolder.item.frame.mediaId).toString();
                }

                // The tag holds the model of the last successful load, so rebinding the same path,
                // as notifyItemChanged does, skips a reload and avoids placeholder flicker. The
                // tag is set only on success, so after a failed load the next bind tries again.
                if (uploadHolder.itemView.getTag() == null ||
                        !uploadHolder.itemView.getTag().toString().equals(imagePath)) {
                    Glide.with(context)
                            .load(imagePath).placeholder(R.mipmap.photo_none_square)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    ((UploadViewHolder) holder).itemView.setTag(model);
                                    // Returning false lets Glide put the drawable into the
                                    // ImageView itself.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false leaves failure handling to Glide, so the
                                    // placeholder remains.
                                    return false;
                                }
                            }).into(uploadHolder.photoView);
                }

                // Status 0 shows the bare photo, 2 shows the mask with the cloud icon, and any
                // other value shows the mask with the spinner.
                if (item.uploadStatus == 0) {
                    uploadHolder.maskView.setVisibility(View.GONE);
                    uploadHolder.uploadView.setVisibility(View.GONE);
                    uploadHolder.indicatorView.setVisibility(View.GONE);
                } else if (item.uploadStatus == 2) {
                    uploadHolder.maskView.setVisibility(View.VISIBLE);
                    uploadHolder.uploadView.setVisibility(View.VISIBLE);
                    uploadHolder.indicatorView.setVisibility(View.GONE);
                    uploadHolder.uploadView.setImageResource(R.mipmap.icon_update_cloud_01);

                    // Scales the cloud icon from 0.1 up to 1.4 and back to 1 over 500 ms. The flag
                    // is cleared so later rebinds of the same slot do not replay it.
                    if (item.playPopAnimation) {
                        PropertyValuesHolder animatorX = PropertyValuesHolder.ofFloat("scaleX", 0.1f, 1.4f, 1f);
                        PropertyValuesHolder animatorY = PropertyValuesHolder.ofFloat("scaleY", 0.1f, 1.4f, 1f);
                        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(uploadHolder.uploadView, animatorX, animatorY);
                        animator.setDuration(500);
                        animator.start();
                        item.playPopAnimation = false;
                    }
                } else {
                    uploadHolder.uploadView.setVisibility(View.GONE);
                    uploadHolder.maskView.setVisibility(View.VISIBLE);
                    uploadHolder.indicatorView.setVisibility(View.VISIBLE);
                }

                // The badge follows the failed flag on its own, whatever the upload status is.
                uploadHolder.warnView.setVisibility(item.failed ? View.VISIBLE : View.GONE);
                // Listeners are set again on every bind because holders are recycled and each
                // click must capture the slot bound now.
                if (listener != null) {
                    uploadHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onRetry(item);
                        }
                    });

                    uploadHolder.warnView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onShowDetail(item);
                        }
                    });
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed for layout params only; attachToRoot is false because
            // RecyclerView attaches the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_upload_item, parent, false);
            return new UploadViewHolder(view);
        }

        public class UploadViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public ImageView photoView;
            public ImageView warnView;
            public ImageView uploadView;
            public View maskView;
            public AVLoadingIndicatorView indicatorView;
            /**
             * Slot most recently bound to this holder.
             */
            public FrameSlot item;

            public UploadViewHolder(View view) {
                super(view);
                itemView = view;
                photoView = view.findViewById(R.id.img_photo);
                warnView = view.findViewById(R.id.img_warn);
                uploadView = view.findViewById(R.id.img_upload);
                maskView = view.findViewById(R.id.mask);
                indicatorView = view.findViewById(R.id.indicatorView);
                indicatorView.setIndicator("com.cyvetra.android.design.progress.TTBallClipRotateIndicator");
            }
        }
    }

    // Splits the horizontal spacing across the three grid columns; rows after the first get a top gap.
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Gap in pixels between neighbouring cells and between rows.
         */
        private final int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Views being removed can report NO_POSITION; their offsets stay zero.
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // Each column gets the same total horizontal inset, so all cells keep equal width.
            // Example, spacing 15: column 0 gets 0|10, column 1 gets 5|5, column 2 gets 10|0,
            // giving 15 px between neighbours. Integer division can make totals differ by a pixel,
            // for example 9, 8, 9 with spacing 14.
            int column = position % 3;
            if (column == 0) {
                outRect.right = spacing * 2 / 3;
                outRect.left = 0;
            } else if (column == 1) {
                outRect.left = spacing / 3;
                outRect.right = spacing / 3;
            } else {
                outRect.left = spacing * 2 / 3;
                outRect.right = 0;
            }

            // Positions 0..2 form the first row and get no top gap.
            if (position < 3) {
                outRect.top = 0;
            } else {
                outRect.top = spacing;
            }
        }
    }
}
