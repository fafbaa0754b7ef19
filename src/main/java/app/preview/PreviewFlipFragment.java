/*
 * Shows a read-only preview of one stored project, choosing a page view from the project's product
 * id. onActivityCreated loads the project and its page list from the database, and loadPages sets
 * bookType and trims the list for some products and for the activity's flip side. showPageView
 * then hands the pages to one of five views: a curl view, a hardcover flip view paired with the
 * curl view, a vertical flip view inside a locked scroll view, a wooden-base view pager, or a
 * horizontal recycler view. bookType, previewPages and pageDir are shared by every adapter and
 * public query, so they must be set before any view is shown. Around a flip the host activity
 * calls prepareFlip, then restoreFlip, and it reads the position through getCurrentPageIndex.
 */
package app.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvetra.android.design.view.TTScrollView;
import com.cyvetra.editor.customwidget.CurlPage.CurlView;
import com.cyvetra.editor.templates.item.Page;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTPreviewActivity;
import hd.tintint.android.customwidget.flipview.FlipView;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Project;

import java.util.ArrayList;

import app.core.BaseFragment;
import app.cart.CartUtils;
import app.bitmap.BitmapPair;
import app.card.ProjectEditor;
import hd.tintint.android.customwidget.flipview.OverFlipMode;
import app.error.LayoutException;
import app.editor.page.Logger;
import app.model.ProjectPage;
import app.editor.helper.ProductHelper;
import app.render.PagePreviewRenderer;
import com.bumptech.glide.signature.ObjectKey;
import app.util2.AppUtils;
import app.util2.BitmapUtils;
import app.util3.ProjectXmlParser;

/**
 * Built through newInstance, whose arguments carry a project id, a start page index and an
 * optional page file path; onActivityCreated reads all three and needs the project id to be
 * present.
 */
public class PreviewFlipFragment extends BaseFragment {

    ////////////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////////////

    private static final String ARG_PROJECT_ID = "hd.tintint.l.android.PreviewFlipFragment.PROJECT_ID";
    /**
     * Serves both as an argument key and as the saved-instance key for the current view index
     * written in onSaveInstanceState.
     */
    private static final String ARG_PAGE_INDEX = "hd.tintint.l.android.page.PreviewFlipFragment.INDEX";
    /**
     * Holds a full file path; resolvePageIndex matches it against pageDir + page.file, so it must
     * use the same directory prefix to be found.
     */
    private static final String ARG_PAGE_FILE = "hd.tintint.l.android.page.PreviewFlipFragment.FILE";

    /**
     * Both actions are handled by PreviewBlurReceiver, which hides or restores the curl view while
     * a blur is shown over the preview.
     */
    private static final String ACTION_BLUR_SHOW = "hd.tintint.l.android.TTCoreActivity.ACTION_BLUR_SHOW";
    private static final String ACTION_BLUR_HIDE = "hd.tintint.l.android.TTCoreActivity.ACTION_BLUR_HIDE";

    /**
     * detectBookType picks one of these values from the product id, and showPageView maps each to
     * a view: APF to the curl view, portrait hardcover to the hardcover flip view plus curl view,
     * desk calendar, greeting and wall calendar to the flip view, bookshelf to the wooden-base
     * pager, and default to the recycler view.
     */
    private static final int BOOK_TYPE_DEFAULT = 0;
    private static final int BOOK_TYPE_APF = 1;
    private static final int BOOK_TYPE_DESK_CALENDER = 2;
    private static final int BOOK_TYPE_GREETING = 3;
    private static final int BOOK_TYPE_PORTRAIT_HARDCOVER = 4;
    private static final int BOOK_TYPE_WALL_CALENDER = 5;
    private static final int BOOK_TYPE_BOOKSHELF = 6;

    // tag of the calendar background image view
    private static final int CONTENT_IMAGE_INDEX = 90;

    ////////////////////////////////////////////////////////////////////////////
    // Variables
    ////////////////////////////////////////////////////////////////////////////

    private TTPreviewActivity activity;
    private View rootLayout;
    private TTScrollView scrollView;
    private CurlView curlView;  // for curl view
    private FlipView flipView; // for flip view
    private FlipView flipViewHardcover; // for hardcover view
    private RecyclerView recyclerView;
    private LinearLayout llWoodenBaseGroup;  // for wooden base group
    private ViewPager vpWoodenBase;          // for wooden base viewpager
    private ImageView ivWoodenBase;          // for wooden base image
    private ImageButton ibFlipBtn;             // flip button for wooden base
    private TextView tvFlipTitle;              // flip title for wooden base
    /**
     * A new instance is created and registered in onResume and unregistered in onPause, so it
     * exists only while the fragment is resumed.
     */
    private BroadcastReceiver blurReceiver;

    /**
     * Set by detectBookType during loadPages; the adapters, the receiver and the public methods
     * all branch on it, so it must be set before any of them runs.
     */
    private int bookType;
    /**
     * Page list after loadPages has filtered it; the curl provider (APF), flip adapter, pager
     * adapters and index lookups all read this same list object, while the hardcover path builds
     * its own sublists from it.
     */
    private ArrayList<ProjectPage> previewPages;
    /**
     * Absolute project folder ending in a slash, so each page's file name is simply appended to it
     * to get a loadable path.
     */
    private String pageDir;
    /**
     * Set only for the wooden-base calendar, from the second-to-last stored page, and drawn as the
     * base image by showWoodenBaseView.
     */
    private ProjectPage coverPage;
    private Project project;
    /**
     * Overlay images that loadTmpImages fills and shows over the curl view between prepareFlip and
     * restoreFlip, and that clearTmpImages empties and hides.
     */
    private ImageView leftTmpImage;
    private ImageView rightTmpImage;

    /**
     * View index saved by prepareFlip and passed back to showPageView by restoreFlip.
     */
    private int currentIndex = 0;
    /**
     * Keeps the curl view from receiving a second page provider when showPageView runs again
     * through restoreFlip; loadArguments resets it to false.
     */
    private boolean pageProviderSet;

    ////////////////////////////////////////////////////////////////////////////
    // Inner class
    ////////////////////////////////////////////////////////////////////////////

    private class PreviewBlurReceiver extends BroadcastReceiver {

        /**
         * On show, APF makes the curl view INVISIBLE, keeping its layout space, and hardcover
         * makes it GONE; on hide, APF makes it visible again and hardcover shows it only when the
         * hardcover flip view is on position 1, the open spread where inner sheets are curled.
         * Other book types ignore both actions.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(ACTION_BLUR_SHOW)) {
                if (bookType == BOOK_TYPE_APF) {
                    curlView.setVisibility(View.INVISIBLE);
                } else if (bookType == BOOK_TYPE_PORTRAIT_HARDCOVER) {
                    curlView.setVisibility(View.GONE);
                }
            } else if (intent != null && intent.getAction().equals(ACTION_BLUR_HIDE)) {
                if (bookType == BOOK_TYPE_APF) {
                    curlView.setVisibility(View.VISIBLE);
                } else if (bookType == BOOK_TYPE_PORTRAIT_HARDCOVER) {
                    curlView.setVisibility(flipViewHardcover.getCurrentPage() == 1 ? View.VISIBLE : View.GONE);
                }
            }
        }
    }//end InnerClass

    /**
     * Feeds the hardcover flip view with two-page spreads: position p shows page 2p-1 on the left
     * and page 2p on the right, and a side whose index falls outside the list is blank.
     * showHardcoverView passes the four outer pages, giving three positions: 0 shows page 0 on the
     * right, 1 shows pages 1 and 2, and 2 shows page 3 on the left.
     */
    public class HardcoverPageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private ArrayList<ProjectPage> pages;
        private String pageDir;

        public HardcoverPageAdapter(Context context, ArrayList<ProjectPage> pages, String pageDir) {
            super();
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.pages = pages;
            this.pageDir = pageDir;
        }

        @Override
        public int getCount() {
            // One spread per two pages plus one, because the first spread has only a right side; 4
            // pages give 4/2+1 = 3 spreads, and 5 pages also give 3, the last holding pages 3 and
            // 4.
            return (pages.size() / 2) + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cv;
            HardcoverPageHolder holder;

            // A recycled cell already carries its holder as its tag, so the two image lookups
            // happen only when a cell is first inflated.
            if (convertView == null) {
                holder = new HardcoverPageHolder();
                cv = inflater.inflate(R.layout.tmp_cell_preview_flip_hardcover, parent, false);
                holder.leftImage = (ImageView)cv.findViewById(R.id.img_preview_left);
                holder.rightImage = (ImageView)cv.findViewById(R.id.img_preview_right);
                cv.setTag(holder);
            } else {
                holder = (HardcoverPageHolder)convertView.getTag();
                cv = convertView;
            }

            //// for left image
            int rightIndex = position * 2;
            // The left page is the one just before the right page; position 1 gives right index 2
            // and left index 1.
            int leftIndex = rightIndex - 1;

            // Position 0 has no left page; the image is set to null so a recycled cell does not
            // keep an older bitmap.
            if (leftIndex < 0) {
                holder.leftImage.setImageBitmap(null);

            } else {
                // Each side is decoded synchronously inside getView with sample argument 1, every
                // time the flip view asks for the position.
                Bitmap leftBmp = BitmapUtils.loadBitmapSampled(context, pageDir + pages.get(leftIndex).file, 1);
                holder.leftImage.setImageBitmap(leftBmp);
            }

            //// for right image
            if (rightIndex > pages.size() - 1) {
                // Past the end of the list, for example position 2 of a 4-page list asks for index
                // 4, so the right side is cleared.
                holder.rightImage.setImageBitmap(null);

            } else {
                Bitmap rightBmp = BitmapUtils.loadBitmapSampled(context, pageDir + pages.get(rightIndex).file, 1);
                holder.rightImage.setImageBitmap(rightBmp);
            }

            // return cell view
            return cv;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        class HardcoverPageHolder {
            ImageView leftImage;
            ImageView rightImage;
        }
    }

    /**
     * Feeds the vertical flip view used for desk calendar, greeting and wall calendar types. Each
     * cell has an up image and a down image; greeting and wall calendar cells set both, while
     * other types set only the down image, leaving the up image as last bound or as inflated.
     */
    public class FlipPageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private ArrayList<ProjectPage> pages;
        private String pageDir;
        /**
         * Theme value read from the project's stored XML data; only the greeting card's inside
         * cell uses it to render its up image.
         */
        private String coverKey;
        private Rect pageSize;

        public FlipPageAdapter(Context context, ArrayList<ProjectPage> pages, String pageDir, Rect pageSize) {
            super();
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.pages = pages;
            this.pageDir = pageDir;
            this.pageSize = pageSize;
            // Reads the outer project field, so the adapter can only be built after
            // onActivityCreated has loaded the project.
            coverKey = ProjectXmlParser.getTheme(project.projectData);
        }

        @Override
        public int getCount() {
            // For a wall calendar 12 pages give 12/2+1 = 7 cells: a cover cell, five two-page
            // cells and a closing cell.
            if (bookType == BOOK_TYPE_WALL_CALENDER) {
                // NOTE: two pages are rendered into one tmp cell
                return pages.size() / 2 + 1;
            }

            return pages.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cv;
            FlipPageHolder holder;

            if (convertView == null) {
                holder = new FlipPageHolder();
                cv = inflater.inflate(R.layout.tmp_cell_preview_flip, parent, false);
                holder.upImage = (ImageView)cv.findViewById(R.id.img_preview_up);
                holder.downImage = (ImageView)cv.findViewById(R.id.img_preview_down);
                cv.setTag(holder);
            } else {
                holder = (FlipPageHolder) convertView.getTag();
                cv = convertView;
            }

            // Greeting and wall cells return here because their bind methods set both halves
            // themselves.
            if (bookType == BOOK_TYPE_GREETING) {
                bindGreetingCell(position, holder);
                return cv;
            }

            if (bookType == BOOK_TYPE_WALL_CALENDER) {
                bindWallCell(position, holder);
                return cv;
            }

            // Reads the outer previewPages rather than this.pages; showFlipView passes
            // previewPages in, so both refer to the same list.
            Bitmap bmp = BitmapUtils.loadBitmapSampled(context, pageDir + previewPages.get(position).file, 1);
            holder.downImage.setImageBitmap(bmp);

            // return cell view
            return cv;
        }

        /**
         * The greeting card has three cells: 0 puts the cover on the down half under a transparent
         * up half, 1 puts a theme-based inside image above the inside page, and 2 puts the page on
         * the up half, loaded with orientation argument 3, over a transparent down half. Positions
         * above 2 match no case and leave the recycled images as they were.
         */
        private void bindGreetingCell(int position, FlipPageHolder holder) {
            switch (position) {
                // cover
                case 0: {
                    // up is transparent image
                    Bitmap upBmp = BitmapUtils.createSolidColor(pageSize.width(), pageSize.height(), Color.TRANSPARENT);
                    // down is real image
                    Bitmap downBmp = BitmapUtils.loadBitmapSampled(context, pageDir + previewPages.get(position).file, 1);
                    holder.upImage.setImageBitmap(upBmp);
                    holder.downImage.setImageBitmap(downBmp);
                }
                break;
                // inside pages
                case 1: {
                    // up is inside image
                    Bitmap upBmp = PagePreviewRenderer.loadInsideUpImage(context, coverKey, 1);
                    // down is real image
                    Bitmap downBmp = BitmapUtils.loadBitmapSampled(context, pageDir + previewPages.get(position).file, 1);
                    holder.upImage.setImageBitmap(upBmp);
                    holder.downImage.setImageBitmap(downBmp);
                }
                break;
                case 2: {
                    // up is real image
                    Bitmap upBmp = BitmapUtils.loadBitmapSampledOriented(context, pageDir + previewPages.get(position).file, 1, 3);
                    // down is transparent image
                    Bitmap downBmp = BitmapUtils.createSolidColor(pageSize.width(), pageSize.height(), Color.TRANSPARENT);
                    holder.upImage.setImageBitmap(upBmp);
                    holder.downImage.setImageBitmap(downBmp);
                }
                break;
            }
        }

        /**
         * Cell 0 shows page 0 on the down half only, the last cell shows the last page on the up
         * half only, and every cell p between them shows pages 2p-1 above 2p. With 12 pages and 7
         * cells, cells 1 to 5 show pairs 1-2 through 9-10 and cell 6 shows page 11.
         */
        private void bindWallCell(int position, FlipPageHolder holder) {
            //// NOTE:
            //// two pages are rendered into one tmp cell
            //// | up   |
            //// | down |

            LinearLayout.LayoutParams downParams = (LinearLayout.LayoutParams) holder.downImage.getLayoutParams();
            // Pulls the down image 5 pixels up into the up image and centres it; this runs on
            // every bind because the cell may be recycled.
            downParams.topMargin = -5;
            downParams.gravity = Gravity.CENTER_HORIZONTAL;
            holder.downImage.setLayoutParams(downParams);

            // first page -> only down page
            if (position == 0) {
                // up is transparent image
                Bitmap upBmp = BitmapUtils.createSolidColor(pageSize.width(), pageSize.height(), Color.TRANSPARENT);
                // down is real image
                Bitmap downBmp = BitmapUtils.loadBitmapSampled(context, pageDir + previewPages.get(position).file, 1);
                holder.upImage.setImageBitmap(upBmp);
                holder.downImage.setImageBitmap(downBmp);

                // last page -> only up page
            } else if (position == getCount() - 1) {
                // up is real image
                Bitmap upBmp = BitmapUtils.loadBitmapSampled(context, pageDir + previewPages.get(pages.size() - 1).file, 1);
                // down is transparent image
                Bitmap downBmp = BitmapUtils.createSolidColor(pageSize.width(), pageSize.height(), Color.TRANSPARENT);
                holder.upImage.setImageBitmap(upBmp);
                holder.downImage.setImageBitmap(downBmp);

                // other pages -> up page & down page
            } else {
                // Cell 3 gives realIndex 6, so page 5 goes on top and page 6 below.
                int realIndex = position * 2;
                // up is left image
                Bitmap upBmp = BitmapUtils.loadBitmapSampled(context, pageDir + previewPages.get(realIndex - 1).file, 1);
                // down is right image
                Bitmap downBmp = BitmapUtils.loadBitmapSampled(context, pageDir + previewPages.get(realIndex).file, 1);
                holder.upImage.setImageBitmap(upBmp);
                holder.downImage.setImageBitmap(downBmp);
            }
        }

        class FlipPageHolder {
            ImageView upImage;
            ImageView downImage;
        }
    }//end InnerClass

    /**
     * Supplies bitmaps for the curl view. For APF and portrait hardcover each curl index is one
     * sheet whose front and back are two consecutive pages; for other types each index is one page
     * backed by a transparent bitmap.
     */
    private class CurlPageProvider implements CurlView.PageProvider {

        private Context context;
        private ArrayList<ProjectPage> pages;
        private String pageDir;
        private int pageType;

        private CurlPageProvider(Context context, ArrayList<ProjectPage> pages, String pageDir, int pageType) {
            this.context = context;
            this.pages = pages;
            this.pageDir = pageDir;
            this.pageType = pageType;
        }

        @Override
        public int getPageCount() {
            // Two pages make one sheet, so for the two-sided types the count is pages.size()/2,
            // for example 8 pages give 4 sheets.
            switch (pageType) {
                case BOOK_TYPE_APF:
                case BOOK_TYPE_PORTRAIT_HARDCOVER:
                    // two pages on each curl page
                    return pages.size() / 2;

                default:
                    return pages.size();
            }//end switch
        }

        @Override
        public void renderPage(BitmapPair pair, int width, int height, int index) {
            switch (pageType) {
                case BOOK_TYPE_APF:
                case BOOK_TYPE_PORTRAIT_HARDCOVER: {
                    // Sheet index 2 uses page 4 as the front and page 5 as the back, the back
                    // loaded with orientation argument 2.
                    int pageIndex = index * 2;
                    // front page image
                    Bitmap frontBmp = BitmapUtils.loadBitmapSampled(context, pageDir + pages.get(pageIndex).file, 1);
                    // back page image that need to be oriented
                    Bitmap backBmp = BitmapUtils.loadBitmapSampledOriented(context, pageDir + pages.get(pageIndex + 1).file, 1, 2);

                    // add border for hardcover
                    if (pageType == BOOK_TYPE_PORTRAIT_HARDCOVER) {
                        // Hardcover sheets get a 1-pixel black border on both faces; the returned
                        // bitmaps replace the loaded ones before they are stored.
                        frontBmp = BitmapUtils.addBorder(frontBmp, 1, Color.BLACK);
                        backBmp = BitmapUtils.addBorder(backBmp, 1, Color.BLACK);
                    }

                    pair.setBitmap(frontBmp, 1);
                    pair.setBitmap(backBmp, 2);
                }
                break;

                default: {
                    Bitmap frontBmp = BitmapUtils.loadBitmapSampled(context, pageDir + pages.get(index).file, 1);
                    // Single-page mode gives each sheet a transparent back sized to the width and
                    // height the curl view asks for.
                    Bitmap backBmp = BitmapUtils.createSolidColor(width, height, Color.TRANSPARENT);
                    pair.setBitmap(frontBmp, 1);
                    pair.setBitmap(backBmp, 2);
                }
                break;
            }//end switch
        }
    }//end InnerClass

    /**
     * Called by the curl view with its new size; recomputes the page rectangle for that size,
     * picks one-page or two-page mode, and turns the centring offsets into fractional margins.
     */
    private class CurlSizeObserver implements CurlView.SizeChangedObserver {

        private int pageType;

        private CurlSizeObserver(int pageType) {
            this.pageType = pageType;
        }

        @Override
        public void onSizeChanged(int w, int h) {
            // Once the activity is finishing nothing is recomputed and the previous mode and
            // margins stay.
            if (activity.isFinishing()) {
                return;
            }

            float pageOffsetX = 0;
            float pageOffsetY = 0;

            // Orientation comes from the view's own aspect ratio here, not from the device
            // configuration as in getPageRect.
            boolean isPortrait = w < h;
            Rect pageSize = calcPageRect(w, h, isPortrait);

            switch (pageType) {
                case BOOK_TYPE_APF:
                case BOOK_TYPE_PORTRAIT_HARDCOVER:
                    // two pages side by side
                    curlView.setViewMode(CurlView.SHOW_TWO_PAGES);
                    // Integer division runs before the value becomes a float; with w = 1000 and a
                    // 400-pixel page, two pages leave (1000-800)/2 = 100 pixels on each side,
                    // giving margin 100/1000 = 0.1.
                    pageOffsetX = (w - pageSize.width() * 2) / 2;
                    pageOffsetY = (h - pageSize.height()) / 2;
                    break;

                default:
                    // single page
                    curlView.setViewMode(CurlView.SHOW_ONE_PAGE);
                    pageOffsetX = (w - pageSize.width()) / 2;
                    pageOffsetY = (h - pageSize.height()) / 2;
                    break;
            }//end switch

            // Margins are fractions of the view size, equal on left and right and on top and
            // bottom, so the pages stay centred.
            curlView.setMargins(pageOffsetX / w, pageOffsetY / h, pageOffsetX / w, pageOffsetY / h);
        }
    }//end CurlSizeObserver

    ////////////////////////////////////////////////////////////////////////////
    // Common Setup
    ////////////////////////////////////////////////////////////////////////////

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_preview_flip;
    }

    @Override
    protected String getScreenName() {
        return "PreviewFlipFragment";
    }

    /**
     * Only looks up views; each starts hidden in practice until showPageView makes the one for the
     * current book type visible.
     */
    @Override
    protected void setupViews(View rootView) {
        rootLayout = rootView.findViewById(R.id.root_layout);
        // Preview scroll view
        scrollView = (TTScrollView)findView(R.id.scrollView);
        // for curl view
        curlView = (CurlView)findView(R.id.curlView);
        // for flip view
        flipView = (FlipView)findView(R.id.flipView);
        // for hardcover view
        flipViewHardcover = (FlipView)findView(R.id.flipView_hardcover);
        recyclerView = (RecyclerView)findView(R.id.recyclerView);
        // tmp left & right images when flip view
        leftTmpImage = (ImageView)findView(R.id.iv_left_tmp_image);
        rightTmpImage = (ImageView)findView(R.id.iv_right_tmp_image);
        // for wooden base group
        llWoodenBaseGroup = (LinearLayout)findView(R.id.ll_wooden_base_group);
        vpWoodenBase = (ViewPager)findView(R.id.vp_wooden_base);
        ivWoodenBase = (ImageView)findView(R.id.iv_wooden_base);
        ibFlipBtn = (ImageButton)findView(R.id.ib_flip_btn);
        tvFlipTitle = (TextView)findView(R.id.tv_flip_title);
    }

    /**
     * Caches the host cast to the preview activity, so hosting this fragment elsewhere throws
     * ClassCastException; also clears pageProviderSet so a new view tree receives a page provider
     * again.
     */
    @Override
    protected void loadArguments(Bundle args) {
        activity = (TTPreviewActivity)getActivity();
        pageProviderSet = false;
    }

    @Override
    protected void initData() {
    }

    /**
     * Order matters: the project must be loaded before pageDir is built, loadPages must run before
     * the start index is resolved, and both must finish before showPageView reads previewPages and
     * bookType.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // register current fragment to activity
        activity.setCurrentFragment(this);

        // load project
        project = DBAgent.ProjectDao.findByProjectId(activity, getArguments().getString(ARG_PROJECT_ID));
        // Builds an absolute folder path such as filesDir/<project folder>/ to which each page
        // file name is appended.
        pageDir = activity.getFilesDir() + "/" + project.folder + "/";

        // Any exception while loading, such as an index error when a product's trimming finds too
        // few pages or a failed number parse for a postcard, is logged and the activity is
        // finished; returning here means no view is shown.
        try {
            loadPages(project);

        } catch (Exception e) {
            Logger.printException(e);

            // finish activity to avoid the error
            activity.finish();
            return;
        }

        // move flipview to the relative position
        int pageIndex = getArguments().getInt(ARG_PAGE_INDEX, 0);

        // Saved state takes priority over the argument; the saved value came from
        // getCurrentPageIndex, so it is already a view index and resolvePageIndex is skipped.
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt(ARG_PAGE_INDEX, pageIndex);

        } else {
            // On a fresh start an optional page file argument is turned into a view index; without
            // one the argument index is kept.
            pageIndex = resolvePageIndex(pageIndex);
        }

        // init page view to show
        showPageView(pageIndex);
    }

    @Override
    protected void onResumeHook() {
    }

    @Override
    protected void onStopHook() {
    }

    /**
     * The curl view is resumed and the receiver registered on every resume; onPause undoes both,
     * keeping registration balanced.
     */
    @Override
    public void onResume() {
        super.onResume();
        curlView.onResume();
        registerBlurReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        curlView.onPause();
        unregisterBlurReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the index in view units, for example the curl spread index for APF rather than a
        // page index, which is what onActivityCreated passes straight to showPageView.
        outState.putInt(ARG_PAGE_INDEX, getCurrentPageIndex());
    }

    /**
     * A new receiver is made on each call, and the field always holds the one that onPause will
     * unregister.
     */
    private void registerBlurReceiver() {
        blurReceiver = new PreviewBlurReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BLUR_SHOW);
        filter.addAction(ACTION_BLUR_HIDE);
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(blurReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(blurReceiver, filter);
        }
    }

    /**
     * Unregisters the receiver made by the matching onResume and drops the reference.
     */
    private void unregisterBlurReceiver() {
        activity.unregisterReceiver(blurReceiver);
        blurReceiver = null;

    }

    /**
     * Matches the product id case-insensitively against fixed id groups; the first matching branch
     * wins and any id not listed falls to the default type, which is shown in the recycler view.
     */
    private void detectBookType(Project project) {
        // NOTE: soft cover(bunko) is the same as apf on preview
        if (project.product.equalsIgnoreCase("shashinbook") ||
                project.product.equalsIgnoreCase("bunko") ||
                project.product.equalsIgnoreCase("bunko-l") ||
                project.product.equalsIgnoreCase("squarebook") ||
                project.product.equalsIgnoreCase("layflat-squarebook-l")) {
            bookType = BOOK_TYPE_APF;

        } else if (project.product.equalsIgnoreCase("desk-calendar") ||
                project.product.equalsIgnoreCase("desk-calendar-landscape") ||
                project.product.equalsIgnoreCase("desk-calendar-s")) {

            bookType = BOOK_TYPE_DESK_CALENDER;

        } else if (project.product.equalsIgnoreCase("greeting-folded-card")) {
            bookType = BOOK_TYPE_GREETING;

        } else if (project.product.equalsIgnoreCase("shashinbook-h") ||
                project.product.equalsIgnoreCase("shashinbook-l") ||
                project.product.equalsIgnoreCase("shashinbook-portrait-l") ||
                project.product.equalsIgnoreCase("layflat-portraitbook-lh") ||
                project.product.equalsIgnoreCase("classic-clothbound-portraitbook")) {
            bookType = BOOK_TYPE_PORTRAIT_HARDCOVER;

        } else if (project.product.equalsIgnoreCase("wall-calendar")) {
            bookType = BOOK_TYPE_WALL_CALENDER;

        } else if (project.product.equalsIgnoreCase("wooden-base-calendar")) {
            bookType = BOOK_TYPE_BOOKSHELF;

            // handler for other pattern
        } else {
            bookType = BOOK_TYPE_DEFAULT;
        }//end if
    }

    ////////////////////////////////////////////////////////////////////////////
    // Other functions
    ////////////////////////////////////////////////////////////////////////////

    /**
     * calculate page rectangle from the display size and the current orientation
     *
     * @return a rectangle of the real page size
     */
    private Rect getPageRect() {
        // Uses the configuration orientation and the display size; the result feeds the recycler,
        // flip and wooden-base layouts.
        boolean isPortrait;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }

        DisplayMetrics metrics = AppUtils.getDisplayMetrics(activity);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        return calcPageRect(screenWidth, screenHeight, isPortrait);
    }

    /**
     * calculate page rectangle fitted into the given screen size
     *
     * @param screenWidth  display width
     * @param screenHeight display height
     * @param portrait     orientation
     * @return a rectangle of the real page size
     */
    private Rect calcPageRect(int screenWidth, int screenHeight, boolean portrait) {
        // virtual scale
        float scale = CartUtils.getScaleFactor(project.product);

        // padding of two pages side
        int paddingDp = portrait ? 48 : 72;

        // Each branch sets the side padding in dp for one group of product ids; the hardcover
        // group returns early through calcPortraitPageRect and then CartUtils.getPrintRect instead
        // of using the general sizing below.
        if (project.product.equalsIgnoreCase("shashinbook")) {
            paddingDp = portrait ? 8 : 84;

        } else if (project.product.equalsIgnoreCase("shashinbook-h") ||
                project.product.equalsIgnoreCase("shashinbook-l") ||
                project.product.equalsIgnoreCase("shashinbook-portrait-l") ||
                project.product.equalsIgnoreCase("layflat-portraitbook-lh") ||
                project.product.equalsIgnoreCase("classic-clothbound-portraitbook")) {
            // Hardcover pages are always sized as two portrait pages side by side, whatever
            // bookType says.
            Rect rect = calcPortraitPageRect(screenWidth, screenHeight, portrait);
            return CartUtils.getPrintRect(project.product, rect);

        } else if (project.product.equalsIgnoreCase("bunko") ||
                project.product.equalsIgnoreCase("bunko-l")) {
            paddingDp = portrait ? 8 : 84;

        } else if (project.product.equalsIgnoreCase("squarebook") ||
                project.product.equalsIgnoreCase("layflat-squarebook-l")) {
            paddingDp = portrait ? 8 : 84;

        } else if (project.product.equalsIgnoreCase("desk-calendar")) {
            paddingDp = portrait ? 24 : 48;

        } else if (project.product.equalsIgnoreCase("desk-calendar-landscape") ||
                project.product.equalsIgnoreCase("desk-calendar-s")) {
            paddingDp = portrait ? 24 : 48;

        } else if (project.product.equalsIgnoreCase("greeting-folded-card") ||
                project.product.equalsIgnoreCase("wall-calendar")) {
            paddingDp = portrait ? 48 : 20;
        }

        // Padding is applied to both sides, so 48 dp at density 2 becomes 96 pixels per side and
        // 192 in total.
        int padding = AppUtils.dpToPx(activity, paddingDp) * 2;

        // calculate page size
        int pageCount = 1;
        // APF splits the available width between two side-by-side pages; greeting and wall
        // calendar instead split the height between up and down halves below.
        if (bookType == BOOK_TYPE_APF) {
            pageCount = 2;
        }

        // APF book is double side
        float newW = (screenWidth - padding) / pageCount;

        pageCount = 1;

        // greeting card and wall calendar show up & down pages
        if (bookType == BOOK_TYPE_GREETING || bookType == BOOK_TYPE_WALL_CALENDER) {
            pageCount = 2;
        }

        // Both divisions are done in ints before being stored as floats. scale is height per unit
        // width, so the page fits the width unless that would exceed newH; for a 1080x1920
        // portrait screen, 192 pixels of padding and scale 1, newW = 888, newH = 1728 and the
        // result is 888x888, while in landscape 1920x1080 with 288 pixels of padding newH = 792 is
        // smaller than 1632, giving 792x792.
        float newH = (screenHeight - padding) / pageCount;

        // page height when the page fits the width
        float scaledH = scale * newW;

        // check the available height compared to the needed height
        if (newH < scaledH) {
            // scale width to fit the height
            return new Rect(0, 0, (int)(1.0f / scale * newH), (int)newH);
        }

        // return calculated page rect
        return new Rect(0, 0, (int)newW, (int)scaledH);
    }

    /**
     * store bitmap of two pages in the tmp images
     * the method works only for doublePage(curl view)
     */
    private void loadTmpImages() {
        // For APF this is the curl spread index; for hardcover it is the page index built by
        // getCurrentPageIndex, which is 0, the last index, or an even number from 2 upward.
        int curIndex = getCurrentPageIndex();
        Bitmap leftBmp = null;
        Bitmap rightBmp = null;

        // With no pages nothing is loaded and the overlays keep their previous state.
        if (previewPages == null || previewPages.size() == 0) {
            return;
        }

        // hardcover
        if (bookType == BOOK_TYPE_PORTRAIT_HARDCOVER) {
            // On the front or back cover both overlays stay empty. For an inner page index i the
            // overlays show pages i-1 and i, except that i = 2 has only a right page and i =
            // size-2 only a left page.
            if (curIndex == 0 || curIndex == previewPages.size() - 1) {
                leftBmp = null;
                rightBmp = null;

            } else {
                if (curIndex == 2) {
                    rightBmp = BitmapUtils.loadBitmapSampled(activity, pageDir + previewPages.get(curIndex).file, 1);

                } else if (curIndex == previewPages.size() - 2) {
                    leftBmp = BitmapUtils.loadBitmapSampled(activity, pageDir + previewPages.get(curIndex - 1).file, 1);

                } else {
                    leftBmp = BitmapUtils.loadBitmapSampled(activity, pageDir + previewPages.get(curIndex - 1).file, 1);
                    rightBmp = BitmapUtils.loadBitmapSampled(activity, pageDir + previewPages.get(curIndex).file, 1);
                }
            }

        } else if (bookType == BOOK_TYPE_APF) {
            // Spread 0 has only page 0 on the right, spread size/2 has only page 2n-1 on the left,
            // and any other spread n shows 2n-1 and 2n; with 10 pages, spread 3 gives pages 5 and
            // 6 and spread 5 gives page 9 alone.
            if (curIndex == 0) {
                leftBmp = null;
                rightBmp = BitmapUtils.loadBitmapSampled(activity, pageDir + previewPages.get(curIndex).file, 1);

            } else {
                if (curIndex == previewPages.size() / 2) {
                    leftBmp = BitmapUtils.loadBitmapSampled(activity, pageDir + previewPages.get(curIndex * 2 - 1).file, 1);
                    rightBmp = null;

                } else {
                    leftBmp = BitmapUtils.loadBitmapSampled(activity, pageDir + previewPages.get(curIndex * 2 - 1).file, 1);
                    rightBmp = BitmapUtils.loadBitmapSampled(activity, pageDir + previewPages.get(curIndex * 2).file, 1);
                }
            }
        }

        // resize the bitmap to the half of the curl view
        int w = curlView.getMeasuredWidth();
        // Uses the curl view's last measured size and the same page rectangle and offsets as
        // CurlSizeObserver, so the overlays line up with the curled pages.
        int h = curlView.getMeasuredHeight();
        // Width less than height counts as portrait, matching CurlSizeObserver's test.
        Rect pageSize = calcPageRect(w, h, w >= h ? false : true);
        float pageOffsetX = (w - pageSize.width() * 2) / 2;
        int pageOffsetY = (h - pageSize.height()) / 2;

        // The target is one page width: half of a 1000-pixel view is 500, minus a 100-pixel offset
        // gives 400.
        float targetWidth = (float)(w / 2) - pageOffsetX;

        // create Matrix for scaling bitmap
        float scale = 1;
        float matrixW = 0;

        // The factor comes from the left bitmap if there is one, otherwise from the right; both
        // bitmaps are scaled by the same factor, and with neither it stays 1.
        if (leftBmp != null) {
            matrixW = leftBmp.getWidth();
            scale = targetWidth / matrixW;

        } else if (rightBmp != null) {
            matrixW = rightBmp.getWidth();
            scale = targetWidth / matrixW;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // createBitmap with a matrix and filtering returns a scaled bitmap; a missing side stays
        // null and shows nothing.
        Bitmap resizedLeftBitmap = leftBmp != null
                ? Bitmap.createBitmap(leftBmp, 0, 0, leftBmp.getWidth(), leftBmp.getHeight(), matrix, true)
                : leftBmp;

        Bitmap resizedRightBitmap = rightBmp != null
                ? Bitmap.createBitmap(rightBmp, 0, 0, rightBmp.getWidth(), rightBmp.getHeight(), matrix, true)
                : rightBmp;

        // store lefttmp image and righttmp image
        leftTmpImage.setImageBitmap(resizedLeftBitmap);
        rightTmpImage.setImageBitmap(resizedRightBitmap);
        // Both overlays are made visible even when one holds no bitmap.
        leftTmpImage.setVisibility(View.VISIBLE);
        rightTmpImage.setVisibility(View.VISIBLE);
    }

    /**
     * clear tmp bmp images
     */
    private void clearTmpImages() {
        // Drops the overlay bitmaps and removes both views from layout; restoreFlip calls this 300
        // ms after rebuilding the curl view.
        leftTmpImage.setImageBitmap(null);
        rightTmpImage.setImageBitmap(null);
        leftTmpImage.setVisibility(View.GONE);
        rightTmpImage.setVisibility(View.GONE);
    }

    /**
     * NOTE: the page size rect is related to device page rect
     */
    private Rect getPortraitPageRect() {
        // Same orientation and display-size inputs as getPageRect, but sizes two portrait pages
        // side by side; showHardcoverView uses it for the hardcover flip view.
        boolean isPortrait;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }

        DisplayMetrics metrics = AppUtils.getDisplayMetrics(activity);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        return calcPortraitPageRect(screenWidth, screenHeight, isPortrait);
    }

    /**
     * NOTE: the page size rect is related to device page rect
     */
    private Rect calcPortraitPageRect(int screenWidth, int screenHeight, boolean portrait) {
        // Same scale rule as calcPageRect: width is halved between two pages and the full height
        // minus padding is available.
        float scale = CartUtils.getScaleFactor(project.product);

        int paddingDp = portrait ? 48 : 72;
        // The hardcover ids use 8 dp in portrait and 84 dp in landscape; any other id keeps 48 or
        // 72 dp.
        if (project.product.equalsIgnoreCase("shashinbook-h") ||
                project.product.equalsIgnoreCase("shashinbook-l") ||
                project.product.equalsIgnoreCase("shashinbook-portrait-l") ||
                project.product.equalsIgnoreCase("layflat-portraitbook-lh") ||
                project.product.equalsIgnoreCase("classic-clothbound-portraitbook")) {
            paddingDp = portrait ? 8 : 84;
        }

        int padding = AppUtils.dpToPx(activity, paddingDp) * 2;

        // two pages side by side
        float newW = (screenWidth - padding) / 2;
        // As in calcPageRect, the height limit wins when the width-fitted height would be taller;
        // newH 700 with scale 1.4 and newW 600 gives 500x700.
        float newH = screenHeight - padding;

        // page height when the page fits the width
        float scaledH = scale * newW;

        // check the available height compared to the needed height
        if (newH < scaledH) {
            // scale width to fit the height
            return new Rect(0, 0, (int)(1.0f / scale * newH), (int)newH);
        }

        return new Rect(0, 0, (int)newW, (int)scaledH);
    }//end calPortraitPageRect

    /**
     * Gives the gap used by SpacingDecoration: the page is centred in portrait or when there is
     * one page, for example (1080-888)/2 = 96 pixels, and landscape with several pages uses a
     * fixed 48 dp.
     */
    private int getPageOffsetX() {
        boolean isPortrait;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }

        DisplayMetrics metrics = AppUtils.getDisplayMetrics(activity);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // Sizes from calcPageRect on the full display, the same sizing showRecyclerView uses for
        // its cells.
        Rect rect = calcPageRect(screenWidth, screenHeight, isPortrait);

        int x;

        // center a single page, else use a fixed padding
        if (isPortrait || previewPages.size() == 1) {
            x = (screenWidth - rect.width()) / 2;

        } else {
            int padding = AppUtils.dpToPx(activity, 48);
            x = padding;
        }//end if

        return x;
    }

    /**
     * Turns an optional page file path into a view index for the current book type; without a
     * path, or when the path is not found, the passed index is returned, except for greeting
     * cards.
     */
    private int resolvePageIndex(int pageIndex) {
        String pageFile = getArguments().getString(ARG_PAGE_FILE);

        if (pageFile == null) {
            return pageIndex;
        }

        int index = -1;

        // fetch page index of the requested page file
        for (ProjectPage page : previewPages) {
            // Compares full paths, so the argument must include the same pageDir prefix.
            if (pageFile.equals(pageDir + page.file)) {
                index = previewPages.indexOf(page);
                break;
            }
        }

        // A missing page keeps the caller's index for all types except greeting, which falls
        // through to choose cell 1.
        if (index < 0 && bookType != BOOK_TYPE_GREETING) {
            return pageIndex;
        }

        if(bookType == BOOK_TYPE_APF) {
            // APF spreads hold pages 2n-1 and 2n, so odd indices round up: page 5 maps to spread 3
            // and page 4 to spread 2.
            pageIndex = index / 2 + (index % 2 == 1 ? 1 : 0);

        } else if(bookType == BOOK_TYPE_DESK_CALENDER){
            // Desk calendar shows one page per flip position, so the list index is used as is.
            pageIndex = index / 1;

        } else if(bookType == BOOK_TYPE_GREETING) {
            // Greeting with no matching page opens on cell 1, the inside spread.
            pageIndex = index < 0 ? 1 : index;

        } else if(bookType == BOOK_TYPE_WALL_CALENDER) {
            // Wall calendar cells pair pages the same way as APF spreads, so page 5 maps to cell
            // 3.
            pageIndex = index / 2 + (index % 2 == 1 ? 1 : 0);

        } else {
            pageIndex = index;
        }

        return pageIndex;
    }

    /**
     * For the four calendar ids, places a background image tagged CONTENT_IMAGE_INDEX in the flip
     * view's parent, sized from the flip width with a fixed aspect ratio and anchored bottom
     * centre, then brings the flip view in front; other products are left unchanged.
     */
    private void layoutCalendarOverlay(int flipW, int flipH) {
        if (project.product.equals("desk-calendar-landscape")) {
            int desiredContaintViewWidth = flipW - AppUtils.dpToPx(activity, 64);
            // With flipW 800 and 64 dp = 128 pixels, the background is 672 wide and round(672 *
            // 16.3 / 21) = 522 high.
            int desiredContaintViewHeight = Math.round((desiredContaintViewWidth * 16.3f) / 21f);
            ViewGroup containParent = (ViewGroup) flipView.getParent();

            // The tag lookup finds the view added by an earlier call, so repeated calls resize it
            // instead of adding another.
            ImageView containView = (ImageView) containParent.findViewWithTag(CONTENT_IMAGE_INDEX);
            if (containView == null) {
                containView = new ImageView(activity);
                containView.setTag(CONTENT_IMAGE_INDEX);
                containParent.addView(containView);
            }

            ImageView contentView = (ImageView) containParent.findViewWithTag(CONTENT_IMAGE_INDEX + 1);
            if(contentView == null) {
                contentView = new ImageView(activity);
                contentView.setTag(CONTENT_IMAGE_INDEX);
                containParent.addView(contentView);
            }

            containView.setImageResource(R.drawable.desk_calendar_landscape_display_bg);
            FrameLayout.LayoutParams containParam = (FrameLayout.LayoutParams) containView.getLayoutParams();
            containParam.width = desiredContaintViewWidth;
            containParam.height = desiredContaintViewHeight;
            containParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

            // On flip side 1 the strip image is cleared; otherwise the last page read fresh from
            // the database, not from the trimmed previewPages, is drawn into it.
            if(activity.getFlipSide() == 1) {
                contentView.setImageBitmap(null);
            } else {
                ArrayList<ProjectPage> projectPages = DBAgent.ProjectPageDao.listPages(activity, project.projectId);
                ProjectPage lastestPage = projectPages.get(projectPages.size() - 1);
                Bitmap bitmap = BitmapUtils.loadBitmap(activity, pageDir + lastestPage.file);
                contentView.setImageBitmap(bitmap);
            }

            FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            contentParams.width = desiredContaintViewWidth;
            // The strip height is 1.3/16.3 of the background height, so a 522-pixel background
            // gives a 42-pixel strip.
            contentParams.height = Math.round((desiredContaintViewHeight * 1.3f) / 16.3f);
            contentParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

            FrameLayout.LayoutParams flipViewParams = (FrameLayout.LayoutParams) flipView.getLayoutParams();
            flipViewParams.gravity = Gravity.TOP;
            // Bottom margin equals the background height minus the flip height passed in, for
            // example 522 - 436 = 86 pixels.
            flipViewParams.setMargins(0, 0, 0,  desiredContaintViewHeight - flipH);
            // Moving the flip view to the end of the child list makes it draw over the background
            // views.
            containParent.bringChildToFront(flipView);
        } else if (project.product.equals("wall-calendar")) {
            int desiredContaintViewWidth = flipW - AppUtils.dpToPx(activity, 48);
            // Wall calendar uses a 48 dp inset, a 22.3/30.2 ratio and a 15-pixel bottom margin,
            // and does not change the flip view's own layout params.
            int desiredContaintViewHeight = Math.round((desiredContaintViewWidth * 22.3f) / 30.2f);
            ViewGroup containParent = (ViewGroup) flipView.getParent();
            ImageView containView = (ImageView) containParent.findViewWithTag(CONTENT_IMAGE_INDEX);

            if(containView == null) {
                containView = new ImageView(activity);
                containView.setTag(CONTENT_IMAGE_INDEX);
                containParent.addView(containView);
            }

            containView.setImageResource(R.drawable.wall_calendar_display_bg);
            FrameLayout.LayoutParams containParam = (FrameLayout.LayoutParams) containView.getLayoutParams();
            containParam.width = desiredContaintViewWidth;
            containParam.height = desiredContaintViewHeight;
            // Fixed 15 pixels, not converted from dp.
            containParam.bottomMargin = 15;
            containParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            containParent.bringChildToFront(flipView);
        } else if (project.product.equalsIgnoreCase("desk-calendar-s")) {
            int desiredContaintViewWidth = flipW - AppUtils.dpToPx(activity, 64);
            // This background is taller than wide: 672 pixels wide gives round(672 * 16.5 / 10.8)
            // = 1027 high.
            int desiredContaintViewHeight = Math.round((desiredContaintViewWidth * 16.5f) / 10.8f);
            ViewGroup containParent = (ViewGroup) flipView.getParent();
            ImageView containView = (ImageView) containParent.findViewWithTag(CONTENT_IMAGE_INDEX);

            if(containView == null) {
                containView = new ImageView(activity);
                containView.setTag(CONTENT_IMAGE_INDEX);
                containParent.addView(containView);
            }

            containView.setImageResource(R.drawable.desk_calendar_s_display_bg);
            FrameLayout.LayoutParams containParam = (FrameLayout.LayoutParams) containView.getLayoutParams();
            containParam.width = desiredContaintViewWidth;
            containParam.height = desiredContaintViewHeight;
            containParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

            FrameLayout.LayoutParams flipViewParams = (FrameLayout.LayoutParams) flipView.getLayoutParams();
            flipViewParams.gravity = Gravity.TOP;
            flipViewParams.setMargins(0, 0, 0,  desiredContaintViewHeight - flipH);
            containParent.bringChildToFront(flipView);
        } else if (project.product.equalsIgnoreCase("desk-calendar")) {
            int desiredContaintViewWidth = flipW - AppUtils.dpToPx(activity, 64);
            // A 672-pixel width gives round(672 * 18.1 / 15) = 811 pixels high.
            int desiredContaintViewHeight = Math.round((desiredContaintViewWidth * 18.1f) / 15f);
            ViewGroup containParent = (ViewGroup) flipView.getParent();
            ImageView containView = (ImageView) containParent.findViewWithTag(CONTENT_IMAGE_INDEX);

            if(containView == null) {
                containView = new ImageView(activity);
                containView.setTag(CONTENT_IMAGE_INDEX);
                containParent.addView(containView);
            }

            containView.setImageResource(R.drawable.desk_calendar_display_bg);
            FrameLayout.LayoutParams containParam = (FrameLayout.LayoutParams) containView.getLayoutParams();
            containParam.width = desiredContaintViewWidth;
            containParam.height = desiredContaintViewHeight;
            containParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

            FrameLayout.LayoutParams flipViewParams = (FrameLayout.LayoutParams) flipView.getLayoutParams();
            flipViewParams.gravity = Gravity.TOP;
            flipViewParams.setMargins(0, 0, 0,  desiredContaintViewHeight - flipH);
            containParent.bringChildToFront(flipView);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //  Interfaces
    ////////////////////////////////////////////////////////////////////////////

    /**
     * load pages for pageview, especially for flipview
     *
     * @param project
     */
    private void loadPages(Project project) {
        // Sets bookType before the list is trimmed; showPageView and every adapter branch on it
        // afterwards.
        detectBookType(project);

        // load all project pages
        previewPages = DBAgent.ProjectPageDao.listPages(activity, project.projectId);

        // Drops the last stored page, keeps the new last one as containPage and drops it too, then
        // filters by flip side. Loops run from the end so a removal never shifts an index still to
        // be visited; with six pages left, side 0 keeps 0, 2 and 4, and side 1 keeps 1, 3 and 5
        // and then appends containPage.
        if (project.product.equalsIgnoreCase("desk-calendar-landscape")) {
            //remove tail pages
            previewPages.remove(previewPages.size() - 1);
            ProjectPage containPage = previewPages.get(previewPages.size() - 1);
            previewPages.remove(previewPages.size() - 1);
            // Side 2 removes every index that ProductHelper reports as a double-sided page for
            // this product.
            if (activity.getFlipSide() == 2) {
                for (int i = previewPages.size() - 1; i >= 0; i--) {
                    if (ProductHelper.isDoubleSidePage(project.product, i)) {
                        previewPages.remove(i);
                    }
                }
            } else if (activity.getFlipSide() == 0) {
                for (int i = previewPages.size() - 1; i >= 0; i--) {
                    if (i % 2 == 1) {
                        previewPages.remove(i);
                    }
                }
            } else if (activity.getFlipSide() == 1) {
                for (int i = previewPages.size() - 1; i >= 0; i--) {
                    if (i % 2 == 0) {
                        previewPages.remove(i);
                    }
                }
                previewPages.add(containPage);
            }
        } else if (project.product.equalsIgnoreCase("desk-calendar-s")) {
            // Only the last page is set aside; side 0 keeps even indices, side 1 keeps odd ones
            // plus containPage, and any other side keeps the full list.
            ProjectPage containPage = previewPages.get(previewPages.size() - 1);
            previewPages.remove(previewPages.size() - 1);
            if (activity.getFlipSide() == 0) {
                for (int i = previewPages.size() - 1; i >= 0; i--) {
                    if (i % 2 == 1) {
                        previewPages.remove(i);
                    }
                }
            } else if (activity.getFlipSide() == 1) {
                for (int i = previewPages.size() - 1; i >= 0; i--) {
                    if (i % 2 == 0) {
                        previewPages.remove(i);
                    }
                }
                previewPages.add(containPage);
            }
        } else if (project.product.equalsIgnoreCase("wooden-base-calendar")) {
            // The second-to-last page becomes the base image for showWoodenBaseView and the last
            // two pages are removed before the side filter.
            coverPage = previewPages.get(previewPages.size() - 2);
            previewPages.remove(previewPages.size() - 1);
            previewPages.remove(previewPages.size() - 1);
            if (activity.getFlipSide() == 0) {
                for (int i = previewPages.size() - 1; i >= 0; i--) {
                    if (i % 2 == 1) {
                        previewPages.remove(i);
                    }
                }
            } else if (activity.getFlipSide() == 1) {
                for (int i = previewPages.size() - 1; i >= 0; i--) {
                    if (i % 2 == 0) {
                        previewPages.remove(i);
                    }
                }
            }
        } else if (project.product.equalsIgnoreCase("postcard")) {
            // Loads the editor model to read each page's copy count; a LayoutException is printed
            // and the loop runs on whatever pages the editor holds.
            ProjectEditor projectEditor = ProjectEditor.createProject();

            try {
                projectEditor.loadProject(activity, project.product, project.projectData);
            } catch (LayoutException e) {
                e.printStackTrace();
            }

            // drop pages without copies
            ArrayList<Page> editorPages = projectEditor.getPages();
            // Removes the same index from the editor pages and from previewPages, so both lists
            // must hold pages in the same order; walking backwards keeps the remaining indices
            // aligned.
            for (int i = editorPages.size() - 1; i >= 0; i--) {
                Page editorpage = editorPages.get(i);
                String faceCopies = projectEditor.getFaceCopies(editorpage.editIdx);
                // The copy count is parsed as an int; a non-numeric value throws
                // NumberFormatException, which onActivityCreated catches.
                int faceCount = Integer.parseInt(faceCopies);
                if (faceCount <= 0) {
                    editorPages.remove(i);
                    previewPages.remove(i);
                }
            }
        }
    }

    /**
     * Runs once from onActivityCreated and again from restoreFlip for the two curl-based types.
     */
    private void showPageView(int pageIndex) {
        switch (bookType) {
            case BOOK_TYPE_APF:
                showCurlView(pageIndex);
                break;

            case BOOK_TYPE_PORTRAIT_HARDCOVER:
                showHardcoverView(pageIndex);
                break;

            case BOOK_TYPE_DESK_CALENDER:
            case BOOK_TYPE_GREETING:
            case BOOK_TYPE_WALL_CALENDER:
                showFlipView(pageIndex);
                break;

            case BOOK_TYPE_BOOKSHELF:
                showWoodenBaseView(pageIndex);
                break;

            default:
                showRecyclerView(pageIndex);
        }//end switch
    }

    /**
     * Shows all pages as curl sheets for APF; pageIndex is a spread index, as produced by
     * resolvePageIndex and getCurrentPageIndex.
     */
    private void showCurlView(int pageIndex) {
        // add curl view
        curlView.setVisibility(View.VISIBLE);

        // set page provider which gives pages
        if (!pageProviderSet) {
            // A provider is created only once per view tree, so a later call from restoreFlip
            // keeps the existing one.
            CurlPageProvider pageProvider = new CurlPageProvider(activity, previewPages, pageDir, bookType);
            curlView.setPageProvider(pageProvider);
            pageProviderSet = true;
        }

        // curl listener
        CurlSizeObserver sizeObserver = new CurlSizeObserver(bookType);
        // A new observer replaces the previous one on every call.
        curlView.setSizeChangedObserver(sizeObserver);

        // set current index according to page index
        curlView.setCurrentIndex(pageIndex);
    }

    private void showRecyclerView(int pageIndex) {
        //// add recycler view
        recyclerView.setVisibility(View.VISIBLE);

        // The list is as tall as one page and as wide as its parent, centred in the frame.
        Rect rect = getPageRect();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, rect.height());
        params.gravity = Gravity.CENTER;
        recyclerView.setLayoutParams(params);

        // set layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Each cell gets the same page rectangle as its size.
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(activity, project.product, previewPages, pageDir, getPageRect());
        recyclerView.setAdapter(adapter);

        // set space decoration
        recyclerView.addItemDecoration(new SpacingDecoration(getPageOffsetX()));

        // set current index according to page index
        layoutManager.scrollToPosition(pageIndex);
    }

    /**
     * The first two and last two pages go to the hardcover flip view and the rest to the curl
     * view; 12 pages give outer pages 0, 1, 10, 11 and inner pages 2 to 9, which make 4 sheets.
     * The hardcover positions are 0 for the closed front, 1 for the open spread and 2 for the
     * back. The curl view starts hidden when pageIndex is 0 or when pageIndex-2 exceeds the inner
     * count, so with 8 inner pages index 11 starts hidden and index 5 starts visible.
     */
    private void showHardcoverView(int pageIndex) {
        // NOTE: outer pages are shown by the hardcover flip view, inner pages by the curl view
        ArrayList<ProjectPage> flipPages = new ArrayList<ProjectPage>();
        ArrayList<ProjectPage> curlPages = new ArrayList<ProjectPage>();

        for (ProjectPage aPage : previewPages) {
            // indexOf returns the position of the first matching element, which decides which list
            // the page joins.
            int page = previewPages.indexOf(aPage);

            if (page < 2 || page >= previewPages.size() - 2) {
                flipPages.add(aPage);
            }

            if (page >= 2 && page < previewPages.size() - 2) {
                curlPages.add(aPage);
            }
        }

        // the origin page
        Rect rect = getPortraitPageRect();  // portrait page

        // two portrait pages
        int w = rect.width() * 2;
        // The flip view is two pages wide and one page tall plus 32 dp above and below.
        int h = rect.height() + AppUtils.dpToPx(activity, 32) * 2;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.gravity = Gravity.CENTER;
        // Sizes the hardcover flip view from calcPortraitPageRect, not from getPageRect.
        flipViewHardcover.setLayoutParams(params);

        // add flipview hardcover
        flipViewHardcover.setVisibility(View.VISIBLE);
        flipViewHardcover.setAdapter(new HardcoverPageAdapter(activity, flipPages, pageDir));
        flipViewHardcover.setOverFlipMode(OverFlipMode.GLOW);

        // move flip to the right position
        if (pageIndex == 0) {
            // Page 0 opens on the closed cover with a hint animation, the last page flips to the
            // back cover, and any other page opens the spread.
            flipViewHardcover.showFlipHint(true);

            // back cover
        } else if (pageIndex == previewPages.size() - 1) {
            flipViewHardcover.flipTo(2);

            // inner pages
        } else {
            flipViewHardcover.flipTo(1);
        }//end if

        // set listener to customize the flip action of flip view hardcover
        flipViewHardcover.setOnHardcoverFlipListener(new FlipView.OnHardcoverFlipListener() {
            @Override
            public void onHardcoverFlip(final FlipView hardcover, int page, boolean onFinish, long count) {
                // The curl view is shown when flipping back to or settling on the open spread, and
                // hidden when flipping back to the front cover or settling on the back cover.
                if (page == 1 && onFinish) {
                    curlView.setVisibility(View.VISIBLE);

                } else if (page == 0 && !onFinish) {
                    curlView.setVisibility(View.GONE);

                } else if (page == 2 && onFinish) {
                    curlView.setVisibility(View.GONE);

                } else if (page == 1 && !onFinish) {
                    curlView.setVisibility(View.VISIBLE);
                }


                // NOTE: block further flips for a short time
                rootView.setEnabled(false);
                // The root view stays disabled for 700 ms after each hardcover event, and both
                // canFlip methods return false during that time.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootView.setEnabled(true);
                    }
                }, 700);
            }

            @Override
            public boolean canFlipForward() {
                // Forward is allowed from the closed front (curl at 0 and hidden) or from the last
                // sheet while the curl view is visible; 8 inner pages make curlPages.size()/2 = 4.
                if (!rootView.isEnabled()) {
                    return false;
                }

                int index = curlView.getCurrentIndex();

                // front cover
                if (index == 0 && curlView.getVisibility() == View.GONE) {
                    return true;

                    // back cover
                } else if (index >= curlPages.size() / 2 && curlView.getVisibility() == View.VISIBLE) {
                    return true;
                }

                return false;
            }

            @Override
            public boolean canFlipBackward() {
                if (!rootView.isEnabled()) {
                    return false;
                }

                // Backward mirrors forward: from the first sheet while the curl view is visible
                // back to the front cover, or from the back cover while it is hidden.
                int index = curlView.getCurrentIndex();

                // front cover
                if (index == 0 && curlView.getVisibility() == View.VISIBLE) {
                    return true;

                    // back cover
                } else if (index >= curlPages.size() / 2 && curlView.getVisibility() == View.GONE) {
                    return true;
                }

                return false;
            }
        });

        // keep the curl view index in sync with the hardcover
        flipViewHardcover.setOnFlipListener(new FlipView.OnFlipListener() {
            @Override
            public void onFlippedTo(FlipView flipView, int page, long ts) {
                // front cover
                if (page == 0) {
                    // Landing on the front cover resets the curl view to its first sheet.
                    curlView.setCurrentIndex(0);

                    // back cover
                } else if (page == 2) {
                    // Rounds the sheet count up, so 8 inner pages give 4 and 7 give 4.
                    int index = curlPages.size() / 2 + curlPages.size() % 2;
                    curlView.setCurrentIndex(index);
                }
            }
        });

        // add curl view
        curlView.setVisibility(pageIndex - 2 == -2 || pageIndex - 2 > curlPages.size() ? View.GONE : View.VISIBLE);

        // set page provider which gives pages
        if (!pageProviderSet) {
            CurlPageProvider pageProvider = new CurlPageProvider(activity, curlPages, pageDir, bookType);
            curlView.setPageProvider(pageProvider);
            pageProviderSet = true;
        }

        // curl listener
        CurlSizeObserver sizeObserver = new CurlSizeObserver(bookType);
        curlView.setSizeChangedObserver(sizeObserver);

        // set current index according to page index
        int curlPageIndex = pageIndex - 2 >= 0 ? pageIndex - 2 : 0;
        // The page index is first shifted past the two front outer pages and then turned into a
        // sheet index rounding odd values up; pageIndex 5 gives 3 and then 3/2 + 1 = 2, and
        // pageIndex 4 gives 2 and then 1.
        curlPageIndex = curlPageIndex > curlPages.size() ? curlPages.size() - 1 : curlPageIndex;
        int index = curlPageIndex / 2 + (curlPageIndex % 2 == 1 ? 1 : 0);
        curlView.setCurrentIndex(index);
    }

    /**
     * The scroll view is a window upH tall over a flip view downH tall; once scrolled to the
     * bottom and locked, only the lower part of the flip view shows. For desk calendars the flip
     * view is twice the window, and for greeting and wall calendar both heights are equal.
     */
    private void showFlipView(int pageIndex) {
        scrollView.setVisibility(View.VISIBLE);

        // up & down page is the half of one page
        Rect rect = getPageRect();

        int w = rect.width();
        // A 500-pixel page height with 32 dp = 64 pixels gives upH 436 and downH 872.
        int upH = rect.height() - AppUtils.dpToPx(activity, 32);
        int downH = (rect.height() - AppUtils.dpToPx(activity, 32)) * 2;

        // Greeting and wall calendar cells hold two halves, so the window doubles to show the
        // whole cell.
        if (bookType == BOOK_TYPE_GREETING || bookType == BOOK_TYPE_WALL_CALENDER) {
            upH = (rect.height() - AppUtils.dpToPx(activity, 32)) * 2;
            downH = upH;
        }

        // In portrait this id shrinks width and both heights to 80 percent, truncated to ints.
        if (project.product.equals("desk-calendar-s")
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            upH = (int) (upH * 0.8f);
            downH = (int) (downH * 0.8f);
            w = (int) (w * 0.8f);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, upH);
        params.gravity = Gravity.CENTER;
        scrollView.setLayoutParams(params);

        FrameLayout.LayoutParams flipViewParms = new FrameLayout.LayoutParams(w, downH);
        flipView.setLayoutParams(flipViewParms);

        // Posted so the scroll runs after layout has sized the flip view; scrolling is then turned
        // off so the user cannot move the window.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                scrollView.setEnableScrolling(false);
            }
        });
        flipView.setVisibility(View.VISIBLE);
        flipView.setAdapter(new FlipPageAdapter(activity, previewPages, pageDir, getPageRect()));
        flipView.setOverFlipMode(OverFlipMode.GLOW);

        // move flip to the right position
        if (pageIndex == 0) {
            flipView.showFlipHint(true);

        } else {
            // Index 0 only shows the hint; any other index jumps straight to that flip position.
            flipView.flipTo(pageIndex);
        }

        // Receives the final width and window height, including the 80 percent reduction when it
        // applies.
        layoutCalendarOverlay(w, upH);

        // For these two ids layoutCalendarOverlay always adds the tagged background, so the lookup
        // below finds it and the flip button is placed relative to it.
        if (project.product.equals("desk-calendar-landscape") || project.product.equals("desk-calendar-s")) {
            activity.showFlipButton();
            ViewGroup containParent = (ViewGroup) flipView.getParent();
            ImageView containView = (ImageView) containParent.findViewWithTag(CONTENT_IMAGE_INDEX);
            // On API 17 and later the real display size, which includes system bars, is used.
            FrameLayout.LayoutParams containViewParam = (FrameLayout.LayoutParams) containView.getLayoutParams();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if(Build.VERSION.SDK_INT >= 17) {
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            } else {
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }
            // Centres the background on the whole display; a 1080-pixel display and a 672-pixel
            // background give layoutX 204.
            float layoutX = (float)(displayMetrics.widthPixels - (float)containViewParam.width) / 2;
            float layoutY = (float)(displayMetrics.heightPixels - (float)containViewParam.height) / 2;
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait the button sits below the background's right edge: 204 + 672 - 110 =
                // 766 at density 2, with the title centred under the background.
                float marginX = layoutX + containViewParam.width - AppUtils.dpToPx(activity, 55);
                float marginY = layoutY + containViewParam.height + AppUtils.dpToPx(activity, 20);
                activity.setFlipButtonMargin((int)marginX, (int)marginY);
                float titleX = layoutX + (containViewParam.width - AppUtils.dpToPx(activity, 40)) / 2.0f;
                float titleY = layoutY + containViewParam.height + AppUtils.dpToPx(activity, 20);
                activity.setFlipTitleMargin((int)titleX, (int)titleY);
            } else {
                // In landscape the button and title sit to the right of the background and are
                // centred vertically on the display.
                float marginH = AppUtils.dpToPx(activity, 55);
                float marginX = layoutX + containViewParam.width + AppUtils.dpToPx(activity, 60);
                float marginY = (displayMetrics.heightPixels - marginH) / 2;
                activity.setFlipButtonMargin((int)marginX, (int)marginY);
                float titleH = AppUtils.dpToPx(activity, 20);
                float titleX = layoutX + containViewParam.width + AppUtils.dpToPx(activity, 10);
                float titleY = (displayMetrics.heightPixels - titleH) / 2;
                activity.setFlipTitleMargin((int)titleX, (int)titleY);
            }
        } else {
            activity.hideFlipButton();
        }
    }

    /**
     * Shows the selected side's pages in a pager above a base image, with a button that asks the
     * activity to flip sides.
     */
    private void showWoodenBaseView(int pageIndex) {
        llWoodenBaseGroup.setVisibility(View.VISIBLE);

        // init wooden base flip button
        if (activity.getFlipSide() == 0) {
            tvFlipTitle.setText(R.string.project_flip_view_front);
        } else {
            tvFlipTitle.setText(R.string.project_flip_view_back);
        }

        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            // In landscape the button moves beside the base image at the top; removeRule needs API
            // 17, so older versions keep the layout as inflated.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ibFlipBtn.getLayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.removeRule(RelativeLayout.ALIGN_RIGHT);
                lp.removeRule(RelativeLayout.BELOW);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.iv_wooden_base);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                ibFlipBtn.setLayoutParams(lp);
            }
        }

        ibFlipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.clickFlipButton();
            }
        });

        Rect rect = getPageRect();

        // init wooden base background image
        Bitmap woodenbase = BitmapUtils.loadBitmap(activity, pageDir + coverPage.file);
        Bitmap firstPageBmp = BitmapUtils.loadBitmap(activity, pageDir + previewPages.get(0).file);
        // The base is drawn at the same scale as the page: a 1000-pixel page image over a
        // 2000-pixel base gives 0.5, so a 400-pixel page rect makes the base 800 wide and, for a
        // 600-pixel base height, 240 high.
        final float scaleW = (float)firstPageBmp.getWidth() / (float)woodenbase.getWidth();
        float imageW = (float)rect.width() / scaleW;
        float imageH = imageW * (float)woodenbase.getHeight() / (float)woodenbase.getWidth();
        ivWoodenBase.getLayoutParams().width = (int)imageW;
        ivWoodenBase.getLayoutParams().height = (int)imageH;
        ivWoodenBase.setImageBitmap(woodenbase);

        // set view adapter of wooden base view page
        BookshelfPagerAdapter adapter = new BookshelfPagerAdapter(activity, pageDir, previewPages, rect.width(), rect.height());
        // Each pager page is sized to the page rectangle from getPageRect.
        vpWoodenBase.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, and lets pages draw into
        // the padding.
        vpWoodenBase.setOffscreenPageLimit(3);
        vpWoodenBase.setClipToPadding(false);

        // set current item of the view pager
        vpWoodenBase.setCurrentItem(pageIndex);
    }

    /**
     * Cells of the horizontal recycler view, each sized to cellSize. A framed-print product with
     * more than one page collapses to a single cell that draws page 1 over page 0.
     */
    public static class PreviewPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private ArrayList<ProjectPage> pages;
        private String projectType;

        private String pageDir;
        private Rect cellSize;

        private String cacheKey;

        public class PreviewViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;

            public PreviewViewHolder(View view) {
                super(view);
                image = (ImageView)view.findViewById(R.id.img_preview);
            }
        }

        public PreviewPagerAdapter(Context context, String projectType, ArrayList<ProjectPage> pages, String pageDir, Rect cellSize) {
            super();
            this.context = context;
            this.projectType = projectType;
            this.pages = pages;
            this.pageDir = pageDir;
            this.cellSize = cellSize;
            // A timestamp taken at construction is used as the Glide signature, so cached images
            // from an earlier adapter for the same path are not reused.
            this.cacheKey = String.valueOf(System.currentTimeMillis());
        }

        @Override
        public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.tmp_cell_preview, parent, false);
            // Fixes the image size when the holder is created; onBindViewHolder only swaps the
            // bitmap.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cellSize.width(), cellSize.height());

            PreviewViewHolder holder = new PreviewViewHolder(view);
            holder.image.setLayoutParams(layoutParams);
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            if (pages == null) {
                return 0;
            }

            // NOTE: when project is framedprint and count of pages > 1, bitmaps are combined into one
            if (ProductHelper.isFramedPrintProduct(projectType) && pages.size() > 1) {
                // Only one combined cell exists in this case.
                return 1;
            }

            return pages.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PreviewViewHolder) {
                if (ProductHelper.isFramedPrintProduct(projectType) && pages.size() > 1) {
                    // draw the second page over the first one
                    Bitmap frontBmp = BitmapUtils.loadBitmap(context, pageDir + pages.get(0).file);
                    Bitmap backBmp = BitmapUtils.loadBitmap(context, pageDir + pages.get(1).file);
                    // A mutable ARGB_8888 copy of page 0 is made to draw on; page 1 is drawn at
                    // the origin at its own size, unscaled.
                    Bitmap newBmp = frontBmp.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(newBmp);
                    Rect frameRect = new Rect(0, 0, backBmp.getWidth(), backBmp.getHeight());
                    canvas.drawBitmap(backBmp, frameRect, frameRect, new Paint());
                    ((PreviewViewHolder)holder).image.setImageBitmap(newBmp);

                } else {
                    // NOTE: with caching
                    com.bumptech.glide.Glide.with(context)
                            .load(pageDir + pages.get(position).file)
                            .dontAnimate()
                            .signature(new ObjectKey(cacheKey))
                            .into(((PreviewViewHolder)holder).image);
                }
            }
        }
    }

    /**
     * Pager adapter for the wooden-base view where each page's view is itself the key object; the
     * optional listener is told when a page view is created or destroyed.
     */
    public static class BookshelfPagerAdapter extends PagerAdapter {

        public interface PageChangeListener {
            public View onPageCreated(View view, int position);

            public void onPageDestroyed(int position);
        }

        private Context context;
        private String pageDir;
        private int pageWidth;
        private int pageHeight;
        private ArrayList<ProjectPage> pages;
        private PageChangeListener listener;

        public BookshelfPagerAdapter(Context context, String pageDir, ArrayList<ProjectPage> pages, int pageWidth, int pageHeight) {
            super();
            this.context = context;
            this.pageDir = pageDir;
            this.pageWidth = pageWidth;
            this.pageHeight = pageHeight;
            this.pages = pages;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = createPageView(inflater, position);

            // invoke page change listener
            if (listener != null) {
                listener.onPageCreated(view, position);
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // invoke page destroy listener
            if (listener != null) {
                listener.onPageDestroyed(position);
            }

            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        private View createPageView(LayoutInflater inflater, int position) {
            // Inflated without a parent and added to the container by instantiateItem; each call
            // decodes the full page bitmap.
            View view = inflater.inflate(R.layout.project_bookshelf_item, null);
            ProjectPage page = pages.get(position);
            Bitmap bmp = BitmapUtils.loadBitmap(context, pageDir + page.file);
            ImageView image = (ImageView)view.findViewById(R.id.image);

            // set layout parameter to image view
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)image.getLayoutParams();
            params.width = pageWidth;
            params.height = pageHeight;
            image.setLayoutParams(params);

            // set image bitmap
            image.setImageBitmap(bmp);
            return view;
        }
    }

    /**
     * Gives the first cell a left gap and every cell a right gap, so with spacing 96 the first
     * page starts 96 pixels in and cells are 96 pixels apart.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);

            // Views being removed or not yet bound have no adapter position and get no offset.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }

            if (pos == 0) {
                outRect.left = spacing;
            }

            outRect.right = spacing;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // External Interfaces
    ////////////////////////////////////////////////////////////////////////////

    /**
     * to get the current page index of the displaying
     *
     * @return current page index
     */
    public int getCurrentPageIndex() {
        // Returns the position in the units of the active view: the curl spread index for APF, the
        // flip position for flip-view types, a page index for hardcover, the pager item for
        // bookshelf, and the first visible item otherwise, which RecyclerView reports as -1 when
        // none is visible.
        int index = 0;

        switch (bookType) {
            case BOOK_TYPE_APF:
                index = curlView.getCurrentIndex();
                break;

            case BOOK_TYPE_DESK_CALENDER:
            case BOOK_TYPE_GREETING:
            case BOOK_TYPE_WALL_CALENDER:
                index = flipView.getCurrentPage();
                break;

            case BOOK_TYPE_PORTRAIT_HARDCOVER:
                int curPage = flipViewHardcover.getCurrentPage();

                if (curPage == 0) {
                    index = 0;

                } else if (curPage == 2) {
                    index = previewPages.size() - 1;

                    // inner pages are shown two at a time by the curl view
                } else {
                    // Curl sheet n starts at page 2n+2, so sheet 0 maps to page 2 and sheet 3 to
                    // page 8.
                    index = curlView.getCurrentIndex() * 2 + 2;
                }
                break;

            case BOOK_TYPE_BOOKSHELF:
                index = vpWoodenBase.getCurrentItem();
                break;

            default:
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                index = layoutManager.findFirstVisibleItemPosition();
        }

        return index;
    }

    /**
     * Only flip-view types and the bookshelf report a count; every other type returns 0.
     */
    public int getPageCount() {
        int count = 0;

        switch (bookType) {
            case BOOK_TYPE_APF:
                break;

            case BOOK_TYPE_PORTRAIT_HARDCOVER:
                break;

            case BOOK_TYPE_DESK_CALENDER:
            case BOOK_TYPE_GREETING:
            case BOOK_TYPE_WALL_CALENDER:
                count = flipView.getPageCount();
                break;

            case BOOK_TYPE_BOOKSHELF:
                count = previewPages.size();
                break;

            default:
                break;
        }

        return count;
    }

    /**
     * Only the two curl-based types react: the index is saved, overlays are drawn, and the curl
     * view is hidden in a post so the change happens on a later frame.
     */
    public void prepareFlip() {
        if (bookType == BOOK_TYPE_APF || bookType == BOOK_TYPE_PORTRAIT_HARDCOVER) {
            currentIndex = getCurrentPageIndex();
            // NOTE: show tmp image to hide blank page of curlview when flipping
            loadTmpImages();

            // NOTE: hide curlview when flipping
            curlView.post(new Runnable() {
                @Override
                public void run() {
                    curlView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Rebuilds the current view at the saved index, keeping the existing page provider through
     * pageProviderSet, then removes the overlays 300 ms later.
     */
    public void restoreFlip() {
        if (bookType == BOOK_TYPE_APF || bookType == BOOK_TYPE_PORTRAIT_HARDCOVER) {
            showPageView(currentIndex);

            curlView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // clear tmp images when flip page finishing
                    clearTmpImages();
                }
            }, 300);
        }
    }

    /**
     * The page file key is only written when a path is given, so resolvePageIndex reads null and
     * keeps the index otherwise.
     */
    public static PreviewFlipFragment newInstance(String projectId, int index, String pageFile) {
        Bundle args = new Bundle();
        args.putString(ARG_PROJECT_ID, projectId);
        args.putInt(ARG_PAGE_INDEX, index);

        if (pageFile != null) {
            args.putString(ARG_PAGE_FILE, pageFile);
        }

        PreviewFlipFragment fragment = new PreviewFlipFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
