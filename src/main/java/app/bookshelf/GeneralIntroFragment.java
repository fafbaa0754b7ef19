/*
 * Shows an onboarding screen inside a tab container: a ViewPager of pages built from the
 * general_introduction string array, plus a circle indicator and a start button. Each page pairs
 * one string with the drawable named introduce_<position>. loadArguments captures the activity,
 * resources and parent TabContainerFragment, then builds the pager and the start button, so
 * setupViews must already have bound the views. onActivityCreated registers this fragment as the
 * container's active child and fills the toolbar. The toolbar back and the start button both call
 * the container's cleanUp, and the start button also switches MainView's tab; onStopHook drops the
 * context, resources and pager references.
 */
package app.bookshelf;

import android.content.Context;
import app.util.ResourceUtils;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.BaseFragment;
import app.tab.TabContainerFragment;
import app.util2.AnimationUtils2;
import app.util2.AppUtils;
import app.util2.BitmapUtils;

import com.viewpagerindicator.CirclePageIndicator;

import hd.tintint.l.android.MainView;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTApp;
import hd.tintint.l.android.TTBasicActivity;

/**
 * Fragment for displaying general introduction/onboarding screens.
 * Shows a viewpager with introduction slides and a start button.
 */
public class GeneralIntroFragment extends BaseFragment {
    /**
     * The host activity held as a Context; it is set in loadArguments and set to null again in
     * onStopHook.
     */
    private Context context;
    private Resources resources;
    private TabContainerFragment navigator;

    private Toolbar toolbar;
    private RelativeLayout rootLayout;
    private ViewPager introPager;
    private IntroPagerAdapter pagerAdapter;
    private CirclePageIndicator pageIndicator;
    private Button startButton;

    /**
     * These decoded bitmaps stay in fields while they are the root and button backgrounds, and
     * onResumeHook takes them off the views.
     */
    private BitmapDrawable backgroundDrawable;
    private BitmapDrawable buttonDrawable;
    private TTBasicActivity activity;

    /**
     * Sets up the toolbar back navigation.
     */
    private void setupToolbarBack() {
        // Back is handled by the parent container's cleanUp rather than by the activity.
        toolbar.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.cleanUp();
            }
        });
    }

    /**
     * Sets up the toolbar title and clears previous views.
     */
    private void setupToolbarTitle(String title) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent, so the XML root's layout attributes are ignored and
        // the toolbar supplies its own layout params.
        View view = inflater.inflate(R.layout.toolbar_base, null);
        TextView toolbarTitle = (TextView) view.findViewById(R.id.txt_action_title);
        toolbarTitle.setText(title);
        // Removing earlier children first keeps repeated calls from stacking several title views
        // in the toolbar.
        toolbar.removeAllViews();
        toolbar.addView(view);
        // Zero insets let the custom title view start at the toolbar's edge instead of after the
        // default content inset.
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    /**
     * Sets up the start button with press listener.
     */
    private void setupStartButton() {
        // The handler casts the host activity to MainView, so a completed press assumes MainView
        // hosts this fragment.
        startButton.setOnTouchListener(new TTBasicActivity.TouchPressListener(){
            @Override
            public void onPressCompleted(View v){
                navigator.cleanUp();
                ((MainView) activity).selectTab(2);
            }
        });
    }

    /**
     * Sets up the viewpager with introduction text.
     */
    private void setupPager() {
        // Initial the sub general introduction view pager.
        pagerAdapter = new IntroPagerAdapter(activity,
                getResources().getStringArray(R.array.general_introduction));
        // One page is kept alive on each side of the current one, so at most three intro pages
        // exist at once.
        introPager.setOffscreenPageLimit(1);
        introPager.setAdapter(pagerAdapter);
        // With snap on, the indicator moves to a circle only when the page changes, instead of
        // sliding along with the scroll.
        pageIndicator.setSnap(true);
        pageIndicator.setViewPager(introPager);
    }

    /**
     * Pager adapter for introduction slides.
     * Each page shows an image with descriptive text.
     */
    private class IntroPagerAdapter extends PagerAdapter {
        private Context context;
        private String[] introTexts;

        // Image width relative to the screen width.
        final int imageWidth;
        // Image height from a fixed aspect ratio.
        final int imageHeight;

        final int textSize;
        final int textPadding;

        private IntroPagerAdapter(Context context, String[] introTexts) {
            this.context = context;
            this.introTexts = introTexts;
            // Both sizes are fixed when the adapter is built. With a 1080 px screen width, the
            // image is (int)(1080 * 0.66) = 712 px wide and (int)(712 * 0.803125) = 571 px tall.
            imageWidth = (int) (TTApp.screenWidthPx * 0.66F);
            imageHeight = (int) (imageWidth * 0.803125f);
            // The size is converted to pixels once here, and instantiateItem applies it with
            // COMPLEX_UNIT_PX so it is not scaled a second time.
            textSize = AppUtils.dpToPx(context, 18);
            textPadding = AppUtils.dpToPx(context, 10);
        }

        @Override
        public int getCount() {
            return introTexts.length;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return v == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String strCurrentText = introTexts[position];

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View introView = inflater.inflate(R.layout.general_intro_item_view, null);
            TextView textCom = (TextView) introView.findViewById(R.id.text);
            textCom.setText(strCurrentText);

            ImageView img = (ImageView) GeneralIntroFragment.this.findViewIn(introView, R.id.image);

            // Only an exact LARGE screen layout gets the computed sizes; every other size keeps
            // the dimensions from general_intro_item_view.
            if (TTApp.screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                // Set the image and text view size
                img.getLayoutParams().width = imageWidth;
                img.getLayoutParams().height = imageHeight;

                textCom.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                textCom.setPadding(textPadding, textPadding, textPadding, textPadding);
            }

            // The image is looked up by name from the same index as the text, so each string needs
            // a drawable named introduce_<index>; position 0 uses introduce_0.
            img.setImageResource(ResourceUtils.getResourceId(context,
                    "introduce_" + position));

            // The page must be added to the container here, and destroyItem removes the same
            // object.
            container.addView(introView);
            return introView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    protected void setupViews(View view) {
        toolbar = (Toolbar) findViewIn(view, R.id.toolBar);
        rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
        introPager = (ViewPager) view.findViewById(R.id.intro_viewpager);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.page_indicator);
        startButton = (Button) view.findViewById(R.id.start_btn);
    }

    @Override
    protected void initData() {
        // This needs context and resources from loadArguments and rootLayout and startButton from
        // setupViews.
        backgroundDrawable = new BitmapDrawable(resources,
                BitmapUtils.loadBitmap(context, Integer.valueOf(R.drawable.background_nav_tab)));
        rootLayout.setBackgroundDrawable(backgroundDrawable);

        buttonDrawable = new BitmapDrawable(resources,
                BitmapUtils.loadBitmap(context, Integer.valueOf(R.drawable.button_mid_combined)));
        startButton.setBackgroundDrawable(buttonDrawable);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sub_general_intro;
    }

    @Override
    protected void loadArguments(Bundle savedInstanceState) {
        context = getActivity();
        resources = context.getResources();
        activity = (TTBasicActivity) getActivity();
        navigator = (TabContainerFragment) getParentFragment();

        // setupPager touches introPager and pageIndicator, so setupViews must have run before this
        // point.
        setupPager();
        setupStartButton();
    }

    @Override
    protected void onResumeHook() {
        // Clears the backgrounds set in initData. A NullPointerException from views that are not
        // bound is swallowed.
        try {
            rootLayout.setBackgroundDrawable(null);
            startButton.setBackgroundDrawable(null);
        } catch (NullPointerException e) {

        }
    }

    @Override
    protected void onStopHook() {
        context = null;
        resources = null;
        pageIndicator = null;
        // Clearing the adapter makes ViewPager destroy its current pages through destroyItem
        // before the pager reference is dropped.
        introPager.setAdapter(null);
        introPager = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This relies on navigator having been set in loadArguments.
        navigator.setActiveChild(this);
        setupToolbarTitle(getString(R.string.how_to_enjoy_tintint));
        setupToolbarBack();
    }

    @Override
    protected String getScreenName() {
        return "SubGeneralIntro";
    }
}
