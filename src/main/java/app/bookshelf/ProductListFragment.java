/*
 * Lists products read from the local database and routes taps through the parent
 * TabContainerFragment. A tap opens either a nested list or a detail screen. listType 0 loads
 * DBAgent.ProductDao.listByAppertain with the key "index", and in MainView it acts as a root list
 * with cart and notification buttons. listType 1 loads the products for the appertain value passed
 * to newInstance and shows a back button. loadArguments reads the arguments and captures the host
 * activity and container; onActivityCreated then configures the toolbar, binds the buttons and
 * builds the adapter. The adapter shows a group header on one row per series, tracked in the
 * fragment's seenSeries and seenIndexes lists.
 */
package app.bookshelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.cart.AnalyticsTracker;
import app.cart.BadgeHelper;
import app.core.BaseFragment;
import app.tab.TabContainerFragment;
import app.util2.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import androidx.core.content.ContextCompat;
import com.cyvetra.android.design.view.AutoResizeTextView;

import hd.tintint.l.android.MainView;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTContainerActivity;
import hd.tintint.l.android.TTCoreActivity;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Product;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment for displaying a list of products or product series.
 */
@SuppressLint("UseSparseArrays")
public class ProductListFragment extends BaseFragment {
    private Context context;
    private TTCoreActivity activity;
    private TabContainerFragment navigator;
    private ListView listView;

    private String listTitle;
    private int listType;
    private String appertain;

    private ImageView backButton;
    private TextView titleView;
    private ImageView cartButton;
    private ImageView notificationButton;
    private TextView cartBadge;
    private TextView notificationBadge;

    /**
     * This is series header state shared by every getView call. seenSeries holds the groupType
     * values that already have a header row, and seenIndexes holds the positions that own those
     * headers. Both live on the fragment, so they outlast any single adapter instance.
     */
    private ArrayList<String> seenSeries = new ArrayList<>();
    private ArrayList<Integer> seenIndexes = new ArrayList<>();

    private ProductAdapter adapter;
    private ArrayList<Product> products;

    /**
     * Binds click listeners to toolbar buttons.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In a TTContainerActivity, the activity's own back handling is used; in any other
                // host, the parent tab container's cleanUp is.
                if (activity instanceof TTContainerActivity) {
                    requireActivity().onBackPressed();
                } else {
                    navigator.cleanUp();
                }
            }
        });

        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof MainView) {
                    ((MainView) activity).openCheckout();
                }
            }
        });

        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens TTContainerActivity with fixed extras, and REORDER_TO_FRONT brings an
                // existing instance forward instead of stacking a new one. Because it is started
                // from the activity, the result goes to the activity's onActivityResult with
                // request code 18.
                Intent intent = new Intent(requireActivity(), TTContainerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 2);
                intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 2);
                requireActivity().startActivityForResult(intent, 18);
            }
        });
    }

    /**
     * Custom adapter for product list items.
     */
    public class ProductAdapter extends BaseAdapter {
        /**
         * This stores the reference passed in, not a copy, so it is the same list the fragment
         * loaded.
         */
        private ArrayList<Product> products;
        private LayoutInflater inflater;

        /**
         * ViewHolder for product list item.
         */
        class ProductViewHolder {
            private LinearLayout tipsLayout;
            private TextView tipsTitle;
            private ImageView productImage;
            private AutoResizeTextView productTitle;
            private AutoResizeTextView productSize;
            private TextView pageCount;
            private AutoResizeTextView onSaleTag;
            private TextView newProductTag;
            /**
             * The tips title as inflated from XML, captured before any setText, so a row can
             * restore it after a recycled view showed a group title.
             */
            private CharSequence defaultTipsTitle;

            ProductViewHolder(View view) {
                tipsLayout = (LinearLayout) view.findViewById(R.id.accessories_tips);
                tipsTitle = (TextView) view.findViewById(R.id.accessories_tips_title);
                defaultTipsTitle = tipsTitle.getText();
                productImage = (ImageView) view.findViewById(R.id.image);
                productTitle = (AutoResizeTextView) view.findViewById(R.id.title);
                productSize = (AutoResizeTextView) view.findViewById(R.id.size);
                pageCount = (TextView) view.findViewById(R.id.page_count);
                onSaleTag = (AutoResizeTextView) view.findViewById(R.id.onsale);
                newProductTag = (TextView) view.findViewById(R.id.newproduct);
            }
        }

        public ProductAdapter(ArrayList<Product> products, Context context) {
            this.products = products;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Product getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; the click handler reads the Product through getItem instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder holder;
            // Rows are recycled: a new view gets a holder stored in its tag, and a reused view
            // returns that holder. Every field below must therefore be set on each call to
            // overwrite the previous row's state.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.product_list_item, null);
                holder = new ProductViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ProductViewHolder) convertView.getTag();
            }

            Product product = products.get(position);
            holder.productTitle.setText(product.title);
            holder.productSize.setText(product.description);
            holder.pageCount.setText(product.moreInfo);
            holder.onSaleTag.setText(product.tagOnsale);
            holder.newProductTag.setText(product.tagNew);

            // A tag is hidden when AppUtils.isNullOrNullString reports it empty, so a recycled row
            // never keeps the previous product's tag visible.
            holder.onSaleTag.setVisibility(AppUtils.isNullOrNullString(product.tagOnsale) ? View.GONE : View.VISIBLE);
            holder.newProductTag.setVisibility(AppUtils.isNullOrNullString(product.tagNew) ? View.GONE : View.VISIBLE);

            // dontAnimate swaps the image without a transition, and DiskCacheStrategy.DATA caches
            // the downloaded source data rather than the resized result.
            Glide.with(ProductListFragment.this.activity)
                    .load(product.iconList)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(holder.productImage);

            // This runs before the series block, so for a type 1 product that block decides the
            // header's final state.
            if (product.name.equals("accessories")) {
                holder.tipsTitle.setText(holder.defaultTipsTitle);
                holder.tipsLayout.setVisibility(View.VISIBLE);
            } else {
                holder.tipsLayout.setVisibility(View.GONE);
            }

            // Show the series header only on the first item of each series
            if (product.type == 1) {
                // A position that already owns its series header keeps it when rebound, for
                // example when scrolling back up. Otherwise the first position of an unseen
                // groupType to be rendered claims the header. For rows 0, 1, 2 with groupType A,
                // A, B drawn top-down: row 0 records A and 0, row 1 finds A seen and hides the
                // header, and row 2 records B and 2.
                if (seenIndexes.contains(position)) {
                    holder.tipsTitle.setText(product.groupTitle);
                    holder.tipsLayout.setVisibility(View.VISIBLE);
                } else {
                    if (!seenSeries.contains(product.groupType)) {
                        holder.tipsTitle.setText(product.groupTitle);
                        holder.tipsLayout.setVisibility(View.VISIBLE);
                        seenSeries.add(product.groupType);
                        seenIndexes.add(position);
                    } else {
                        holder.tipsLayout.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Sets up the toolbar based on list type.
     */
    private void setupToolbarTitle(String title) {
        titleView.setText(title);

        // Only MainView and TTContainerActivity hosts change the buttons. In MainView, a listType
        // 0 list shows cart and notifications without back, and any other type shows only back.
        if (activity instanceof MainView) {
            if (listType == 0) {
                backButton.setVisibility(View.GONE);
                cartButton.setVisibility(View.VISIBLE);
                notificationButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.VISIBLE);
                cartButton.setVisibility(View.GONE);
                notificationButton.setVisibility(View.GONE);
            }
            backButton.setVisibility(listType == 0 ? View.GONE : View.VISIBLE);
        } else if (activity instanceof TTContainerActivity) {
            // In a container activity, the back button gets the close icon and the cart and
            // notification buttons are hidden.
            backButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.mipmap.icon_navigationbar_close));
            backButton.setVisibility(View.VISIBLE);
            cartButton.setVisibility(View.GONE);
            notificationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Creates new instance of ProductListFragment.
     */
    public static ProductListFragment newInstance(String title, int listType, String appertain) {
        // These keys must match the ones read in loadArguments.
        Bundle args = new Bundle();
        ProductListFragment fragment = new ProductListFragment();
        args.putString("hd.tintint.l.android.fragment.ProductList.TITLE", title);
        args.putString("hd.tintint.l.android.fragment.ProductList.APPERTAIN", appertain);
        args.putInt("hd.tintint.l.android.fragment.ProductList.LIST_TYPE", listType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Initializes and sets up the product list.
     */
    private void setupProductList() {
        // listType 0 reads the "index" group and listType 1 reads the appertain value passed in;
        // both feed the same adapter class.
        if (listType == 0) {
            products = DBAgent.ProductDao.listByAppertain(activity, "index");
            adapter = new ProductAdapter(products, activity);
        } else if (listType == 1) {
            products = DBAgent.ProductDao.listByAppertain(activity, appertain);
            adapter = new ProductAdapter(products, activity);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The product comes from the adapter attached to the clicked list, not from the
                // products field.
                Adapter adapter = parent.getAdapter();
                Product product = (Product) adapter.getItem(position);

                Bundle bundle = new Bundle();
                bundle.putString("fb_content_type", "product");
                bundle.putString("fb_content_id", product.name);
                // The content-view event is logged before navigating, with product.name as the
                // content id.
                activity.logEvent(activity, "fb_mobile_content_view", bundle);

                // A type of -1 opens another ProductListFragment in listType 1 with product.name
                // as its appertain, so the nested list loads under that key. Any other type opens
                // ProductDetailFragment by rowId.
                if (product.type == -1) {
                    String title = product.title;
                    navigator.showFragment(ProductListFragment.newInstance(title, 1, product.name), true);
                } else {
                    navigator.showFragment(ProductDetailFragment.newInstance(product.rowId), true);
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("product", product.name);
                // series is "1" exactly for the -1 items that took the nested-list branch above.
                map.put("series", product.type == -1 ? "1" : "0");
                AnalyticsTracker.getInstance().logEventWithMap(activity, "app_product_option_click", map);
            }
        });
    }

    @Override
    protected void setupViews(View view) {
        listView = (ListView) view.findViewById(R.id.product_listview);
        titleView = (TextView) view.findViewById(R.id.tv_toolbar_title);
        backButton = (ImageView) findViewIn(view, R.id.iv_toolbar_left_action);
        cartButton = (ImageView) view.findViewById(R.id.iv_nav_cart);
        notificationButton = (ImageView) view.findViewById(R.id.iv_nav_notification);
        cartBadge = (TextView) view.findViewById(R.id.tv_cart_badge);
        notificationBadge = (TextView) view.findViewById(R.id.tv_notification_badge);
    }

    @Override
    protected void initData() { }

    @Override
    protected int getLayoutResId() {
        return R.layout.product_list;
    }

    @Override
    protected void loadArguments(Bundle savedInstanceState) {
        // Without arguments the title stays null and listType stays 0, so the list behaves as the
        // "index" list and the title falls back to R.string.product_list.
        if (getArguments() != null) {
            listTitle = getArguments().getString("hd.tintint.l.android.fragment.ProductList.TITLE");
            listType = getArguments().getInt("hd.tintint.l.android.fragment.ProductList.LIST_TYPE");
            appertain = getArguments().getString("hd.tintint.l.android.fragment.ProductList.APPERTAIN");
        }

        context = getActivity();
        activity = (TTCoreActivity) getActivity();
        navigator = (TabContainerFragment) getParentFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        navigator.setActiveChild(this);
        // navigator must already be set by loadArguments; the toolbar and listeners are set up
        // before setupProductList attaches the adapter.
        setupToolbarTitle(listTitle != null ? listTitle : getString(R.string.product_list));

        bindClickListeners();

        setupProductList();
    }

    /**
     * Loads cart and notification badge counts.
     */
    private void updateBadges() {
        // A count of zero or below hides its badge, and a positive count is shown as plain digits.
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

    @Override
    public void onResume() {
        super.onResume();
        // Badges are refreshed only in the case where the cart and notification buttons are
        // visible: a listType 0 list hosted by MainView.
        if (activity instanceof MainView) {
            if (listType == 0) {
                updateBadges();
            }
        }
    }

    @Override
    protected void onResumeHook() { }

    @Override
    protected void onStopHook() { }

    @Override
    protected String getScreenName() {
        return "ProductList";
    }
}
