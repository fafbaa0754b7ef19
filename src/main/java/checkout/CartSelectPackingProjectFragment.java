/*
 * Lists the cart entries that can be packed into the named packing product and returns the one the
 * user picks. loadCarts looks up the product and keeps carts that have no package option, have
 * productType 0, and whose productName appears in product.applicable. It marks the cart that
 * matches the one passed in, sets a tip text from the product's options, and then shows either an
 * empty-state message or the grid. ProjectAdapter draws each cart's project image, title and
 * joined option titles. A tap sends that Cart back under ARG_SELECT_CART in a RESULT_OK Intent and
 * finishes the activity. The carts list is created in loadArguments and filled by loadCarts, so
 * loadArguments has to run first.
 */
package checkout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.core.BaseFragment;
import app.editor.helper.ProductHelper;
import app.util2.AppUtils;
import com.bumptech.glide.Glide;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTApp;
import hd.tintint.l.android.TTContainerActivity;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Cart;
import hd.tintint.l.android.modal.Product;
import hd.tintint.l.android.modal.Project;
import hd.tintint.l.android.modal.ProductOption;

import java.util.ArrayList;
import java.util.Arrays;

public class CartSelectPackingProjectFragment extends BaseFragment {

    /**
     * ARG_SELECT_CART is used both as the Bundle key for the cart passed in and as the extra key
     * of the result Intent.
     */
    public static String ARG_PRODUCT_NAME = "hd.tintint.l.android.fragment.CheckOut.CartSelectPackingProjectFragment.PRODUCT_NAME";
    public static String ARG_SELECT_CART = "hd.tintint.l.android.fragment.CheckOut.CartSelectPackingProjectFragment.SELECT_CART";

    private TTContainerActivity activity;

    private View rootLayout;
    private Toolbar toolbar;
    private ImageButton backButton;
    private ViewGroup contentGroup;
    private RecyclerView recyclerView;
    private TextView tipsText;
    private TextView noCartTips;

    private String productName;
    private Product product;
    private ArrayList<Cart> carts;
    /**
     * Copy of the cart passed in, used only to find which listed cart starts checked; null when
     * none was passed.
     */
    private Cart selectedCart;
    private ArrayList<ProjectItem> items;
    private ProjectAdapter adapter;

    public class ProjectItem {
        public ProjectItem(Cart _cart) {
            cart = _cart;
        }

        public Cart cart;
    }

    /**
     * Works the same way as a single-selection grid adapter: one checked position, a check mark on
     * that cell only, and on a tap a listener call followed by a full redraw.
     */
    public static class ProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private int itemSize;
        private ArrayList<ProjectItem> items;

        private int selectedPosition;
        private ProjectListener listener;

        public interface ProjectListener {
            void onProjectSelected(ProjectItem item);
        }

        public ProjectAdapter(Context _context, ArrayList<ProjectItem> _items, int selected, ProjectListener _listener) {
            context = _context;
            items = _items;
            listener = _listener;
            // Image area side: 70% of half the screen width, for example 540 * 0.7 = 378 px on a
            // 1080 px wide screen.
            itemSize = (int)((TTApp.screenWidthPx / 2) * 0.7f);
            selectedPosition = selected;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_cart_order_select_option_item, parent, false);
            ProjectViewHolder vh= new ProjectViewHolder(convertView);

            // 初始化默认样式
            vh.imageArea.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.photo_none_square);
            // The size is applied to the fl_image_area container and the placeholder to the image
            // view inside convertView, so both still apply to the holder returned below, which
            // wraps the same view.
            vh.image.setImageBitmap(bitmap);
            return new ProjectViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof ProjectViewHolder) {
                ProjectViewHolder vh = (ProjectViewHolder)holder;
                // Set on every bind because recycled holders would otherwise keep an earlier
                // cell's check mark.
                if(selectedPosition == position) {
                    ((ProjectViewHolder) holder).checked.setVisibility(View.VISIBLE);
                } else {
                    ((ProjectViewHolder) holder).checked.setVisibility(View.INVISIBLE);
                }
                ProjectItem item = items.get(position);
                Cart cart = item.cart;
                Project project = cart.project;
                // Framed print projects use an image composed from the project and its cart, built
                // during binding. Other projects load their main image file from the project
                // folder.
                if(ProductHelper.isFramedPrintProduct(project.product)) {
                    final Bitmap thumb = project.getComposedImage(context, cart);
                    vh.image.setImageBitmap(thumb);
                } else {
                    String path = project.getFolderPath(context);
                    String mainImage = path + project.getMainImage();
                    // The signature ties Glide's cache entries to project.updateTime, so a project
                    // with a new updateTime is loaded again instead of being served from the
                    // memory or disk cache.
                    Glide.with(context).load(mainImage).placeholder(R.mipmap.photo_none_square).dontAnimate().signature(new ObjectKey(project.updateTime)).diskCacheStrategy(DiskCacheStrategy.ALL).into(vh.image);
                }
                (vh.image).setBackgroundResource(R.drawable.bg_drop_shadow);
                ((ProjectViewHolder) holder).title.setText(project.title);
                ((ProjectViewHolder) holder).price.setText(cart.joinOptionTitles());


                if(listener!=null) {
                    ((ProjectViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener runs before the check moves; here it finishes the
                            // activity, so the redraw below happens on a closing screen.
                            listener.onProjectSelected(item);
                            selectedPosition = holder.getAdapterPosition();
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list is shown as an empty grid.
            if(items == null)
                return 0;
            else
                return items.size();
        }

        /**
         * Caches the cell's views; imageArea is the container that onCreateViewHolder sizes.
         */
        public class ProjectViewHolder extends RecyclerView.ViewHolder {
            public View root;
            public TextView title;
            public TextView price;
            public ImageView image;
            public ImageView checked;
            private FrameLayout imageArea;

            public ProjectViewHolder(View itemView) {
                super(itemView);
                root = itemView;
                imageArea = itemView.findViewById(R.id.fl_image_area);
                title = itemView.findViewById(R.id.tv_title);
                price = itemView.findViewById(R.id.tv_price);
                image = itemView.findViewById(R.id.img_option);
                checked = itemView.findViewById(R.id.img_checked);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }

    /**
     * Replaces the toolbar's content with toolbar_close showing the title and removes the content
     * insets. It stores action_back in backButton, which bindBackButton needs, so this must run
     * first.
     */
    private Toolbar setupToolbar(String title) {
        //inflate custom toolbar
        Toolbar topBar = toolbar;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View customToolbar = inflater.inflate(R.layout.toolbar_close, topBar, false);

        // set custom title
        TextView titleView = customToolbar.findViewById(R.id.txt_action_title);
        titleView.setText(title);

        // add inflated view to the toolbar
        topBar.removeAllViews();
        topBar.addView(customToolbar);
        topBar.setContentInsetsAbsolute(0, 0);

        backButton = (ImageButton) findViewIn(topBar, R.id.action_back);

        return topBar;
    }

    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "CartSelectPackingProjectFragment";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_cart_select_packing_project;
    }

    @Override
    protected void setupViews(View root) {
        rootLayout = findViewIn(root, R.id.root_layout);
        // The toolbar is found under R.id.include, not R.id.toolBar.
        toolbar = (Toolbar) findViewIn(root, R.id.include);
        contentGroup = (ViewGroup) findViewIn(root, R.id.viewGroup);

        recyclerView = (RecyclerView) findViewIn(root, R.id.recyclerView);
        noCartTips = (TextView) findViewIn(root, R.id.tv_no_select_cart_tips);
        tipsText = (TextView) findViewIn(root, R.id.tv_tips);
    }

    @Override
    protected void loadArguments(Bundle arguments) {
        activity = (TTContainerActivity) getActivity();
        productName = getArguments().getString(ARG_PRODUCT_NAME);
        // The cart is copied through the Cart constructor before being kept. Without this argument
        // selectedCart stays null and no cell starts checked.
        Cart cart = getArguments().getParcelable(ARG_SELECT_CART);
        if(cart!=null) {
            selectedCart = new Cart(cart);
        }
        // Created here so that loadCarts can add to it. Each call to loadCarts appends to this
        // same list.
        carts = new ArrayList<>();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResumeHook() {

    }

    @Override
    protected void onStopHook() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity.setCurrentFragment(this);
        // Runs before the toolbar is set up; the toolbar title is a fixed string, so it needs
        // nothing that loadCarts loads.
        loadCarts();

        setupToolbar(activity.getString(R.string.cart_select_packing_project));
        bindBackButton();
    }

    private void loadCarts() {
        items = new ArrayList<ProjectItem>();

        product = DBAgent.ProductDao.findByName(activity, productName);

        int selectedPosition = -1;
        for(Cart cart : DBAgent.CartDao.listCarts(activity)) {
            // Only carts without a package option (as decided by AppUtils.isNullOrNullString) and
            // with productType 0 are offered.
            if(AppUtils.isNullOrNullString(cart.packageOption) && cart.productType == 0) {
                // applicable is a comma-separated list of product names. For example, "a,b"
                // becomes ["a", "b"] and a cart named "b" matches. split does not trim, so "a, b"
                // would give " b".
                String [] packageProductNames = product.applicable.split(",");
                if(Arrays.asList(packageProductNames).contains(cart.productName)) {
                    carts.add(cart);
                }
            }
        }

        for(int i=0; i<carts.size(); i++) {
            Cart cart = carts.get(i);
            // A cart matches when both its projectId and its options equal the ones passed in. The
            // loop does not break, so the last match wins; with no match the position stays -1 and
            // no cell is checked.
            if((selectedCart!=null) && (selectedCart.projectId.equals(cart.projectId))&&(selectedCart.sameOptions(cart.options))) {
                selectedPosition = i;
            }
            ProjectItem item = new ProjectItem(cart);
            items.add(item);
        }

        String tipString = null;
        ProductOption.OptionValue packingOptionValue = null;
        // Uses the first option of the product that has a value named "self-packing"; the break
        // keeps that value from being replaced by later options.
        for(ProductOption productOption : product.options) {
            packingOptionValue = productOption.findValue("self-packing");
            if(packingOptionValue!=null) {
                break;
            }
        }
        if(packingOptionValue != null) {
            // The self-packing tip names the found value's title; otherwise the valet-packing tip
            // names the product's title.
            tipString = activity.getString(R.string.cart_package_tips_self_packing_tips, packingOptionValue.title);
        } else {
            tipString = activity.getString(R.string.cart_package_tips_valet_packing_tips, product.title);
        }
        tipsText.setText(tipString);
        // With no eligible carts the grid is hidden and setupGrid is not called, so no adapter is
        // created.
        if(carts.size()<=0) {
            noCartTips.setVisibility(View.VISIBLE);
            noCartTips.setText(activity.getString(R.string.cart_no_project_can_package, product.title));
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            noCartTips.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            setupGrid(selectedPosition);
        }

        return;
    }

    private void setupGrid(int selectedPosition) {

        if(adapter == null) {
            // Created only once; later calls only attach it again, keeping the first starting
            // position.
            adapter = new ProjectAdapter(activity, items, selectedPosition, new ProjectAdapter.ProjectListener() {

                @Override
                public void onProjectSelected(ProjectItem item) {
                    Intent intent = new Intent();
                    // The Cart itself is put into the result (Cart is Parcelable, as newInstance
                    // also relies on), so the receiver gets all of the cart's data, not just an
                    // id.
                    intent.putExtra(ARG_SELECT_CART, item.cart);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        // Adds 2 dp of spacing, converted to pixels, between cells of the two-column grid.
        recyclerView.addItemDecoration(new GridSpacingDecoration(AppUtils.dpToPx(activity, 2)));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public static CartSelectPackingProjectFragment newInstance(String productName, Cart cart) {
        CartSelectPackingProjectFragment fragment = new CartSelectPackingProjectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT_NAME, productName);
        // The cart key is left out when cart is null, and loadArguments then finds no cart to
        // copy.
        if(cart!=null) {
            args.putParcelable(ARG_SELECT_CART, cart);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives each cell half the spacing on its inner side, so the gap between the two columns adds
     * up to one spacing. For example, with 6 px, even positions get right = 3 and odd positions
     * get left = 3.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private final float spacing;
        public GridSpacingDecoration(float space) {
            spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Views without an adapter position, such as ones being removed, keep their offsets as
            // they are.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if(position%2 == 0) {
                outRect.right = (int)(spacing / 2);
                outRect.left = 0;
            } else {
                outRect.left = (int)(spacing / 2);
                outRect.right = 0;
            }

            // Positions 0 and 1 are the first row and get no top gap; every later row gets a full
            // spacing above it.
            if(position < 2) {
                outRect.top = 0;
            } else {
                outRect.top = (int)spacing;
            }
        }

    }
}
