/*
 * Shows one product's detail page, a swipeable pager of text-and-image slides, and runs the steps
 * from the start button to an open editor project. startProject either opens the cart dialog for
 * type-1 products or picks a first step: a start-month list, a product-and-page picker dialog, a
 * product-size list, or loadDefaultTitle directly. Each step writes the shared fields productKey,
 * projectTitle and startMonthPairs and the static page index TTEditorMainActivityV2.sharedCounter.
 * It then reaches createProject either directly or through chooseStartFlow, a page selector and
 * the title dialog. isBusy blocks a second start until a cancel button, a createProject failure or
 * onResume clears it.
 */
package app.bookshelf;

import android.app.Dialog;
import app.util.ResourceUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.cyvetra.android.design.view.AutoResizeTextView;
import com.cyvetra.editor.EditorSdk;
import com.cyvetra.editor.TTEditorMainActivityV2;
import com.cyvetra.editor.templates.item.TextFrame;
import com.viewpagerindicator.CirclePageIndicator;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTApp;
import hd.tintint.l.android.TTBasicActivity;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.customwidget.TTNumberPicker;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Cart;
import hd.tintint.l.android.modal.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.cart.AnalyticsTracker;
import app.cart.ProjectEditor;
import androidx.core.content.ContextCompat;
import app.tab.TabContainerFragment;
import checkout.CartProcessFragment;
import app.core.BaseFragment;
import app.dialog2.EditDialogData;
import app.dialog2.EditDialogFragment;
import app.dialog2.InputListener;
import app.dialog2.OptionListener;
import app.dialog2.SingleOptionsDialogFragment;
import app.book.BunkoBook;
import app.book.BunkoLargeBook;
import app.book.ClassicClothboundPortraitBook;
import app.book.FlipBook;
import app.book.LayflatPortraitBook;
import app.book.LayflatSquareBook;
import app.book.ShashinBook;
import app.book.ShashinHardBook;
import app.book.ShashinBookL;
import app.book.ShashinPortraitBookL;
import app.book.SquareBook;
import app.book.SquareFlipBook;
import app.editor.helper.ProductHelper;
import app.exceptions.ProductNotSupportedException;
import app.exceptions.SessionBusyException;
import app.image.ImageOptions;
import app.model.TextItem;
import app.res.TTSdkConfig;
import app.util2.AnimationUtils2;
import app.util2.AppUtils;
import app.editor.page.DeviceUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * isBusy, productKey, context, activity and createProject are package-visible because
 * TitleInputListener and FontCheckCallback reach them through their owner reference to finish the
 * start flow.
 */
public class ProductDetailFragment extends BaseFragment {

    private Product product;
    private TabContainerFragment host;

    private Toolbar toolbar;
    private ViewPager viewPager;
    private Button startButton;
    private CirclePageIndicator pageIndicator;

    private ProductPagerAdapter pagerAdapter;
    /**
     * Index of the last page the user swiped to. setupPager passes it to setCurrentItem, so a
     * pager built again on this same fragment instance opens on that page instead of the first.
     */
    private int currentPage;
    Context context;
    TTCoreActivity activity;

    private View placeholderView;

    private TextFrame titleFrame;

    /**
     * Key of the product being started. startProject sets it from product.name, and the picker
     * dialogs and product list overwrite it. Depending on who set it, it holds dashes or
     * underscores, so most readers normalise it with replace before comparing; startMonthListener
     * compares it as it stands.
     */
    String productKey;
    
    // 防止快速多次点击下单产生多个工程
    boolean isBusy = false;

    private String projectTitle = "";
    private EditDialogFragment titleDialog;
    /**
     * Built on the first showStartMonthDialog call and reused on later calls.
     */
    private SingleOptionsDialogFragment startMonthDialog;

    /**
     * Options for the start-month list, split from the product's "start-month" parameter;
     * startMonthListener indexes into it with the tapped position.
     */
    private String[] startMonths;
    /**
     * Start-month choice handed to ProjectEditor by createProject. It stays null until a start
     * month has been picked.
     */
    private List<EditorSdk.ProductInfo> startMonthPairs;

    /**
     * Only the id travels in the arguments; loadArguments reads the full Product from the database
     * with it.
     */
    public static ProductDetailFragment newInstance(int productId) {
        Bundle args = new Bundle();
        ProductDetailFragment fragment = new ProductDetailFragment();
        args.putInt(PRODUCT_ID, productId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupViews(View inflated) {
        // loadArguments writes to startButton and pageIndicator, so these lookups must already
        // have run when it is called.
        toolbar = (Toolbar) findViewIn(inflated, R.id.toolBar);
        viewPager = (ViewPager) findViewIn(inflated, R.id.product_detail_viewpager);
        startButton = (Button) findViewIn(inflated, R.id.start_btn);
        pageIndicator = (CirclePageIndicator) findViewIn(inflated, R.id.viewpager_indicator);
        placeholderView = findViewIn(inflated, R.id.v_placeholder);
    }

    @Override
    protected void loadArguments(Bundle args) {
        context = getActivity();
        activity = (TTCoreActivity)getActivity();
        host = (TabContainerFragment) getParentFragment();
        int productId = getArguments().getInt(PRODUCT_ID);
        // The loaded product is read by the toolbar title, the pager layers, the start button
        // label and every start step below.
        product = DBAgent.ProductDao.findById(activity, productId);
        titleFrame = new TextFrame();
        titleFrame.name = "$__PROJECT_TITLE__";

        // Type 1 products go to the cart rather than to the editor (see startProject), so the
        // button label changes to match.
        if (product.type == 1)
            startButton.setText(getString(R.string.add_to_cart));

        // On screens shorter than 800 px, both vertical margins of the indicator shrink to 7 dp.
        // The existing params object is edited in place, which is why no setLayoutParams call
        // follows.
        if (TTApp.screenHeightPx < 800){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pageIndicator.getLayoutParams();
            params.topMargin = AppUtils.dpToPx(context, 7);
            params.bottomMargin = AppUtils.dpToPx(context, 7);
        }

    }

    @Override
    protected void onStopHook() {
        // Drops the context and indicator references and detaches the adapter, so the pager lets
        // go of its page views. Any exception raised while doing this is swallowed.
        try{
            context = null;
            pageIndicator = null;
            viewPager.setAdapter(null);
            viewPager = null;
        }catch(Exception e){

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers this fragment as the tab container's active child when it has a parent
        // container.
        if (host != null) {
            host.setActiveChild(this);
        }
        // setupToolbar must run before bindClickListeners, because the back button that
        // bindClickListeners looks up lives in the view that setupToolbar inflates into the
        // toolbar.
        setupToolbar(product.title);
        bindClickListeners();
        setupPager();
    }

    @Override
    protected void onResumeHook() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the double-start guard each time the fragment resumes, for example when the user
        // comes back from another screen, so the start button responds again.
        isBusy = false;
    }

    @Override
    protected String getScreenName() {
        return "ProductDetail";
    }

    private void bindClickListeners() {
        toolbar.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result from host.cleanUp() means the container handled the back step
                // itself; only a false result passes the back press on to the activity.
                if (!host.cleanUp()) {
                    requireActivity().onBackPressed();
                }
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startProject();
            }
        });
    }

    private void setupToolbar(String title) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with a null parent, and the next lines fill in its icon and title
        // before it replaces the toolbar's children.
        View toolbarView = inflater.inflate(R.layout.toolbar_product_detail, null);
        ImageView navigationButton = (ImageView) toolbarView.findViewById(R.id.action_back);

        // Shows a back arrow when the container has earlier entries on its back stack to return
        // to, and a close icon when this is its first page.
        if (host.getChildFragmentManager().getBackStackEntryCount() > 0)
            navigationButton.setImageDrawable(ContextCompat.getDrawable(this.requireContext(), R.mipmap.icon_navigationbar_arrowback));
        else
            navigationButton.setImageDrawable(ContextCompat.getDrawable(this.requireContext(), R.mipmap.icon_navigationbar_close));

        ((TextView) toolbarView.findViewById(R.id.txt_action_title)).setText(title);

        toolbar.removeAllViews();
        toolbar.addView(toolbarView);
        // Removes the toolbar's default start and end insets, so the custom view spans its full
        // width.
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    private void setupPager() {
        // The slide area keeps a 640:409 ratio to the screen width. For example, a 1080 px wide
        // screen gives 1080 / 640 * 409 = 690.19, truncated to 690 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (TTApp.screenWidthPx / 640f * 409f));
        placeholderView.setLayoutParams(layoutParams);

        // One slide per TextItem in product.layers.
        pagerAdapter = new ProductPagerAdapter(activity, product.layers);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);
        // Keeps one slide on each side of the visible one built and ready.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Remembers the selection so that setupPager can restore it later.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pageIndicator.setSnap(true);
        // The indicator takes its page count and position from the pager, so it must be attached
        // after the adapter is set.
        pageIndicator.setViewPager(viewPager);
        pageIndicator.invalidate();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.product_detail;
    }

    @Override
    protected void initData() {

    }

    /**
     * Builds each slide on demand from a TextItem. instantiateItem returns the slide view itself
     * as the page key, which is why isViewFromObject compares by identity and destroyItem removes
     * the key as a View.
     */
    private class ProductPagerAdapter extends PagerAdapter {

        private Context context;
        private ArrayList<TextItem> items;

        private ProductPagerAdapter(Context context, ArrayList<TextItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object item) {
            container.removeView((View) item);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextItem item = items.get(position);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent; the container.addView call below is what attaches it.
            View convertView = inflater.inflate(R.layout.tmp_product_detail_content, null);

            AutoResizeTextView introductionText = (AutoResizeTextView) findViewIn(convertView, R.id.txt_introduction);
            ImageView sample = (ImageView) findViewIn(convertView, R.id.img_introduction);

            // The first slide's text is left-aligned and all later slides are centred.
            introductionText.setGravity(position == 0 ? Gravity.LEFT : Gravity.CENTER);
            introductionText.setText(item.text);

            // The same 640:409 width ratio as the placeholder in setupPager, so the image fills
            // the reserved area.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (TTApp.screenWidthPx / 640f * 409f));
            sample.setLayoutParams(layoutParams);

            // Glide is bound to the fragment's activity and loads the image asynchronously into
            // the view, without a fade-in.
            Glide.with(activity).load(item.image).dontAnimate().apply(ImageOptions.DEFAULT).into(sample);
            // ViewPager expects instantiateItem to add the page to the container itself, so the
            // view is added before it is returned.
            container.addView(convertView);
            return convertView;
        }
    }

    /**
     * Counts a call as rapid when it comes more than 0 and less than 2000 ms after the last
     * accepted call. Only accepted calls update lastClickTime. Example: accepted at t=10000; a
     * call at 11500 (elapsed 1500) is rapid; a call at 12100 (elapsed 2100) is accepted and
     * stored. Because lastClickTime starts at 0, the first call is always accepted, and a clock
     * that moved backwards also counts as not rapid.
     */
    private boolean isRapidClick() {
    	long timeSpanLong = 2000L;
    	long currentClickTime = System.currentTimeMillis();
    	if(currentClickTime - lastClickTime > 0 && currentClickTime - lastClickTime < timeSpanLong){
    		return true;
    	}
    	else{
    		lastClickTime = currentClickTime;
    		return false;
    	}
    }
    
    private long lastClickTime;
    /**
     * One listener instance serves both places that build the title dialog.
     */
    InputListener titleInputListener = new TitleInputListener(this);

    /**
     * Decides the step after a default title is known. Products on the fixed list and photo prints
     * create the project at once with projectTitle. The two layflat and clothbound portrait books
     * always get the page selector first. shashinbook-portrait-l gets it only while
     * shouldShowPicker is set. Everything else goes to the title dialog, whose confirm button
     * leads through TitleInputListener to createProject.
     */
    private void chooseStartFlow() {
        String productName = productKey.replace("_", "-");
        EditorSdk.enabled = true;

        if (productName.equals("greeting-folded-card") || productName.equals("framed-prints-15s") || productName.equals("framed-prints-25s")
                || productName.equals("framed-prints-30s") || productName.equals("framed-prints-40s") || productName.equals("framed-prints-50s")
                || productName.equals("canvas-25s") || productName.equals("canvas-30s") || productName.equals("canvas-sr")
                || productName.equals("canvas-30r") || productName.equals("postcard") || productName.equals("snapcard4android")) {
            createProject(projectTitle);
        } else if (ProductHelper.isPhotoPrintProduct(productName)) {
            createProject(projectTitle);
        } else if (productName.equals("layflat-portraitbook-lh") || productName.equals("classic-clothbound-portraitbook")) {
            showPageSelector();
        }else if (productName.equals("shashinbook-portrait-l") && shouldShowPicker) {
            showPageSelector();
        }else {
            // Builds a fresh title dialog unless one is currently added, so repeated calls do not
            // stack two dialogs on screen.
            if(titleDialog == null || !titleDialog.isAdded()){
                titleDialog = EditDialogFragment.newInstanceSimple(
                        getString(R.string.type_project_title), projectTitle,
                        getString(R.string.cancel), getString(R.string.confirm),
                        titleInputListener);
                EditDialogData dialogData = titleDialog.getData();
                // showWithData shows whatever data it is given, so the default text is written
                // into that data first.
                dialogData.defaultText = projectTitle;
                titleDialog.showWithData(getChildFragmentManager(), "ENTER_PROJECTNAME", dialogData);
                titleDialog.setCancelable(false);
            }
        }
    }

    private void showPageSelector() {
        String theDialogTitle = getString(R.string.com_tt_editor_select_pages);

        // The options are the page labels of the current productKey, from getCurrentPageNames.
        // pageSelectListener turns the tapped position into the page index.
        SingleOptionsDialogFragment pageSelector = SingleOptionsDialogFragment.newInstance(
                theDialogTitle, "", pageSelectListener, getCurrentPageNames());
        pageSelector.show(getChildFragmentManager(), "");
        pageSelector.setCancelable(false);
    }

    /**
     * Ask user to choose product which fall into a certain category, including canvas & framed print.
     */
    private void showProductChoices(final ArrayList<Product> products) {
        // Canvas and framed-print families are asked for a size; other families are asked for a
        // product.
        String theDialogTitle = getString(ProductHelper.isCanvasProduct(product.name) || ProductHelper.isFramedPrintProduct(product.name)
                ? R.string.select_product_size : R.string.select_product);

        // Labels are built in the same order as products, so the index that onItemClick receives
        // maps straight back to products.get(index). Postcards and snapcards show title,
        // description and price; other products show size and price.
        String[] productSizes = new String[products.size()];
        for (int i = 0; i < products.size(); i++) {
            Product p = products.get(i);
            if (ProductHelper.isPostcardProduct(p.name) || ProductHelper.isSnapcardProduct(p.name)) {
                productSizes[i] = p.title + " : " + p.description + " " + DeviceUtils.formatPriceWithCurrency(p.currency, p.price);
            } else
                productSizes[i] = p.size + " : " + DeviceUtils.formatPriceWithCurrency(p.currency, p.price);
        }

        SingleOptionsDialogFragment choiceSelector = SingleOptionsDialogFragment.newInstance(
                theDialogTitle, "", new OptionListener() {
                    @Override
                    public void onItemClick(DialogFragment dialog, View view, int index) {
                        dialog.dismiss();
                        // Stored with underscores so that it can form a resource name. For
                        // example, "canvas-25s" becomes "canvas_25s" and the title resource
                        // "default_project_title_canvas_25s". createProject converts it back to
                        // dashes.
                        productKey = products.get(index).name.replace("-", "_");
                        projectTitle = getString(ResourceUtils.getResourceId(context, "default_project_title_" + productKey, "string"));
                        // Notebook families go through loadDefaultTitle, which expands $DATE or
                        // $YEAR and then runs chooseStartFlow. Other families create the project
                        // at once with the title resource as it stands.
                        if(product.name.equals("notebook") || product.name.equals("notebook-l")) {
                            loadDefaultTitle(productKey);
                        }else {
                            createProject(projectTitle);
                        }
                    }

                    @Override
                    public void onCancelClick(DialogFragment dialog) {
                        dialog.dismiss();
                        // Clears the guard, because cancelling here ends the flow without a
                        // project.
                        isBusy = false;
                    }
                }, productSizes);
        choiceSelector.show(getChildFragmentManager(), "");
        choiceSelector.setCancelable(false);
    }

    /**
     * Releases any earlier editor session first. A failure there is only logged in debug builds
     * and does not stop the new project. Not-supported and busy-session errors are printed and
     * clear isBusy so the start button works again.
     */
    final void createProject(String title) {
    	try {
			app.card.ProjectEditor.releaseInstance();
		} catch (Exception e) {
			if (TTSdkConfig.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

    	// This local copy, with dashes, shadows the field; the field itself keeps its current
    	// form.
    	final String productKey = this.productKey.replaceAll("_", "-");

    	try {
    		HashMap<String, String> map = new HashMap<String, String>();
    		map.put("product", productKey);
            // Logs a "project_create" event tagged with the dash-form product key before the
            // editor opens.
            AnalyticsTracker.getInstance().logEventWithMap(activity, "project_create", map);

    		// The editor SDK reads these static fields, so they are set before open is called.
    		EditorSdk.workingDays = String.valueOf(product.workingDays);
    		EditorSdk.open(getActivity(), productKey, title);
    		// Page sizes and page names are null for products outside the book mapping. The
    		// start-month array is null until startMonthListener has filled startMonthPairs.
    		ProjectEditor projectEditor = new ProjectEditor((TTCoreActivity) getActivity(), productKey, title, getPageSizes(), getCurrentPageNames(),
                    startMonthPairs == null ? null : startMonthPairs.toArray(new EditorSdk.ProductInfo[startMonthPairs.size()]));
    		projectEditor.start();
		} catch (ProductNotSupportedException e) {
			// The two handled exceptions only clear isBusy here, which re-enables the start
			// button; other exceptions propagate to the caller.
			e.printStackTrace();
			isBusy = false;
		} catch (SessionBusyException e) {
			e.printStackTrace();
			isBusy = false;
		}
    }

    /**
     * Bundle key under which newInstance stores the product id and loadArguments reads it.
     */
    private static final String PRODUCT_ID = "hd.tintint.l.android.fragment.ProductDetail.PRODUCT_ID";

    /**
     * Returns the page counts offered for the book products listed here, building a new book
     * object each call; every other key gives null. Covers the same keys as getPageNames.
     */
    private int[] getPageSizes() {
    	String pName = productKey.replace("_", "-");
    	if(pName.equals("flipbook")) {
    		return FlipBook.create(getContext()).getPageNumbers();
    	}else if(pName.equals("flipbook-square")) {
    		return SquareFlipBook.create(getContext()).getPageNumbers();
    	}else if(pName.equals("bunko")) {
    		return BunkoBook.create(getContext()).getPageNumbers();
    	}else if(pName.equals("bunko-l")) {
    		return BunkoLargeBook.create(getContext()).getPageNumbers();
    	}else if(pName.equals("shashinbook")) {
    		return ShashinBook.create(getContext()).getPageNumbers();
    	}else if(pName.equals("shashinbook-h")) {
    		return ShashinHardBook.create(getContext()).getPageNumbers();
    	}else if(pName.equals("shashinbook-l")) {
    		return ShashinBookL.create(getContext()).getPageNumbers();
    	}else if(pName.equals("shashinbook-portrait-l")) {
            return ShashinPortraitBookL.create(getContext()).getPageNumbers();
        }else if(pName.equals("squarebook")) {
    		return SquareBook.create(getContext()).getPageNumbers();
    	}else if(pName.equals("layflat-squarebook-l")) {
    		return LayflatSquareBook.create(getContext()).getPageNumbers();
    	}else if(pName.equals("layflat-portraitbook-lh")) {
    		return LayflatPortraitBook.create(getContext()).getPageNumbers();
    	}else if(pName.equals("classic-clothbound-portraitbook")) {
    		return ClassicClothboundPortraitBook.create(getContext()).getPageNumbers();
    	}else{
    	    return null;
    	}
    }
    
    private String[] getCurrentPageNames() {
        return getPageNames(this.productKey);
    }
    /**
     * Same key mapping as getPageSizes, returning the labels shown in the page pickers and the
     * page selector. The parameter is normalised to dashes first, so "bunko_l" and "bunko-l" give
     * the same result.
     */
    private String[] getPageNames(String productKey) {
    	productKey = productKey.replace("_", "-");
    	if(productKey.equals("flipbook")) {
    		return FlipBook.create(getContext()).getPageLabels();
    	}else if(productKey.equals("flipbook-square")) {
    		return SquareFlipBook.create(getContext()).getPageLabels();
    	}else if(productKey.equals("bunko")) {
    		return BunkoBook.create(getContext()).getPageLabels();
    	}else if(productKey.equals("bunko-l")) {
    		return BunkoLargeBook.create(getContext()).getPageLabels();
    	}else if(productKey.equals("shashinbook")) {
    		return ShashinBook.create(getContext()).getPageLabels();
    	}else if(productKey.equals("shashinbook-h")) {
    		return ShashinHardBook.create(getContext()).getPageLabels();
    	}else if(productKey.equals("shashinbook-l")) {
    		return ShashinBookL.create(getContext()).getPageLabels();
    	}else if(productKey.equals("shashinbook-portrait-l")) {
            return ShashinPortraitBookL.create(getContext()).getPageLabels();
        }else if(productKey.equals("squarebook")) {
    		return SquareBook.create(getContext()).getPageLabels();
    	}else if(productKey.equals("layflat-squarebook-l")) {
    		return LayflatSquareBook.create(getContext()).getPageLabels();
    	}else if(productKey.equals("layflat-portraitbook-lh")) {
    		return LayflatPortraitBook.create(getContext()).getPageLabels();
    	}else if(productKey.equals("classic-clothbound-portraitbook")) {
    		return ClassicClothboundPortraitBook.create(getContext()).getPageLabels();
    	}else{
    	    return null;
    	}
    }
    
    private void styleDialog(Dialog dialog) {
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.numberpicker_dialog_layout);
    	// A transparent, full-screen window with no dimming behind it. Back presses cannot dismiss
    	// the dialog, so its left button is the only way out that clears isBusy.
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setDimAmount(0.0f);
		dialog.setCancelable(false);
    }
    
    /**
     * Sets the wheel to indexes 0 to length-1 and starts it at 0; for example, two labels give the
     * range 0..1. Wrapping is turned off, so the wheel stops at its first and last label.
     */
    private boolean initPicker(TTNumberPicker numberPicker, String[] displayedValues, int textColor) {
    	numberPicker.setMaxValue(displayedValues.length-1);
    	numberPicker.setDisplayedValues(displayedValues);
    	numberPicker.setMinValue(0);
    	numberPicker.setValue(0);
    	numberPicker.setFocusable(false);
    	numberPicker.setFocusableInTouchMode(false);
    	numberPicker.setWrapSelectorWheel(false);
    	return false;
    }
    
    /**
     * Two wheels: one picks bunko or bunko-l, the other picks a page label. The product wheel
     * keeps productKey, projectTitle and the page labels in step. The page wheel writes its index
     * into TTEditorMainActivityV2.sharedCounter. The right button hands productKey to
     * loadDefaultTitle, which continues with chooseStartFlow.
     */
    private void showBunkoDialog() {
    	final Dialog bunkoDialog = new Dialog(getActivity());
    	styleDialog(bunkoDialog);
    	bunkoDialog.show();
    	TTNumberPicker bunkoProductPicker = (TTNumberPicker)bunkoDialog.findViewById(R.id.numberPicker_product);
    	initPicker(bunkoProductPicker, new String[]{getString(R.string.bunko),getString(R.string.bunko_l)}, Color.BLACK);
    	
    	final TTNumberPicker bunkoPagePicker = (TTNumberPicker)bunkoDialog.findViewById(R.id.numberPicker_page);
    	final String[] bunkoPages = getPageNames("bunko");
		final String[] bunkoLPages = getPageNames("bunko-l");
    	initPicker(bunkoPagePicker, bunkoPages, Color.BLACK);
    	
    	// Matches the wheel's starting value of 0, because the change listener fires only when the
    	// value changes.
    	projectTitle = getString(R.string.default_project_title_bunko);
    	productKey = "bunko";
    	
    	bunkoProductPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
				switch (newValue) {
				case 0:
					projectTitle = getString(R.string.default_project_title_bunko);
					productKey = "bunko";
					// The wheel's labels are cleared before the other product's labels are set.
					bunkoPagePicker.setDisplayedValues(null);
					bunkoPagePicker.setDisplayedValues(bunkoPages);
					break;
				case 1:
					projectTitle = getString(R.string.default_project_title_bunko_l);
					productKey = "bunko-l";
					bunkoPagePicker.setDisplayedValues(null);
					bunkoPagePicker.setDisplayedValues(bunkoLPages);
					break;
				default:
					break;
				}
			}
		});
    	
		// Reset to 0 to match the page wheel's starting value, since its listener only reports
		// changes.
		TTEditorMainActivityV2.sharedCounter = 0;
    	bunkoPagePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
    		
    		@Override
    		public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
    			TTEditorMainActivityV2.sharedCounter = newValue;
    		}
    	});
    	
    	Button leftButton = (Button) bunkoDialog.findViewById(R.id.left_button);
    	leftButton.setOnTouchListener(new TTBasicActivity.TouchPressListener(){

			@Override
			public void onPressCompleted(View v) {
				bunkoDialog.dismiss();
				isBusy = false;
			}
    	});
    	
    	Button rightButton = (Button) bunkoDialog.findViewById(R.id.right_button);
    	rightButton.setOnTouchListener(new TTBasicActivity.TouchPressListener() {
			@Override
			public void onPressCompleted(View v) {
				bunkoDialog.dismiss();
				// The dialog is already dismissed when a rapid second press returns here.
				if(isRapidClick())
					return;
				// loadDefaultTitle recomputes projectTitle from productKey, replacing the title
				// set by the wheel listener.
				loadDefaultTitle(productKey);
			}
		});
    }
    
    /**
     * Same two-wheel flow as showBunkoDialog, for flipbook and flipbook-square.
     */
    private void showFlipbookDialog() {
    	final Dialog flipbookDialog = new Dialog(getActivity());
    	styleDialog(flipbookDialog);
    	flipbookDialog.show();
    	final TTNumberPicker flipbookProductPicker = (TTNumberPicker)flipbookDialog.findViewById(R.id.numberPicker_product);
    	initPicker(flipbookProductPicker, new String[]{getString(R.string.flipbook),getString(R.string.flipbook_square)}, Color.BLACK);
    	
    	final TTNumberPicker flipbookPagePicker = (TTNumberPicker)flipbookDialog.findViewById(R.id.numberPicker_page);
    	final String[] flipbookPages = getPageNames("flipbook");
		final String[] flipbookSquarePages = getPageNames("flipbook-square");
    	initPicker(flipbookPagePicker, flipbookPages, Color.BLACK);
    	
    	projectTitle = getString(R.string.default_project_title_flipbook);
    	productKey = "flipbook";
    	
    	flipbookProductPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
				switch (newValue) {
				case 0:
					projectTitle = getString(R.string.default_project_title_flipbook);
					productKey = "flipbook";
					flipbookPagePicker.setDisplayedValues(null);
					flipbookPagePicker.setDisplayedValues(flipbookPages);
					break;
				case 1:
					projectTitle = getString(R.string.default_project_title_flipbook_square);
					productKey = "flipbook-square";
					flipbookPagePicker.setDisplayedValues(null);
					flipbookPagePicker.setDisplayedValues(flipbookSquarePages);
					break;
				default:
					break;
				}
			}
		});
    	
    	TTEditorMainActivityV2.sharedCounter = 0;
    	flipbookPagePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
    		
    		@Override
    		public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
    			TTEditorMainActivityV2.sharedCounter = newValue;

    		}
    	});
    	
    	Button leftButton = (Button) flipbookDialog.findViewById(R.id.left_button);
    	leftButton.setOnTouchListener(new TTBasicActivity.TouchPressListener(){

			@Override
			public void onPressCompleted(View v) {
				flipbookDialog.dismiss();
				isBusy = false;
			}
    	});
    	
    	Button rightButton = (Button) flipbookDialog.findViewById(R.id.right_button);
    	rightButton.setOnTouchListener(new TTBasicActivity.TouchPressListener() {
			@Override
			public void onPressCompleted(View v) {
				flipbookDialog.dismiss();
				if(isRapidClick())
					return;
				loadDefaultTitle(productKey);
			}
		});
    }
    
    private void showShashinbookDialog() {
		// The four-product version of the flow (shashinbook, -h, -l, portrait-l). This dialog uses
		// the loading_dialog style, unlike the other pickers.
		final Dialog shashinbookDialog = new Dialog(getActivity(), R.style.loading_dialog);
		styleDialog(shashinbookDialog);
		shashinbookDialog.show();
		
		final TTNumberPicker shashinbookProductPicker = (TTNumberPicker)shashinbookDialog.findViewById(R.id.numberPicker_product);
    	initPicker(shashinbookProductPicker, new String[]{getString(R.string.shashinbook),getString(R.string.shashinbook_h),getString(R.string.shashinbook_l),getString(R.string.shashinbook_portrait_l)}, Color.BLACK);
    	
    	final TTNumberPicker shashinbookPagePicker = (TTNumberPicker)shashinbookDialog.findViewById(R.id.numberPicker_page);
    	final String[] shashinbookPages = getPageNames("shashinbook");
    	final String[] shashinbookHPages = getPageNames("shashinbook-h");
    	final String[] shashinbookLPages = getPageNames("shashinbook-l");
        final String[] shashinbookPortraitLPages = getPageNames("shashinbook-portrait-l");
    	initPicker(shashinbookPagePicker, shashinbookPages, Color.BLACK);
    	
    	projectTitle = getString(R.string.default_project_title_shashinbook);
    	productKey = "shashinbook";
    	
    	shashinbookProductPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
				switch (newValue) {
				case 0:
					projectTitle = getString(R.string.default_project_title_shashinbook);
					productKey = "shashinbook";
					shashinbookPagePicker.setDisplayedValues(null);
					shashinbookPagePicker.setDisplayedValues(shashinbookPages);
					break;
				case 1:
					projectTitle = getString(R.string.default_project_title_shashinbook_h);
					productKey = "shashinbook-h";
					shashinbookPagePicker.setDisplayedValues(null);
					shashinbookPagePicker.setDisplayedValues(shashinbookHPages);
					break;
				case 2:
					projectTitle = getString(R.string.default_project_title_shashinbook_l);
					productKey = "shashinbook-l";
					shashinbookPagePicker.setDisplayedValues(null);
					shashinbookPagePicker.setDisplayedValues(shashinbookLPages);
					break;
                    case 3:
                        projectTitle = getString(R.string.default_project_title_shashinbook_portrait_l);
                        productKey = "shashinbook-portrait-l";
                        shashinbookPagePicker.setDisplayedValues(null);
                        shashinbookPagePicker.setDisplayedValues(shashinbookPortraitLPages);
                        break;
				default:
					break;
				}
			}
		});
    	
    	TTEditorMainActivityV2.sharedCounter = 0;
    	shashinbookPagePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
    		
    		@Override
    		public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
    			TTEditorMainActivityV2.sharedCounter = newValue;
    		}
    	});
    	
    	Button leftButton = (Button) shashinbookDialog.findViewById(R.id.left_button);
    	leftButton.setOnTouchListener(new TTBasicActivity.TouchPressListener(){

			@Override
			public void onPressCompleted(View v) {
				shashinbookDialog.dismiss();
				isBusy = false;
			}
    	});
    	
    	Button rightButton = (Button) shashinbookDialog.findViewById(R.id.right_button);
    	rightButton.setOnTouchListener(new TTBasicActivity.TouchPressListener() {
			@Override
			public void onPressCompleted(View v) {
				shashinbookDialog.dismiss();
				if(isRapidClick())
					return;
                // Tells chooseStartFlow not to show the page selector for shashinbook-portrait-l,
                // because this dialog's page wheel has already set the index.
                shouldShowPicker = false;
				loadDefaultTitle(productKey);
			}
		});
    }
    
    /**
     * Same two-wheel flow as showBunkoDialog, for squarebook and layflat-squarebook-l.
     */
    private void showSquarebookDialog() {
    	final Dialog squarebookDialog = new Dialog(getActivity());
    	styleDialog(squarebookDialog);
    	squarebookDialog.show();
    	final TTNumberPicker squarebookProductPicker = (TTNumberPicker)squarebookDialog.findViewById(R.id.numberPicker_product);
    	initPicker(squarebookProductPicker, new String[]{getString(R.string.squarebook),getString(R.string.layflat_squarebook_l)}, Color.BLACK);
    	
    	final TTNumberPicker squarebookPagePicker = (TTNumberPicker)squarebookDialog.findViewById(R.id.numberPicker_page);
    	final String[] squarebookPages = getPageNames("squarebook");
    	final String[] squarebookLayflatPages = getPageNames("layflat-squarebook-l");
    	initPicker(squarebookPagePicker, squarebookPages, Color.BLACK);
    	
    	projectTitle = getString(R.string.default_project_title_squarebook);
    	productKey = "squarebook";
    	
    	squarebookProductPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
				switch (newValue) {
				case 0:
					projectTitle = getString(R.string.default_project_title_squarebook);
					productKey = "squarebook";
					squarebookPagePicker.setDisplayedValues(null);
					squarebookPagePicker.setDisplayedValues(squarebookPages);
					break;
				case 1:
					projectTitle = getString(R.string.default_project_title_layflat_squarebook);
					productKey = "layflat-squarebook-l";
					squarebookPagePicker.setDisplayedValues(null);
					squarebookPagePicker.setDisplayedValues(squarebookLayflatPages);
					break;
				default:
					break;
				}
			}
		});
    	
    	TTEditorMainActivityV2.sharedCounter = 0;
    	squarebookPagePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
    		
    		@Override
    		public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
    			TTEditorMainActivityV2.sharedCounter = newValue;

    		}
    	});
    	
    	Button leftButton = (Button) squarebookDialog.findViewById(R.id.left_button);
    	leftButton.setOnTouchListener(new TTBasicActivity.TouchPressListener(){

			@Override
			public void onPressCompleted(View v) {
				squarebookDialog.dismiss();
				isBusy = false;
			}
    	});
    	
    	Button rightButton = (Button) squarebookDialog.findViewById(R.id.right_button);
    	rightButton.setOnTouchListener(new TTBasicActivity.TouchPressListener() {
			@Override
			public void onPressCompleted(View v) {
				squarebookDialog.dismiss();
				if(isRapidClick())
					return;
				loadDefaultTitle(productKey);
			}
		});
    }
    
    /**
     * 加载默认工程名称，并替换其中的 $DATE / $YEAR；找不到对应资源时直接使用 key。
     */
    private void loadDefaultTitle(String key) {
    	
    	try {
			// Dashes in the key become underscores to form the resource name; for example,
			// "bunko-l" looks up "default_project_title_bunko_l". Only one placeholder kind is
			// expanded per title: $DATE wins when both appear. chooseStartFlow runs afterwards on
			// both the success and the fallback path.
			int id = ResourceUtils.getResourceId(context, "default_project_title_"+key.replace("-", "_"), "string");

			projectTitle = getString(id);
			if (projectTitle.indexOf("$DATE") >= 0) {
    			projectTitle = projectTitle.replace("$DATE", ResourceUtils.formatNow("Y-M-D"));
			}else if(projectTitle.indexOf("$YEAR") >= 0) {
	            projectTitle = projectTitle.replace("$YEAR", ResourceUtils.formatNow("Y"));
            }
		} catch (Exception e) {
			projectTitle = key;
		}
    	
    	chooseStartFlow();
    }
    
    private void showStartMonthDialog(List<NameValuePair> params) {
    	if(params != null)
    		params.size();
    	String key = "start-month";
    	// Takes the first BasicNameValuePair named "start-month" and splits its value on commas
    	// into the option list. For example, "202404,202405" gives two options.
    	for (NameValuePair p : params) {
    		if(p instanceof BasicNameValuePair && p.getName().equals(key)) {
    			String value = p.getValue();
    			startMonths = value.split(",");
    			break;
    		}
    	}
    	if(startMonths != null) {
    		int count = startMonths.length;
    	}
    	// The dialog is created on the first call only, with the options present at that moment.
    	if(startMonthDialog == null)
    		startMonthDialog = SingleOptionsDialogFragment.newInstance(getString(R.string.select_start_month), "", startMonthListener, startMonths);
    	startMonthDialog.show(getChildFragmentManager(), "SELECT_START_MOTH");
		startMonthDialog.setCancelable(false);
    }
    
    /**
     * Cleared by the shashinbook family dialog; chooseStartFlow reads it for
     * shashinbook-portrait-l.
     */
    boolean shouldShowPicker = true;
    
    /**
     * Sets the calendar or diary default title for the current productKey and fills its $YEAR
     * placeholder from the chosen start month. It records the month in startMonthPairs, then
     * either creates the project or, for diary, goes through loadDefaultTitle.
     */
    OptionListener startMonthListener = new OptionListener(){

		@Override
		public void onItemClick(DialogFragment dialog, View itemView,
				int position) {
			dialog.dismiss();
			
			if(productKey.equals("desk-calendar"))
    			projectTitle = getString(R.string.default_project_title_desk_calendar);
    		else if(productKey.equals("desk-calendar-s"))
    			projectTitle = getString(R.string.default_project_title_desk_calendar_s);
    		else if(productKey.equals("desk-calendar-landscape"))
    			projectTitle = getString(R.string.default_project_title_desk_calendar_landscape);
    		else if(productKey.equals("wall-calendar"))
    			projectTitle = getString(R.string.default_project_title_wall_calendar);
    		else if(productKey.equals("wooden-base-calendar"))
    			projectTitle = getString(R.string.default_project_title_wooden_base_calendar);
    		else if(productKey.equals("diary"))
    			projectTitle = getString(R.string.default_project_title_diary);
			
			// The first four characters are parsed as the year and the rest as the month. For
			// "202404", month 4 gives 4 + 12 = 16 > 13, so $YEAR becomes "2024-2025", because the
			// post-increment prints 2024 and then moves to 2025. For "202401", 1 + 12 = 13 is not
			// greater than 13, so $YEAR becomes "2024".
			String startMonth = startMonths[position];
			int startYear = Integer.parseInt(startMonth.substring(0, 4));
			// 起始月份不是一月时，工程名称中的年份跨越两年
			if(Integer.parseInt(startMonth.substring(4))+12 > 13) {
				projectTitle = projectTitle.replace("$YEAR", String.valueOf(startYear++)+"-"+startYear);
			}else
				projectTitle = projectTitle.replace("$YEAR", String.valueOf(startYear));
			
			if(startMonthPairs == null)
				startMonthPairs = new ArrayList<EditorSdk.ProductInfo>();
			// Holds only the latest pick; createProject passes the list to the editor.
			startMonthPairs.clear();
			startMonthPairs.add(new EditorSdk.ProductInfo("start-month", startMonth));
			// Diary keeps the expanded title in EditorSdk.projectTitle and then passes the title
			// text as the key to loadDefaultTitle. When no resource matches that text, the catch
			// keeps the text as the title, and chooseStartFlow picks the next step.
			if(productKey.equals("diary")) {
				EditorSdk.projectTitle = projectTitle;
				loadDefaultTitle(projectTitle);
			}else
				createProject(projectTitle);
            }

            @Override
            public void onCancelClick(DialogFragment dialog) {
			dialog.dismiss();
			isBusy = false;
		}
    };

    /**
     * The tapped position becomes the page index the editor reads from sharedCounter. The title
     * dialog is then shown with projectTitle prefilled; it is created only the first time and
     * reused afterwards.
     */
    OptionListener pageSelectListener = new OptionListener() {
        @Override
        public void onItemClick(DialogFragment dialog, View itemView, int position) {
            dialog.dismiss();
            TTEditorMainActivityV2.sharedCounter = position;

            if (titleDialog == null){
                titleDialog = EditDialogFragment.newInstanceSimple(
                        getString(R.string.type_project_title), projectTitle,
                        getString(R.string.cancel), getString(R.string.confirm),
                        titleInputListener);
            }
            EditDialogData data = titleDialog.getData();
            data.defaultText = projectTitle;
            titleDialog.showWithData(getChildFragmentManager(), "ENTER_PROJECTNAME", data);
            titleDialog.setCancelable(false);
        }

        @Override
        public void onCancelClick(DialogFragment dialog) {
            dialog.dismiss();
            isBusy = false;
        }
    };

    /**
     * Like pageSelectListener, it stores the tapped page index, but it then reloads the default
     * title for productKey instead of opening the title dialog directly.
     */
    OptionListener pageDefaultTitleListener = new OptionListener() {
        @Override
        public void onItemClick(DialogFragment dialog, View itemView, int position) {
            dialog.dismiss();
            TTEditorMainActivityV2.sharedCounter = position;
            loadDefaultTitle(productKey);
        }

        @Override
        public void onCancelClick(DialogFragment dialog) {
            dialog.dismiss();
            isBusy = false;
        }
    };

    /**
     * Entry point for the start button. Type 1 products open the cart dialog and return without
     * setting isBusy. Every other product sets isBusy before any dialog appears, and then one
     * branch chooses the first step by product key.
     */
    private void startProject() {
    	
    	if(isBusy)
    		return;

    	if (product.type == 1) {
    		CartProcessFragment.newInstance(new Cart(product)).show(getFragmentManager(), "ProductDetail");
    		return;
    	}

    	productKey = product.name;
		isBusy = true;
    	
    	// Products that belong to this key's family; they are used only by the last branch, for
    	// the size or product choice.
    	ArrayList<Product> products = DBAgent.ProductDao.listByAppertain(activity,
    			productKey);
    	
    	// Empties the user id and stores that empty value as "ContinueProject" in the "login"
    	// preferences. commit writes synchronously, so the value is saved before the flow
    	// continues.
    	EditorSdk.userId = "";
    	SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putString("ContinueProject", EditorSdk.userId);
    	editor.commit();
        // Calendars and diary first ask for a start month, taken from the product's parameters.
        if (productKey.equals("desk-calendar") || productKey.equals("desk-calendar-s")  || productKey.equals("desk-calendar-landscape") ||
        		productKey.equals("wall-calendar") || productKey.equals("wooden-base-calendar") || productKey.equals("diary")) {
        	showStartMonthDialog(product.params);
        }else if (productKey.equals("greeting-folded-card")) {
			loadDefaultTitle(productKey);
        } else if (ProductHelper.isPhotoPrintProduct(productKey)) {
			loadDefaultTitle(productKey);
        }else if(productKey.equals("bunko") || productKey.equals("bunko-l") || productKey.equals("bunko-all")) {
			showBunkoDialog();
		}else if(productKey.equals("flipbook") || productKey.equals("flipbook-square") || productKey.equals("flipbook-all")) {
			showFlipbookDialog();
		}else if(productKey.equals("layflat-squarebook-family")) {
			showSquarebookDialog();
		}else if(productKey.equals("shashinbook-family")) {
			showShashinbookDialog();
		}else {
        	if (products.size() > 0) {
        		// 去掉名称和标题都相同的重复产品
        		ArrayList<Product> filtered = new ArrayList<Product>();
        		// Keeps the first product for each name-and-title pair and preserves list order.
        		// For example, two entries with the same name and title become one option.
        		for (Product p : products) {
        			boolean contains = false;
        			for (Product f : filtered) {
        				if (f.name.equals(p.name) && f.title.equals(p.title)) {
        					contains = true;
        					break;
        				}
        			}
        			if (!contains) {
        				filtered.add(p);
        			}
        		}

            	showProductChoices(filtered);
            } else {

				// With no family members there is nothing to choose, so the flow goes straight to
				// the default title.
				loadDefaultTitle(productKey);
            }
        }
    }
    
}
