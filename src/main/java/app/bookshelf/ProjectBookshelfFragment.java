/*
 * Shows the user's saved projects as a swipeable bookshelf, or an introduction pager when there
 * are none. reload, called from onResume, reads projects from the database, clamps the static
 * currentProjectIndex, rebuilds both pagers, picks which layout is visible and rebinds the button
 * listeners. Selecting a page writes the shared index and refreshes the name, product, count and
 * state labels, which then decide what the action and share buttons do. Each bound page starts a
 * LoadProductImageTask that decodes a preview off the UI thread, after which applyDisplayFrame
 * sizes a per-product frame around it. Sharing a published project first checks the account, then
 * the project's permission, before sending a plain-text share intent.
 */
package app.bookshelf;

import android.animation.ObjectAnimator;
import app.util.ResourceUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import hd.tintint.l.android.R;
import com.cyvetra.ver2.Ver2MainActivity;
import com.viewpagerindicator.CirclePageIndicator;

import hd.tintint.l.android.MainView;
import hd.tintint.l.android.TTApp;
import hd.tintint.l.android.TTBasicActivity;
import hd.tintint.l.android.TTContainerActivity;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Product;
import hd.tintint.l.android.modal.Project;

import java.util.ArrayList;

import org.json.JSONObject;

import app.network.ApiResponse;
import app.cart.AccountApi;
import app.cart.BadgeHelper;
import app.cart.CartHelper;
import app.cart.ProjectOpener;
import app.card.ProjectEditor;
import app.core.BaseFragment;
import app.dialog.ShareCheckDialog;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;
import app.editor.helper.ProductHelper;
import app.editor.helper.ProductTemplates;
import app.net.JsonObjectHandler;
import app.services.EditorServices;
import app.tab.TabContainerFragment;
import app.task.Task2;
import app.task.TaskCallback;
import app.tasks.PermissionCheckTask;
import app.tasks.PublishProjectTask;
import app.ui.BookshelfPagerAdapter;
import app.ui.ListPagerAdapter;
import app.util2.AnimationUtils2;
import app.util2.AppUtils;
import app.util2.BitmapUtils;
import app.util3.ProjectXmlParser;

public class ProjectBookshelfFragment extends BaseFragment {
    /**
     * Static, so the selected page is shared across instances and survives recreating the
     * fragment. Page selection writes it, loadProjects clamps it into range, and request code 600
     * resets it to 0.
     */
    public static int currentProjectIndex = 0;

    /**
     * Starts at 2, and this class only ever sets it to 1, when the screen is at least 700 px wide.
     * It is handed to decodeBitmapWithOptions when previews are decoded.
     */
    public static int columnCount = 2;
    
    /**
     * Fills intro pages lazily, caching each page's background in introBitmaps by position so a
     * page revisited later reuses the bitmap unless it has been recycled.
     */
    final ListPagerAdapter.PagerItemCallback introPagerListener = new ListPagerAdapter.PagerItemCallback()
    {
        @Override
        public Object instantiateItem(View viewParent, int position)
        {
            /*
             * set the introduction view
             */
            try {
                
                ((ViewPager)viewParent).addView(introViews.get(position), 0);
                
                // the intro backgrounds
                Bitmap introBitmap = introBitmaps.get(position);
                if (introBitmap == null || introBitmap.isRecycled())
                {
                    // The background is looked up by name from the position, e.g. position 2
                    // resolves "introduce_2", then decoded and cached before use.
                    int bitmapId = ResourceUtils.getResourceId(context, "introduce_"+position);
                    introBitmap = BitmapUtils.decodeBitmap(context, bitmapId);
                    introBitmaps.put(position, introBitmap);
                }
                
                ImageView introBgView = (ImageView)introViews.get(position).findViewById(R.id.image);
                introBgView.setImageBitmap(introBitmaps.get(position));
            } catch (Exception e) {
                // Any failure, such as a missing resource, is only printed; the page view is still
                // returned below so the pager gets its item object.
                e.printStackTrace();
            }
            
            return introViews.get(position);
        }

        // Only detaches the bitmap from the page's ImageView; the cached copy in introBitmaps is
        // kept for the next instantiateItem.
        @Override
        public void destroyItem(int position, Object object)
        {
            ((ImageView)introViews.get(position).findViewById(R.id.image)).setImageBitmap(null);
        }};
        
    /**
     * For each bound project page, tapping opens that project's preview, and a new
     * LoadProductImageTask fills its image; a page bound again starts another task.
     */
    BookshelfPagerAdapter.PageListener  projectPagerListener = new BookshelfPagerAdapter.PageListener(){
        @Override
        public View bindPage(View v, int position)
        {
            final Project project = projects.get(position);
            
            v.setOnClickListener(new View.OnClickListener()
            {
                
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v)
                {
                    ((MainView)getActivity()).openPreview(project.projectId, false);
                }
            });
            // Loading runs asynchronously, so bindPage returns the page before its image is ready;
            // the task swaps its spinner for the image later.
            new LoadProductImageTask(project, v).execute();
            return v;
        }
        
        @Override
        public void releasePage(int position)
        {
        }
    };
    
    /**
     * Set in loadArguments and cleared in onStopHook; LoadProductImageTask checks it for null
     * before decoding.
     */
    private Context context;
    private TTCoreActivity activity;
    private Resources resources;
    
    private TabContainerFragment parentCallback;
    
    private ViewPager projectPager;
    private BookshelfPagerAdapter projectAdapter;

    private TextView projectNameView;
    private TextView productNameView;
    private TextView projectCountView;
    private TextView projectStateView;

    private TextView tipsView;
    private Button   startButton;
    private Button   actionButton;
    private ImageView shareButton;

    private View     bookshelfLayout;
    private View     introLayout;
    private ViewPager introPager;
    private ListPagerAdapter introAdapter;
    
    private CirclePageIndicator pageIndicator;
    
    private TextDialogFragment alertDialog;
    
    private ImageView cartIcon;
    private ImageView notificationIcon;
    private TextView cartBadge;
    private TextView notificationBadge;

    private DisplayMetrics displayMetrics;
    private ProjectEditor projectEditor;

    /**
     * Replaced by loadProjects on each reload; the pager adapter, listeners and info labels all
     * index into it with currentProjectIndex.
     */
    private ArrayList<Project>      projects;
    private ArrayList<View>         introViews;
    private SparseArray<Bitmap>     introBitmaps;

    /**
     * Horizontal pager padding of 20% of the screen width, e.g. 1080 px gives 216 px on each side
     * and a 108 px page margin.
     */
    private int pagePadding;
    private ObjectAnimator stateAnimator;

    @Override
    protected int getLayoutResId() {
        return R.layout.project_bookshelf;
    }

    /**
     * Only looks views up; listeners are attached later in bindListeners, once projects has been
     * loaded, since their handlers index into it.
     */
    @Override
    protected void setupViews(View rootView) {
        bookshelfLayout = rootView.findViewById(R.id.layout_bookshelf);
        introLayout     = rootView.findViewById(R.id.layout_intro);

        projectPager = (ViewPager)rootView.findViewById(R.id.porject_viewpager);

        projectNameView  = (TextView)rootView.findViewById(R.id.project_name);
        productNameView  = (TextView)rootView.findViewById(R.id.product_name);
        projectCountView = (TextView)rootView.findViewById(R.id.project_count);
        projectStateView = (TextView)rootView.findViewById(R.id.project_state);

        tipsView        = (TextView)rootView.findViewById(R.id.tv_tips);
        actionButton    = (Button)  rootView.findViewById(R.id.btn_action);
        shareButton     = (ImageView)   rootView.findViewById(R.id.btn_share);

        introPager      = (ViewPager)rootView.findViewById(R.id.intro_viewpager);
        startButton     = (Button)  rootView.findViewById(R.id.start_btn);

        pageIndicator   = (CirclePageIndicator)rootView.findViewById(R.id.page_indicator);

        cartIcon = (ImageView) rootView.findViewById(R.id.iv_nav_cart);
        notificationIcon = (ImageView) rootView.findViewById(R.id.iv_nav_notification);
        cartBadge = (TextView) rootView.findViewById(R.id.tv_cart_badge);
        notificationBadge = (TextView) rootView.findViewById(R.id.tv_notification_badge);
    }

    /**
     * Runs at the end of every refreshAll, so handlers are replaced on each reload rather than
     * stacked.
     */
    private void bindListeners()
    {
        //=== home page buttons ===//
        startButton.setOnTouchListener(new TTBasicActivity.TouchPressListener() {
            @Override
            public void onPressCompleted(View v) {
                ((MainView)activity).selectTab(2);
            }
        });
        
        actionButton.setOnTouchListener(new TTBasicActivity.TouchPressListener() {
            @Override
            public void onPressCompleted(View v)
            {
                // The project is read at press time from the shared index, so it matches whichever
                // page is selected then.
                final Project project = projects.get(currentProjectIndex);

                // A draft whose product CartHelper no longer finds gets a one-button notice and
                // stays closed; otherwise it opens in the editor. Finished, uploaded and published
                // projects open the cart dialog, and any other state does nothing.
                if (project.state.equals("draft"))
                {
                    if (CartHelper.findProduct(activity, project.product) == null)
                    {
                        final TextDialogFragment dialog = TextDialogFragment.newInstance(activity.getString(R.string.alert_title_hint),
                                                                                         activity.getString(R.string.product_not_onsale),
                                                                                         "",
                                                                                         activity.getString(R.string.action_got_it), new ButtonListener()
                        {
                            @Override
                            public void onLeftClick(DialogFragment dialog)
                            {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClick(DialogFragment dialog)
                            {
                                dialog.dismiss();
                            }
                            });
                        dialog.show(getFragmentManager(), "ProjectBookshelf");
                        // Set after show, so only the dialog's buttons can close it.
                        dialog.setCancelable(false);
                        return;
                    }
                    ProjectOpener.open(activity, projectEditor, project);
                }
                else if (project.state.equals("finished") || project.state.equals("uploaded") || project.state.equals("published"))
                {
                    CartHelper.showCartDialog(activity, getFragmentManager(), project, new CartHelper.CartActionListener()
                    {
                        @Override
                        public void onDraftRestored()
                        {
                            // Restoring a draft updates this in-memory project and its buttons at
                            // once, without reloading from the database.
                            project.state = "draft";
                            updateStateButtons(project);
                        }

                        @Override
                        public void onCartDismissed() {}

                        @Override
                        public void onCartLoading() {}
                    });
                }
            }
        });
        tipsView.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                // isTooSoon drops taps that follow the previous one too quickly, here and in the
                // cart and share handlers.
                if (super.isTooSoon())
                    return;
                if (tipsView.getVisibility() != View.VISIBLE)
                    return;

                tipsView.setVisibility(View.GONE);
            }
        });
        
        notificationIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Started from the activity rather than the fragment, so the result for request 18
                // is delivered to the activity's onActivityResult.
                Intent intent = new Intent(requireActivity(), TTContainerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 2);
                intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 2);
                requireActivity().startActivityForResult(intent, 18);
            }
        });
        
        cartIcon.setOnClickListener(new TTCoreActivity.DebouncedClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (super.isTooSoon())
                    return;
                ((MainView)activity).openCheckout();
            }
        });
        
        // Removing before adding keeps a single copy of the listener even though bindListeners
        // runs on every reload.
        projectPager.removeOnPageChangeListener(projectPageChangeListener);
        projectPager.addOnPageChangeListener(projectPageChangeListener);
        
        shareButton.setOnClickListener(new TTCoreActivity.DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon())
                    return;
                // The account is fetched before sharing so an anonymous user can be sent to sign
                // in first.
                activity.showLoading();
                AccountApi.fetchAccount(activity, response -> postResponse(response));
            }

            private void postResponse(ApiResponse response) {
                // The reply can arrive after the fragment has left its activity, so it is dropped
                // then; otherwise it is handled on the UI thread because it touches views and
                // dialogs.
                if (!isAdded()) return;
                activity.runOnUiThread(()->handleResponse(response));
            }

            private void handleResponse(ApiResponse response) {
                // Code 1 with account data continues to the published-project flow; code 1 without
                // data goes to sign-in; any other code shows an error dialog that closes the
                // screen on confirm.
                if (response.getCode() == 1) {
                    if (response.getData() != null) {
                        // The project is read when the reply arrives, so a swipe made while
                        // waiting changes which project is shared.
                        Project project = projects.get(currentProjectIndex);
                        handlePublishedProject(project);
                    } else {
                        // 已匿名,跳转到登录页面
                        activity.hideLoading();
                        Intent intent = new Intent(activity, Ver2MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("Ver2MainActivity.INTENT_TAG_ACTION_TYPE", Ver2MainActivity.IntentAction.ActionSignIn.getValue());
                        // After a successful sign-in, onActivityResult here reacts to request 37
                        // with RESULT_OK by resuming the share for the current project.
                        activity.startActivityForResult(intent, 37);
                    }
                } else {
                    showError(response.getCode(), response.getMsg(), response.getErrMsg());
                }
            }
        });
    }

    /**
     * Only page selection matters: it stores the new index and refreshes the labels and state
     * buttons for that project.
     */
    ViewPager.OnPageChangeListener  projectPageChangeListener  = new ViewPager.OnPageChangeListener(){
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }
        
        @Override
        public void onPageSelected(int position) {
            currentProjectIndex = position;
            updateProjectInfo(position);
        }
        
    };

    @SuppressLint("InflateParams")
    @Override
    protected void loadArguments(Bundle savedState) {
        // Requires the host activity to be a TTCoreActivity and the parent fragment a
        // TabContainerFragment; the casts below fail otherwise.
        this.context = getActivity();
        
        resources = getResources();
        
        this.activity = (TTCoreActivity) getActivity();
        parentCallback = (TabContainerFragment)getParentFragment();
        
        projectEditor = ProjectEditor.getInstance();
        
        displayMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        
        // adjust the columnCount according to the device width
        if(TTApp.screenWidthPx >= 700){
            columnCount = 1;
        }
        
        pagePadding = (int)(TTApp.screenWidthPx*0.2d);

        
        // Fades the state label from 0.1 to full opacity over 500 ms, restarted by every
        // updateStateButtons call.
        stateAnimator = ObjectAnimator.ofFloat(projectStateView, View.ALPHA, 0.1f, 1.0f);
        stateAnimator.setDuration(500);
        
    }

    @Override
    protected void initData() {

    }
    
    @Override
    protected void onResumeHook()
    {
    }
    
    @Override
    protected String getScreenName()
    {
        return "ProjectBookshelf";
    }
    
    @Override
    protected void onStopHook()
    {
        try
        {
            // With context null, a LoadProductImageTask still running returns null from
            // doInBackground instead of decoding. The empty catch swallows any failure while
            // tearing down.
            context = null;
            resources = null;
            
            projectPager.setAdapter(null);
            projectAdapter = null;
            projectPager = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        
        // Registers this fragment with its tab container as the active child.
        parentCallback.setActiveChild(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 600 sends the bookshelf back to the first project; onResume runs afterwards and
        // reload uses the reset index.
        if (requestCode == 600)
        {
            currentProjectIndex = 0;
        }
        else if (requestCode == 37 && resultCode == Activity.RESULT_OK) {
            handlePublishedProject(projects.get(currentProjectIndex));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Everything is rebuilt from the database on each resume, picking up projects created or
        // changed elsewhere.
        reload();
    }

    /**
     * Reached when the permission check fails; confirming asks the server to relax the permission
     * and then shares.
     */
    private void showConfirmDialog(final Project project) {
        activity.hideLoading();
        ShareCheckDialog shareDialog = new ShareCheckDialog(activity, project);
        shareDialog.setListener(new ShareCheckDialog.ShareConfirmListener() {
            @Override
            public void onConfirm() {
                verifyAndShare(project);
            }
        });
        // A transparent window background lets the dialog's own layout show without the default
        // window frame.
        shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        shareDialog.show();
    }

    /**
     * Gathers the discontinueRemind text of every visible product used by a
     * draft or finished project, joined by newlines. A product used by several projects is added
     * once per project. It returns "" when there are no visible products.
     */
    private String getDiscontinueReminds() {
        ArrayList<Product> products = DBAgent.ProductDao.listVisible(activity);
        if (products.size() > 0) {
            String reminds = "";
            for (Project project: projects) {
                if (!project.state.equals("draft") && !project.state.equals("finished")) continue;
                for (Product product: products) {
                    if (project.product.equals(product.name)) {
                        if (AppUtils.isNullOrNullString(reminds)) {
                            reminds = product.discontinueRemind;
                        } else {
                            reminds = reminds + "\n" + product.discontinueRemind;
                        }
                    }
                }
            }
            return reminds;
        }
        return "";
    }

    /**
     * Does nothing unless the project is published. A passing permission check shares at once; a
     * failing one asks the user to confirm first.
     */
    private void handlePublishedProject(final Project project) {
        if (project.state.equals("published")) {
            PermissionCheckTask task = new PermissionCheckTask(activity, project);
            task.setListener(new TaskCallback(){
                @Override
                public void onTaskSucceeded(Task2 task) {
                    shareProject(project);
                }
                @Override
                public void onTaskFailed(Task2 task) {
                    showConfirmDialog(project);
                }
                @Override
                public void onItemDone(Object task) {}
            });
            task.execute();
        }
    }

    /**
     * Called from updateProjectInfo each time an uploaded project is shown. After the publish task
     * succeeds, the labels are refreshed only if the project's state became "published", and they
     * are refreshed for the current index.
     */
    private void handleUploadedProject(final Project project) {
        if (project.state.equals("uploaded")) {
            PublishProjectTask task = new PublishProjectTask(activity, project);
            task.setListener(new TaskCallback(){
                @Override
                public void onTaskSucceeded(Task2 task) {
                    if (project.state.equals("published")) {
                        updateProjectInfo(currentProjectIndex);
                    }
                }
                @Override
                public void onTaskFailed(Task2 task) {}
                @Override
                public void onItemDone(Object task) {}
            });
            task.execute();
        }
    }

    private void showError(int code, String msg, String errMsg) {
        showErrorDialog(code, msg, errMsg, true);
    }

    /**
     * Hides the loading spinner first, and shows at most one alert at a time: while the previous
     * one is still added, new errors are ignored.
     */
    private void showErrorDialog(int code, String msg, String errMsg, final boolean finishOnConfirm)
    {
        activity.hideLoading();
        if (alertDialog != null && alertDialog.isAdded()) {
            return;
        }
        // A literal "null" message, in any case, is replaced by the generic unknown-error text.
        if (AppUtils.equalsAnyIgnoreCase(errMsg, "null")) {
            errMsg = getString(R.string.error_unknown);
        }
        alertDialog = TextDialogFragment.newInstance(getString(R.string.alert_title_service_error), errMsg, "", getString(R.string.confirm), new ButtonListener()
        {
            @Override
            public void onLeftClick(DialogFragment dialog)
            {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(DialogFragment dialog)
            {
                dialog.dismiss();
                // With finishOnConfirm, confirming also backs out of the screen through the
                // activity.
                if (finishOnConfirm) {
                    activity.onBackPressed();
                }
            }
        });
        alertDialog.show(getChildFragmentManager(), "");
    }

    /**
     * loadProjects must run before refreshAll, which reads the new list and the clamped index.
     */
    public void reload()
    {
        loadProjects();
        refreshAll();
    }

    private void refreshProjects()
    {
        // The pager is rebuilt before the labels so both reflect the same list and index.
        setupProjectPager();
        updateProjectInfo(currentProjectIndex);
    }
    
    private void setupIntro()
    {
        buildIntroViews();
        setupIntroPager();
    }
    
    /**
     * Builds one intro page per string in general_introduction. On large screens the image is
     * sized to 66% of the screen width with a fixed aspect, e.g. 1000 px gives 660 by 530 px, and
     * the text is set to 18 dp with 10 dp padding.
     */
    private void buildIntroViews()
    {
        introViews = new ArrayList<View>();
        introBitmaps = new SparseArray<Bitmap>();

        String[] introductions = resources.getStringArray(R.array.general_introduction);
        
        int imageWidth = (int) (TTApp.screenWidthPx * 0.66f);
        int imageHeight = (int) (imageWidth * 0.803125f);
        
        int textSize = AppUtils.dpToPx(context, 18);
        int textPadding = AppUtils.dpToPx(context, 10);
        
        for (int i = 0; i<introductions.length; ++i){
            // setup views
            View page = inflater.inflate(R.layout.general_intro_item_view, null);
            TextView tv = (TextView)page.findViewById(R.id.text);
            
            if(i < introductions.length)
                tv.setText(introductions[i]);
            
            if (TTApp.screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
            {
                ImageView iv = (ImageView)findViewIn(page, R.id.image);
                
                iv.getLayoutParams().width = imageWidth;
                iv.getLayoutParams().height = imageHeight;
                
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                
                tv.setPadding(textPadding, textPadding, textPadding, textPadding);
            }
            
            introViews.add(page);
        }
    }

    /**
     * The intro pager is rebuilt even when projects exist; updateEmptyState then decides which
     * layout is visible, and listeners are bound last, once the list is in place.
     */
    private void refreshAll()
    {
        // set the contents
        setupIntro();
        refreshProjects();
        
        // judge for the intro page or preview page
        boolean noProjects = (projects.size() == 0);
        updateEmptyState(noProjects);

        bindListeners();
    }

    /**
     * A new adapter is made each time. Three pages are kept bound on each side of the current one,
     * and the padding with clipToPadding off lets neighbouring pages show at the edges.
     */
    private void setupProjectPager()
    {
        // set the listeners
        projectAdapter = new BookshelfPagerAdapter(context);
        projectAdapter.setListener(projectPagerListener);
        projectAdapter.setProjects(projects);
        // set the adapter
        projectPager.setAdapter(projectAdapter);
        projectPager.setOffscreenPageLimit(3);
        projectPager.setPadding(pagePadding, 0, pagePadding, 0);
        projectPager.setClipToPadding(false);
        projectPager.setPageMargin(pagePadding/2);
          
        // set the default index
        projectPager.setCurrentItem(currentProjectIndex);
    }
    
    /**
     * Clamps the shared index to the new list, e.g. index 5 with 3 projects becomes 2, and any
     * index with an empty list becomes 0.
     */
    private void loadProjects()
    {
        projects = DBAgent.ProjectDao.listProjects(context);
        // set default value for no projects
        if (currentProjectIndex >= projects.size()) {
            if(projects.size()==0){
                currentProjectIndex = 0;
            } else {
                currentProjectIndex = projects.size()-1;
            }
        }
    }

    private void setupIntroPager()
    {
        introAdapter = new ListPagerAdapter(introViews, introPagerListener);
        introPager.setOffscreenPageLimit(1);
        introPager.setAdapter(introAdapter);
        
        // The indicator moves only once a swipe settles on a page.
        pageIndicator.setSnap(true);
        pageIndicator.setViewPager(introPager);
    }

    /**
     * Asks the server to set the "notlist" permission. A code 1 reply shares only if the returned
     * permission is "notlist" or "public", and otherwise nothing happens; any other code shows an
     * error that closes the screen on confirm.
     */
    private void verifyAndShare(Project project)
    {
        activity.showLoading();
        EditorServices.projectApi.setPermission(project.permalink, "notlist", new JsonObjectHandler(activity) {
            @Override
            public void onResult(int code, String msg, String errMsg, JSONObject response) {
                activity.hideLoading();
                if (code == 1) {
                    String permission = response.optString("permission");
                    if (permission.equals("notlist") || permission.equals("public")) {
                        shareProject(project);
                    }
                } else {
                    showError(code, msg, errMsg);
                }
            }
        });
    }

    private void shareProject(Project project) {
        activity.hideLoading();
        // The decoded Base64 text is the URL prefix, and the project's permalink is appended to
        // it.
        String projectUrl = new String(Base64.decode("aHR0cHM6Ly93d3cudGludGludC5jb20vcHJvamVjdC9pbmZvLw==", Base64.DEFAULT));
        projectUrl += project.permalink;
        String message = activity.getString(R.string.share_project_message) + projectUrl;
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
        sharingIntent.setType("text/plain");
        // The chooser is given a null title and lets the user pick the app that sends the text.
        startActivity(Intent.createChooser(sharingIntent, null));
    }
    
    private void updateBadges() {
        // The cart count drives cartBadge and the notification count drives notificationBadge.
        // A zero count hides its badge.
        int cartCount = BadgeHelper.getCartCount(requireContext());
        int notificationCount = BadgeHelper.getUnreadNotificationCount(requireContext());

        if (cartCount > 0) {
            cartBadge.setText(String.valueOf(cartCount));
            cartBadge.setVisibility(View.VISIBLE);
        } else {
            cartBadge.setVisibility(View.GONE);
        }

        if (notificationCount > 0) {
            notificationBadge.setText(String.valueOf(notificationCount));
            notificationBadge.setVisibility(View.VISIBLE);
        } else {
            notificationBadge.setVisibility(View.GONE);
        }
    }

    /**
     * A position past the end, such as 0 with an empty list, returns without touching the views.
     */
    private void updateProjectInfo(int position)
    {
        if (projects.size() <= position) return;

        Project project = projects.get(position);
        
        // set the page count
        projectCountView.setText((position+1) + "/" + projects.size());
        
        // set the project name
        projectNameView.setText(project.title);
        
        // set the product name
        String productCodeName = project.product;
        // Two product codes start with digits and are rearranged before the lookup, and hyphens
        // become underscores, e.g. "desk-calendar" looks up the string "desk_calendar".
        if (productCodeName.equalsIgnoreCase("2015notebook")) {
            productCodeName = "notebook2015";
        } else if (productCodeName.equalsIgnoreCase("2016notebook")) {
            productCodeName = "notebook2016";
        }
        int resId = ResourceUtils.getResourceId(context, productCodeName.replace("-", "_"), "string");
        String productTitle = null;
        try
        {
            productTitle = getString(resId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // When the lookup fails or yields nothing, the raw product code is shown instead.
            if (AppUtils.isNullOrNullString(productTitle)) {
                productTitle = project.product;
            }
        }
        // Calendar products also show the appearance title parsed from the project data, wrapped
        // by the add_square_brackets format.
        if (ProductTemplates.isCalendarProduct(project.product))
        {
            String appearanceTitle = ProjectXmlParser.getAppearanceTitle(project.projectData);
            if (AppUtils.isNullOrNullString(appearanceTitle) == false) {
                productTitle = productTitle + " " + activity.getResources().getString(R.string.add_square_brackets, appearanceTitle);
            }
        }
        
        productNameView.setText(productTitle);

        // set the states
        updateStateButtons(project);
        // Shows an uploaded project's page, which also starts an attempt to publish it.
        handleUploadedProject(project);
    }
    
    /**
     * The share button is hidden first and shown only for published projects. A null state clears
     * the label, and an unrecognised state leaves the label and action button as the previous
     * project set them.
     */
    private void updateStateButtons(Project project)
    {
        shareButton.setVisibility(View.GONE);
        if (project.state == null)
            projectStateView.setText(null);
        else if (project.state.equals("draft")) {
            // A draft at 100% is shown as 99, e.g. percent 100 renders the draft text with 99
            // followed by "%".
            projectStateView.setText(new StringBuilder()
                    .append(String.format(getString(R.string.project_state_draft), (project.percent == 100) ? 99 : project.percent))
                    .append("%")
                    .toString());
            actionButton.setBackgroundResource(R.drawable.bg_bookshelf_btn_blue);
            actionButton.setText(R.string.action_continue_edit);
        } else if (project.state.equals("finished")) {
            projectStateView.setText(getString(R.string.project_state_finished));
            actionButton.setBackgroundResource(R.drawable.bg_bookshelf_btn_org);
            actionButton.setText(R.string.action_add_cart);
        } else if (project.state.equals("uploaded")) {
            projectStateView.setText(getString(R.string.project_state_uploaded));
            actionButton.setBackgroundResource(R.drawable.bg_bookshelf_btn_org);
            actionButton.setText(R.string.action_add_cart);
        } else if (project.state.equals("published")) {
            projectStateView.setText(getString(R.string.project_state_published));
            actionButton.setBackgroundResource(R.drawable.bg_bookshelf_btn_org);
            actionButton.setText(R.string.action_add_cart);
            shareButton.setVisibility(View.VISIBLE);
        }
        stateAnimator.start();
    }
    
    private void updateEmptyState(boolean isEmpty)
    {
        bookshelfLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        introLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        
        // The discontinue tips are only updated when the host activity is a MainView.
        if (activity instanceof MainView) {
            String tips = getDiscontinueReminds();
            if (!AppUtils.isNullOrNullString(tips)) {
                tipsView.setText(tips);
                tipsView.setVisibility(View.VISIBLE);
            } else {
                tipsView.setVisibility(View.GONE);
            }
        }

        updateBadges();
    }

    /**
     * Adds a spinner on the UI thread, decodes the preview in the background and, on completion,
     * swaps the spinner for the image and applies the product frame. A null result clears the
     * page's image.
     */
    class LoadProductImageTask extends AsyncTask<Void, Void, Bitmap>
    {
        private View container;
        private Project project;
        private ProgressBar progressBar;

        public LoadProductImageTask(Project project, View container)
        {
            this.project = project;
            this.container = container;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleSmall);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The container is cast to RelativeLayout, so page views must be one.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            progressBar.setLayoutParams(params);

            RelativeLayout layout = (RelativeLayout) this.container;
            layout.addView(progressBar);
        }

        @Override
        public Bitmap doInBackground(Void... params)
        {
            // Returns null once onStopHook has cleared context.
            if (context == null) return null;
            Bitmap projectImage = null;
            if (ProductHelper.isFramedPrintProduct(project.product))
            {
                projectImage = project.getImageWithOverlay(context, true);
                if (projectImage == null) return projectImage;
                // Framed prints use the overlaid image at half size, e.g. 800x600 becomes 400x300.
                projectImage = BitmapUtils.scaleBitmap(projectImage, projectImage.getWidth()/2, projectImage.getHeight()/2);
            }
            else if (project.product.equals("wooden-base-calendar"))
            {
                projectImage = project.getMergedImage(context);
            }
            else
            {
                String path = project.getFolderPath(context) + project.getMainImage();
                // Other products decode their main image from the project folder, passing the
                // screen size and columnCount to the decoder.
                projectImage = BitmapUtils.decodeBitmapWithOptions(context, path, TTApp.screenWidthPx, TTApp.screenHeightPx, columnCount);
            }
            if (projectImage == null) return projectImage;
            if (project.product.equals("framed-prints-25s") || project.product.equals("canvas-25s"))
            {
                // rescale
                Matrix matrix = new Matrix();
                // Both 25s products are shrunk to 75%, e.g. 400x300 becomes 300x225.
                matrix.postScale(0.75f, 0.75f);
                projectImage = Bitmap.createBitmap(projectImage, 0, 0, projectImage.getWidth(), projectImage.getHeight(), matrix, true);
            }
            if (project.product.equals("canvas-25s"))
            {
                // Canvas 25s is redrawn onto a bitmap of the same size, shifted down 5 px, or 10
                // px when densityDpi exceeds 240 (160*3/2). The top rows are left blank, and the
                // bottom rows fall off the bitmap.
                Bitmap bmOverlay = Bitmap.createBitmap(projectImage.getWidth(), projectImage.getHeight(), projectImage.getConfig());
                Canvas canvas = new Canvas(bmOverlay);
                Matrix matrix = new Matrix();
                matrix.setTranslate(0, 5);
                if (displayMetrics.densityDpi > DisplayMetrics.DENSITY_MEDIUM*3/2)  //hdpi
                {
                    matrix.setTranslate(0, 10);
                }
                canvas.drawBitmap(projectImage, matrix, new Paint());
                projectImage = bmOverlay;
            }
            return projectImage;
        }

        @Override
        protected void onPostExecute(Bitmap projectImage)
        {
            RelativeLayout layout = (RelativeLayout) this.container;
            layout.removeView(progressBar);

            ImageView imageView = (ImageView) findViewIn(container, R.id.image);
            imageView.setImageBitmap(projectImage);

            applyDisplayFrame(projectImage, this.container, project);
        }
    }

    /**
     * Hides the shadow first so a page without a frame loses any earlier one. Sizes come from the
     * image view's current width, so before layout it is 0 and every size below becomes 0.
     */
    private void applyDisplayFrame(Bitmap projectImage, View container, Project project)
    {
        if (AppUtils.isNullOrNullString(project.product)) {
            return;
        }

        ImageView shadow = (ImageView) container.findViewById(R.id.shadow);
        shadow.setVisibility(View.GONE);

        if (project.product.equals("squarebook") ||
            project.product.equals("layflat-squarebook-l"))
        {
            ImageView imageView = (ImageView) container.findViewById(R.id.image);
            shadow.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int totalWidth = imageView.getWidth();
            int totalHeight = imageView.getWidth();
            // Integer math multiplies before dividing, e.g. an 890 px width gives an 818 px page
            // width and, from the height line, 812 px.
            int pageWidth = totalWidth * 409 / 445;
            int pageHeight = totalHeight * 409 / 448;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.width = pageWidth;
            params.height = pageHeight;

            FrameLayout.LayoutParams shadowParams = (FrameLayout.LayoutParams) shadow.getLayoutParams();
            shadowParams.width = totalWidth;
            shadowParams.height = totalHeight;

            shadow.setImageResource(R.drawable.squarebook_shadow);
            shadow.setVisibility(View.VISIBLE);
            // For square books the shadow is drawn above the image; the calendar branches below
            // bring the image to the front instead.
            shadow.getParent().bringChildToFront(shadow);
        }
        else if (project.product.equals("desk-calendar")) {
            // The desk calendar gets its frame only when needsDeskCalendarUpgrade holds for its
            // project data.
            if (!ProductHelper.needsDeskCalendarUpgrade(project.product, project.projectData))
                return;
            // add shadow
            View imageView = container.findViewById(R.id.image);
            int totalWidth = imageView.getWidth();
            // E.g. a 100 px width gives a 120 px frame height and an 8 px bottom margin under the
            // image.
            int totalHeight = (int) (imageView.getWidth() * 1.2066667F);
            int marginY = (int) (imageView.getWidth() * 0.080000006F);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            params.setMargins(0, 0, 0, marginY);

            FrameLayout.LayoutParams shadowParams = (FrameLayout.LayoutParams) shadow.getLayoutParams();
            shadowParams.width = totalWidth;
            shadowParams.height = totalHeight;
            shadow.setImageResource(R.drawable.desk_calendar_display_bg);
            shadow.setVisibility(View.VISIBLE);
            imageView.getParent().bringChildToFront(imageView);
        }
        else if (project.product.equals("desk-calendar-landscape")) {
            // add shadow
            View imageView = container.findViewById(R.id.image);
            int totalWidth = imageView.getWidth();
            // E.g. a 100 px width gives a 77 px frame height and a 6 px bottom margin.
            int totalHeight = (int) (imageView.getWidth() * 0.77619046F);
            int marginY = (int) (imageView.getWidth() * 0.06190476F);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            params.setMargins(0, 0, 0, marginY);

            FrameLayout.LayoutParams shadowParams = (FrameLayout.LayoutParams) shadow.getLayoutParams();
            shadowParams.width = totalWidth;
            shadowParams.height = totalHeight;
            shadow.setImageResource(R.drawable.desk_calendar_landscape_display_bg);
            shadow.setVisibility(View.VISIBLE);
            imageView.getParent().bringChildToFront(imageView);
        }
        else if (project.product.equals("wall-calendar")) {
            // add shadow
            View imageView = container.findViewById(R.id.image);
            int totalWidth = imageView.getWidth();
            // E.g. a 100 px width gives a 78 px frame height, and the image keeps its margins.
            int totalHeight = (int) (imageView.getWidth() * 0.78807944F);

            FrameLayout.LayoutParams shadowParams = (FrameLayout.LayoutParams) shadow.getLayoutParams();
            shadowParams.width = totalWidth;
            shadowParams.height = totalHeight;

            shadow.setImageResource(R.drawable.wall_calendar_display_bg);
            shadow.setVisibility(View.VISIBLE);

            imageView.getParent().bringChildToFront(imageView);
        }
        else if (project.product.equals("desk-calendar-s")) {
            // add shadow
            View imageView = container.findViewById(R.id.image);
            // The frame and image are 80% of the width, e.g. 100 px gives an 80 px width, a 123 px
            // frame height and an 11 px margin, leaving the image 112 px tall.
            int totalWidth = (int) (imageView.getWidth() * 0.8F);
            int totalHeight = (int) (imageView.getWidth() * 0.8F * 1.5462964F);
            int marginY = (int) (imageView.getWidth() * 0.8F * 0.13888888F);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            params.bottomMargin = marginY;
            params.width = totalWidth;
            params.height = totalHeight - marginY;

            FrameLayout.LayoutParams shadowParams = (FrameLayout.LayoutParams) shadow.getLayoutParams();
            shadowParams.width = totalWidth;
            shadowParams.height = totalHeight;
            shadow.setImageResource(R.drawable.desk_calendar_s_display_bg);
            shadow.setVisibility(View.VISIBLE);
            imageView.getParent().bringChildToFront(imageView);
        }
    }
}
