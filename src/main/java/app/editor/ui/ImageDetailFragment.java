/*
 * Shows the host activity's preview photos in a full-screen pager, where the user can mark or
 * unmark the photo on screen. onAttach reads the start page from the arguments before
 * onActivityCreated builds the toolbar, the pager and the listeners, in that order, because the
 * listeners use the toolbar's select button. Marks live in selectedPhotos within this fragment,
 * and the back action passes each marked photo to the activity's removeSelectedPhoto before
 * leaving. The activity's own toolbar and preview are hidden on entry and shown again in
 * onDestroyView.
 */
package app.editor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvetra.editor.TTImageSelectorActivity;
import com.cyvetra.editor.customwidget.HackyViewPager;
import com.cyvetra.editor.templates.item.SelectedPhoto;

import app.auth.BaseFragment;
import app.auth.DimenIds;
import app.auth.DrawableRes;
import app.auth.IdRes;
import app.auth.LayoutRes;
import app.editor.page.ImageUris;
import com.cyvetra.ver2.view.zoomimage.ZoomImageView;

import java.util.ArrayList;

public class ImageDetailFragment extends BaseFragment {

    private TTImageSelectorActivity activity;

    private Toolbar toolbar;
    private TextView titleText;
    private ImageButton selectButton;
    private HackyViewPager viewPager;
    private View hintView;

    private PhotoPagerAdapter pagerAdapter;
    /**
     * Top and bottom padding of every page, equal to the nav bar height, read in restoreState.
     */
    private int pagePadding;
    /**
     * Page shown first; stays 0 when there are no arguments.
     */
    private int startIndex = 0;
    private ArrayList<SelectedPhoto> photos;
    /**
     * Photos toggled with the select button; recreated empty in onActivityCreated.
     */
    private ArrayList<SelectedPhoto> selectedPhotos;

    @Override
    protected void initViews(View view) {
        this.toolbar = (Toolbar)this.findView(view, IdRes.toolBar);
        this.viewPager = ((HackyViewPager)view.findViewById(IdRes.viewpager));
        this.hintView = view.findViewById(IdRes.layout_hint);
    }

    @Override @SuppressLint("InflateParams")
    protected void restoreState(Bundle savedInstanceState) {
        this.activity = (TTImageSelectorActivity)this.getActivity();
        // set PagePadding height
        pagePadding = activity.getResources().getDimensionPixelOffset(DimenIds.nav_bar_height);

    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.com_tt_editor_is_image_detailview;
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void clearData() {

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity.onTopFragmentChanged(this);
        this.activity.hideToolbarAndPreview();

        // The pager shows the activity's list itself, so page indexes match the activity's preview
        // order.
        photos = activity.getPreviewPhotos();
        selectedPhotos = new ArrayList<SelectedPhoto>();

        setupToolbar();
        setupViewPager();
        setupListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(getArguments() != null) {
            startIndex = getArguments().getInt(PARAM_DEFAULT_CURRENT_INDEX);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.activity.showToolbarAndPreview();
    }

    private void setupListeners() {
        this.toolbar.findViewById(IdRes.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Detaches the pages before handing the marked photos to the activity and going
                // back.
                viewPager.setAdapter(null);
                for (SelectedPhoto photo : selectedPhotos) {

                    activity.removeSelectedPhoto(photo);
                }

                activity.onBackPressed();
            }
        });

        this.selectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Toggles the current page's photo in selectedPhotos, then refreshes the button
                // for that page.
                final SelectedPhoto selectedPhoto = photos.get(viewPager.getCurrentItem());
                if(selectedPhotos.contains(selectedPhoto) == true)
                {
                    selectedPhotos.remove(selectedPhoto);
                }
                else
                {
                    selectedPhotos.add(selectedPhoto);
                }



                updateSelection(viewPager.getCurrentItem());
            }

        });
    }

    // 툴바 셋업
    private void setupToolbar() {
        // Inflated without a parent, so the layout's root params are dropped and the toolbar
        // supplies its own defaults in addView.
        final View toolbarView = ((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.com_tt_editor_toolbar_photopicker_detail, null);
        this.titleText = toolbarView.findViewById(IdRes.txt_action_title);
        this.selectButton = toolbarView.findViewById(IdRes.action_select);

        this.toolbar.removeAllViews();
        this.toolbar.addView(toolbarView);
        this.toolbar.setContentInsetsAbsolute(0, 0);

    }

    public static ImageDetailFragment newInstance(int defaultIdx) {
        final ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ImageDetailFragment.PARAM_DEFAULT_CURRENT_INDEX,defaultIdx);
        fragment.setArguments(args);
        return fragment;
    }

    // 뷰페이저 셋업
    private void setupViewPager() {
        this.pagerAdapter = new PhotoPagerAdapter(photos);
        this.viewPager.setAdapter(this.pagerAdapter);
        // The start page is set before the listener is added, so updateSelection is called
        // directly below to make the title and button match it.
        this.viewPager.setCurrentItem(startIndex);
        // Keeps up to two pages alive on each side, so nearby images need not reload when swiping
        // back.
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

                // Refreshes on every scroll frame with the leftmost visible page, since
                // onPageSelected is left empty.
                updateSelection(position);

            }

            @Override
            public void onPageSelected(int position) {
            }
        });
        updateSelection(startIndex);
    }

    private void updateSelection(int index) {
        // Indexes that are negative or past the end are ignored.
        if (index < this.photos.size()) {

            // 이거는 타이틀이 2/3, 3/3 이런식으로 나오게 하기 위함
            if(index >= 0)
            {
                // Index 1 of 3 photos shows "2/3".
                this.titleText.setText(String.valueOf(index + 1) + "/" + String.valueOf(this.photos.size()));

                final SelectedPhoto currentPhoto = photos.get(index);

                // 선택되었는지, 상태 설정
                final boolean isCandidate = activity.containsCandidate(currentPhoto);
                // Candidate photos hide the select button and show the hint instead.
                this.selectButton.setVisibility(isCandidate ? View.GONE : View.VISIBLE);

                this.hintView.setVisibility(isCandidate ? View.VISIBLE : View.GONE);

                // The button's selected state is the inverse of membership: an unmarked photo
                // shows the button selected.
                this.selectButton.setSelected(!this.selectedPhotos.contains(currentPhoto));
            }
        }

    }

    /**
     * Builds one zoomable page per photo and removes it on destroy; a page is matched to its
     * object by identity.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        private ArrayList<SelectedPhoto> photos;

        public PhotoPagerAdapter(ArrayList<SelectedPhoto> photos) {
            this.photos = photos;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);

        }

        @Override
        public int getCount() {
            if(this.photos == null) {
                return 0;
            }
            return this.photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            final ImageView imageView = new ZoomImageView(container.getContext(), null);
            imageView.setPadding(0, pagePadding, 0, pagePadding);

            final SelectedPhoto photo = photos.get(position);
            String uri = photo.getOriginalPhotoPath();
            // Paths beginning with "http", which includes "https", load directly; any other path
            // is resolved from the photo's mediaId through ImageUris.
            if(!(uri.startsWith("http") || uri.startsWith("https")))
            {
                uri = ImageUris.getImageUri(photo.mediaId).toString();
            }

            // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk, and
            // the placeholder shows without animation while loading.
            Glide
                    .with(activity)
                    .load(uri)
                    .placeholder(DrawableRes.photo_none_square_02)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);

            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;

        }

    }

    /**
     * Argument key for the start page index.
     */
    private static final String PARAM_DEFAULT_CURRENT_INDEX = "com.tt.editor.is.image.detailview.default_current_idx";


}
