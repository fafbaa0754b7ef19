/*
 * Shows one upload item at a time: a swipeable pager of full photos over the activity's upload
 * list, a reduced page preview, and a status or warning panel for the selected item.
 * onActivityCreated creates the fade animator, builds the pager and shows the starting item. Each
 * page selection updates the panel and starts a background task that loads the project page bitmap
 * into the preview area. refresh re-reads the activity's list and updates only the panel. The
 * position field is shared by the pager listener, updateItem and refresh.
 */
package app.bookshelf;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.auth.BaseFragment;
import app.editor.page.ImageUris;
import app.model.FrameSlot;
import app.model.ProjectPage;
import app.util2.BitmapUtils;

import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTUploadActivity;
import com.cyvetra.editor.customwidget.HackyViewPager;
import hd.tintint.l.android.database.DBAgent;

import java.util.ArrayList;

import com.github.chrisbanes.photoview.PhotoView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class UploadPageFragment extends BaseFragment {

    private TTUploadActivity activity;

    private static final String PARAM_POSITION = "hd.tintint.l.android.page.UploadPageFragment";

    /**
     * Selected item index: read from the arguments, clamped in setupPager and replaced on each
     * page selection.
     */
    private int position;

    private Context context;

    private HackyViewPager viewPager;

    private PreviewPagerAdapter pagerAdapter;

    private ArrayList<FrameSlot> items;

    private TextView statusText;

    private ImageView statusIcon;

    private View statusLayout;

    private TextView warnTitle;

    private TextView warnMessage;

    private View warnLayout;

    /**
     * Built once and restarted for each failed item shown, so it must exist before the first
     * updateItem call.
     */
    private ObjectAnimator fadeAnimator;

    private AVLoadingIndicatorView progressIndicator;

    private ImageView previewImage;

    private FrameLayout previewLayout;

    @Override
    protected void initViews(View target) {
        viewPager = (HackyViewPager) findView(target, R.id.viewpager);
        statusText = (TextView) findView(target, R.id.txt_status);
        statusIcon = (ImageView) findView(target, R.id.img_status);
        statusLayout = findView(target, R.id.layout_status);

        warnTitle = (TextView) findView(target, R.id.txt_warn_title);
        warnMessage = (TextView) findView(target, R.id.txt_warn_message);
        warnLayout = findView(target, R.id.layout_warn);

        previewImage = (ImageView) findView(target, R.id.img_preview);
        previewLayout = (FrameLayout) findView(target, R.id.layout_preview);

        progressIndicator = (AVLoadingIndicatorView) findView(target, R.id.indicatorView);
        progressIndicator.setIndicator("com.cyvetra.android.design.progress.TTBallClipRotateIndicator");
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        context = getContext();
        activity = (TTUploadActivity) getActivity();

        if (getArguments() != null) {
            position = getArguments().getInt(PARAM_POSITION, 0);
        }
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_page_upload;
    }

    @Override
    protected void clearData() {
        context = null;
        activity = null;
    }

    @Override
    protected void releaseResources() {

    }

    public static UploadPageFragment newInstance(int position) {
        UploadPageFragment fragment = new UploadPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: updateItem needs the animator from setupAnimator and the items list
        // filled in by setupPager.
        activity.onTopFragmentChanged(this);
        setupAnimator();
        setupPager();
        updateItem(position, true);
    }

    private void setupPager() {
        items = activity.getUploadItems();
        // Clamps an out-of-range start, for example 7 with 5 items becomes 4. An empty list is not
        // clamped, so the later items.get needs at least one item.
        if (position >= items.size() && items.size() > 0) {
            position = items.size() - 1;
        }

        pagerAdapter = new PreviewPagerAdapter(activity, items);
        viewPager.setAdapter(pagerAdapter);
        // The listener is added after this call, so the initial selection does not reach
        // onPageSelected; onActivityCreated shows that item itself.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Stored so that a later refresh updates the page the user is on.
                position = pos;
                updateItem(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupAnimator() {
        fadeAnimator = ObjectAnimator.ofFloat(warnLayout, View.ALPHA, 0, 1);
        fadeAnimator.setDuration(1000);
    }

    /**
     * hasPreview false keeps the current preview bitmap and updates only the panel.
     */
    private void updateItem(int pos, boolean hasPreview) {
        // Same clamp as setupPager, applied to the local index only.
        if (pos >= items.size() && items.size() > 0) {
            pos = items.size() - 1;
        }

        FrameSlot slot = items.get(pos);

        if (hasPreview) {
            // The slot's projectId is passed to the task.
            PreviewLoadTask task = new PreviewLoadTask(previewLayout, pos, slot.projectId);
            task.execute();
        }

        if (slot.failed) {
            warnTitle.setText(slot.errorTitle);
            warnMessage.setText(slot.errorMessage);

            statusLayout.setVisibility(View.GONE);
            warnLayout.setVisibility(View.VISIBLE);
            // Alpha is reset to 0 so the 1000 ms fade runs from fully transparent on every failed
            // item, even if the panel was already showing.
            warnLayout.setAlpha(0);
            fadeAnimator.start();

        } else {
            // Clears the texts of a previous failed item so they do not linger while the panel is
            // hidden.
            warnTitle.setText(null);
            warnMessage.setText(null);

            statusLayout.setVisibility(View.VISIBLE);
            warnLayout.setVisibility(View.GONE);

            // Status 2 means uploaded, 1 uploading and 0 waiting. Any other value leaves the status
            // text and icons as they were last set.
            if (slot.uploadStatus == 2) {
                statusText.setText(R.string.upload_status_uploaded);
                statusIcon.setImageResource(R.mipmap.icon_update_done);
                statusIcon.setVisibility(View.VISIBLE);
                progressIndicator.setVisibility(View.GONE);
            } else if (slot.uploadStatus == 1) {
                statusText.setText(R.string.upload_status_uploading);
                statusIcon.setVisibility(View.GONE);
                progressIndicator.setVisibility(View.VISIBLE);
            } else if (slot.uploadStatus == 0) {
                statusText.setText(R.string.upload_status_waiting);
                statusIcon.setImageResource(R.mipmap.icon_update_todo);
                statusIcon.setVisibility(View.VISIBLE);
                progressIndicator.setVisibility(View.GONE);
            }
        }
    }

    public void refresh() {
        if (activity == null) {
            return;
        }

        // Takes the activity's current list reference and skips the preview task, so only the
        // status panel changes.
        items = activity.getUploadItems();
        updateItem(position, false);
    }

    private static class PreviewPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        private ArrayList<FrameSlot> items;

        private TTUploadActivity activity;

        public PreviewPagerAdapter(TTUploadActivity activity, ArrayList<FrameSlot> items) {
            this.items = items;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * instantiateItem returns the page view itself as its key, so a view matches only itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so a view matches only itself.
            return view == o;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new PhotoView is created for each page; dontAnimate keeps Glide from cross-fading
            // over the placeholder.
            PhotoView photoView = new PhotoView(container.getContext());

            FrameSlot item = items.get(position);
            String imagePath = item.frame.getOriginalPhotoPath();
            // Same rule as the grid: paths not beginning with "http" are loaded through the URI
            // that ImageUris builds from mediaId.
            if (!imagePath.startsWith("http") && !imagePath.startsWith("https")) {
                imagePath = ImageUris.getImageUri(item.frame.mediaId).toString();
            }

            Glide.with(activity)
                    .load(imagePath).placeholder(R.mipmap.photo_none_square_02)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(photoView);

            // The page fills the pager; the same view is returned as the key checked by
            // isViewFromObject.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added and returned for this position.
            container.removeView((View) object);
        }
    }

    /**
     * Inner task that reads the fragment's context, items and previewImage. It adds a spinner to
     * the container in onPreExecute, builds the page file path in the background and removes the
     * spinner in onPostExecute.
     */
    public class PreviewLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private View container;

        private ProgressBar progressBar;

        private String projectId;

        private int position;

        /**
         * Sample size handed to BitmapUtils.loadBitmapScaled for the preview.
         */
        private final int sampleSize = 4;

        public PreviewLoadTask(View container, int position, String projectId) {
            this.container = container;
            this.position = position;
            this.projectId = projectId;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // context is null after clearData; returning null makes onPostExecute clear the
            // preview.
            if (context == null) {
                return null;
            }

            // The slot is read from the items list as it stands when the task runs, at the index
            // captured in the constructor.
            FrameSlot slot = items.get(position);
            // Without a frame tag there is no page to look up, so no bitmap is loaded.
            if (slot.frame.tag == null) {
                return null;
            }

            // The file path is the project's folder path followed by the page's file name, both
            // read from the database.
            String root = DBAgent.ProjectDao.findByProjectId(context, projectId).getFolderPath(context);
            ProjectPage page = DBAgent.ProjectPageDao.findPage(context, projectId, String.valueOf(slot.frame.tag));
            String path = root + page.file;
            return BitmapUtils.loadBitmapScaled(context, path, -1, -1, sampleSize);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ((ViewGroup) container).removeView(progressBar);
            // A null or recycled bitmap clears the preview instead of showing stale content.
            if (bitmap != null && !bitmap.isRecycled()) {
                previewImage.setImageBitmap(bitmap);
            } else {
                previewImage.setImageBitmap(null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the previous item's preview so it is not shown beside the spinner while the
            // new one loads.
            previewImage.setImageBitmap(null);
            progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleSmall);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Centres the small indeterminate spinner inside the preview FrameLayout.
            layoutParams.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(layoutParams);
            ((ViewGroup) container).addView(progressBar);
        }
    }
}
