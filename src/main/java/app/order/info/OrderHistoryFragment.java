/*
 * Shows the user's order history as a paged list that can be scrolled. The first page is requested
 * once, when the fragment first builds its list. After that, each scroll to the bottom fetches the
 * next page from nextOffset. The orders list is shared by reference with OrderAdapter. The adapter
 * adds an optional header row when the first page reports unpaid orders, and a footer row that
 * shows a loading spinner or an end marker. Tapping a row opens TTCheckOutActivity. An order
 * handed back in the result replaces its list entry, and the row is redrawn in onResume.
 */
package app.order.info;

import animation.ViewAnimator;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;
import hd.tintint.l.android.TTContainerActivity;
import hd.tintint.l.android.TTCoreActivity.DebouncedClickListener;
import hd.tintint.l.android.modal.OrderInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.BaseFragment;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogData;
import app.dialog2.TextDialogFragment;
import app.net.JsonObjectHandler;
import app.services.EditorServices;
import app.toast.ToastFactory;
import app.util2.AppUtils;
import app.editor.page.DeviceUtils;

public class OrderHistoryFragment extends BaseFragment {

    private TTContainerActivity activity;
    private Toolbar toolbar;
    private View rootLayout;
    private LinearLayout noOrderLayout;
    private RecyclerView recyclerView;
    private Button noOrderButton;
    private LinearLayoutManager layoutManager;
    private OrderAdapter adapter;

    /**
     * Created once by ensureOrders and passed by reference to the adapter, so appendOrders and
     * replaceOrder change the data the adapter draws.
     */
    private ArrayList<OrderInfo> orders;
    /**
     * Index into orders of the last order replaced from an activity result; -1 means there is
     * nothing to refresh in onResume.
     */
    private int selectedIndex = -1;
    private TextDialogFragment errorDialog;
    /**
     * Shared by the single reused error dialog: the left button leaves the screen, the right
     * button retries.
     */
    final ButtonListener errorDialogListener = new ButtonListener() {
        @Override
        public void onLeftClick(DialogFragment fragment) {
            fragment.dismiss();
            activity.onBackPressed();
        }

        @Override
        public void onRightClick(DialogFragment fragment) {
            // Retry reloads the first page while no orders are loaded, otherwise the next page.
            fragment.dismiss();
            if (orders == null || orders.isEmpty()) {
                loadOrders();
            } else {
                loadMore();
            }
        }
    };
    /**
     * Guards against overlapping page requests. The scroll listener, showLoadingFooter and
     * showEndFooter set it; hideLoadingFooter and the delayed loadMore result clear it.
     */
    private boolean loading = false;
    private boolean hasUnpaid;
    /**
     * Taken from "n_offset" in each response and sent as the second argument of the next page
     * request. The scroll listener only pages while it is above zero, and loadMore treats a
     * negative value as the last page.
     */
    private int nextOffset;

    /**
     * Holds whichever footer view was last inflated; the adapter keeps its own reference for
     * binding.
     */
    private View footerView;
    private View headerView;

    public static OrderHistoryFragment newInstance() {
        return new OrderHistoryFragment();
    }

    /******************************* The main implementation ******************************************/
    @Override
    protected int getLayoutResId() {
        return R.layout.order_history;
    }

    @Override
    protected String getScreenName() {
        return "OrderHistoryFragment";
    }

    @Override
    protected void loadArguments(Bundle args) {
        // Stores the host as TTContainerActivity; the loading overlay, back navigation and
        // response handlers all go through this reference.
        activity = (TTContainerActivity)getActivity();
    }

    @Override
    protected void setupViews(View v) {
        toolbar = (Toolbar)findViewIn(v, R.id.toolBar);
        rootLayout = findViewIn(v, R.id.layout_root);
        noOrderLayout = (LinearLayout)findViewIn(v, R.id.ll_no_order);
        recyclerView = (RecyclerView)findViewIn(v, R.id.recyclerView);
        noOrderButton = (Button)findViewIn(v, R.id.btn_no_order);
    }

    private void bindListeners() {
        toolbar.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                activity.onBackPressed();

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can reach the end of the list, so upward scrolls never
                // trigger paging.
                if (dy > 0) //check for scroll down
                {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    // Fires when the last laid-out row reaches the item count. For example, 5
                    // visible children starting at position 17 gives 22, which is at least 22
                    // items. The flag is set here before loadMore so further scroll events cannot
                    // start a second request.
                    if (!loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount && nextOffset > 0) {
                        loading = true;
                        loadMore();
                    }
                }
            }

        });

        noOrderButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if (super.isTooSoon())
                    return;

                // Sends tab index 2 back to the caller with result code 37 and closes the host
                // activity.
                Intent returnData = new Intent();
                returnData.putExtra("hd.tintint.l.android.MainView.TAB_INDEX", 2);
                OrderHistoryFragment.this.getActivity().setResult(37, returnData);
                OrderHistoryFragment.this.getActivity().finish();
            }
        });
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
        // Order matters: the toolbar must exist before bindListeners finds its back button, and
        // the first request starts before the recycler gets its adapter.
        activity.setCurrentFragment(this);
        setupToolbar(getString(R.string.action_title_order_history));
        ensureOrders();
        setupRecycler();
        bindListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned order is only applied when the result is RESULT_CANCELED and carries data.
        // replaceOrder stores it, and onResume pushes it into the adapter.
        if(resultCode == Activity.RESULT_CANCELED && data != null) {

            OrderInfo orderInfo = data.getParcelableExtra("hd.tintint.l.android.fragment.Order.OrderHistoryFragment.ORDER_INFO");
            replaceOrder(orderInfo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the row changed by onActivityResult. The adapter shifts the index by one when a
        // header is shown.
        if(selectedIndex >= 0) {
            adapter.updateOrder(selectedIndex, orders.get(selectedIndex));
        }
    }

    /******************************* Private methods *************************************************/
    private void setupToolbar(String title) {

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.toolbar_base_new, null);

        TextView titleView = (TextView)customView.findViewById(R.id.txt_action_title);
        titleView.setText(title);

        // Clears whatever the toolbar held and adds the inflated custom title layout with zero
        // content insets.
        toolbar.removeAllViews();
        toolbar.addView(customView);
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    /**
     * Returns the position of the last order whose id matches, or 0 when none matches.
     */
    private int indexOfOrder(String orderId) {
        int index = 0;
        for(int i = 0; i < orders.size(); i++) {
            if(orders.get(i).getId().equals(orderId))
                index = i;
        }
        return index;
    }

    private void showError(int code, String message, String internalMessage) {
        // The dialog is built once and reused; each call only replaces its message.
        if (errorDialog == null) {
            errorDialog = TextDialogFragment.newInstance(getString(R.string.error_read_order_fail),
                    getString(R.string.has_unknown_error), getString(R.string.cancel),
                    getString(R.string.retry), errorDialogListener);
        }
        String errorMsg;
        // Uses the server's internal message when it has one, otherwise a generic unknown-error
        // text prefixed with "[O01]".
        if (AppUtils.isNullOrNullString(internalMessage))
            errorMsg = "[O01]: " + getString(R.string.has_unknown_error);
        else
            errorMsg = internalMessage;

        TextDialogData data = errorDialog.getData();
        data.message = errorMsg;

        // Not cancelable, so the user has to choose either cancel, which goes back, or retry.
        errorDialog.setCancelable(false);
        errorDialog.showWithData(getChildFragmentManager(), "HAS_ERROR", data);
    }

    /******************************* Recycler implementation ******************************************/
    private void setupRecycler() {

        // Keeps an existing adapter when the view is rebuilt, so loaded orders and any header or
        // footer survive.
        if(adapter == null) {

            adapter = new OrderAdapter(activity, orders, new OrderAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A missing or "null" order id is turned into a NullPointerException. That, or
                    // any other NullPointerException here, shows a centred toast instead of
                    // opening the order.
                    try {

                        String orderId = orders.get(position).getId();
                        if(AppUtils.isNullOrNullString(orderId)) {
                            throw new NullPointerException();
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString(TTCheckOutActivity.ORDER_ID_EXTRA, orderId);

                        Intent checkoutIntent = new Intent(getActivity(), TTCheckOutActivity.class);
                        checkoutIntent.putExtras(bundle);
                        // The request is started from the activity with request code 1, so the
                        // result reaches the activity's onActivityResult first.
                        getActivity().startActivityForResult(checkoutIntent, 1);

                    } catch (NullPointerException e) {

                        Toast toast = ToastFactory.makeToast(activity,
                                getString(R.string.cannot_get_order_detail),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
        }

        layoutManager = new LinearLayoutManager(activity);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        SimpleItemAnimator animator = (SimpleItemAnimator)recyclerView.getItemAnimator();
        // Disables change animations so notifyItemChanged from updateOrder redraws the row without
        // a cross-fade.
        animator.setSupportsChangeAnimations(false);
    }

    private void ensureOrders() {
        // Loads only when no list exists yet. If the view is recreated while the fragment instance
        // is kept, the orders already loaded are reused.
        if(orders == null) {

            orders = new ArrayList<>();
            loadOrders();
        }
    }
    private void createFooter() {
        // Each call inflates a fresh footer view, so a view that was removed from the list is
        // never added back.
        footerView = null;
        footerView = LayoutInflater.from(activity).inflate(R.layout.tmp_cell_loading_footer, recyclerView, false);
    }
    private void createHeader() {
        // The header is inflated once and reused by later showHeader calls.
        if(headerView != null) return;

        headerView = LayoutInflater.from(activity).inflate(R.layout.tmp_cell_order_history_header, recyclerView, false);
    }

    private void loadOrders() {
        activity.showLoading();
        // The first page is sent "20" and "0". The full-screen loading overlay covers the screen
        // until the response arrives.
        EditorServices.orderApi.getOrderHistory("20", "0", new JsonObjectHandler(activity) {
            @Override
            public void onResult(int code, String message, String errorMessage, JSONObject dataObject) {
                activity.hideLoading();
                if(code == 1) {

                    // Each optJSONObject call assumes the response has a "data" object. An absent
                    // "n_offset" gives 0, which stops scroll paging.
                    nextOffset = dataObject.optJSONObject("data").optInt("n_offset");
                    hasUnpaid = dataObject.optJSONObject("data").optInt("unpaid") == 1;
                    appendOrders(dataObject.optJSONObject("data").optJSONArray("orders"));
                    showHeader();
                } else {
                    showError(code, message, errorMessage);
                }
            }
        });
    }

    private void loadMore() {
        showLoadingFooter();
        // Requests the next page from the current nextOffset and shows a spinner footer in place
        // of the full-screen overlay.
        EditorServices.orderApi.getOrderHistory("20", String.valueOf(nextOffset), new JsonObjectHandler(activity) {
            @Override
            public void onResult(final int code, final String message, final String errorMessage, final JSONObject dataObject) {
                // The result is applied one second after it arrives, so the spinner footer stays
                // visible at least that long before rows are added.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingFooter();
                        loading = false;
                        if(code == 1) {

                            nextOffset = dataObject.optJSONObject("data").optInt("n_offset");
                            hasUnpaid = dataObject.optJSONObject("data").optInt("unpaid") == 1;
                            appendOrders(dataObject.optJSONObject("data").optJSONArray("orders"));
                            // After the new rows are added, the end footer replaces the spinner
                            // and sets loading, so scrolling cannot request again.
                            if(nextOffset < 0) { // no more pages
                                showEndFooter();
                            }

                        } else {
                            showError(code, message, errorMessage);
                        }

                    }
                }, 1000);
            }
        });
    }


    private void appendOrders(JSONArray ordersArray) {

        // Every element becomes an OrderInfo appended to the shared list. An empty array adds
        // nothing.
        for (int i = 0; i < ordersArray.length(); i++) {
            OrderInfo orderInfo = new OrderInfo(ordersArray.optJSONObject(i));
            orders.add(orderInfo);
        }
        // When the list is still empty after appending, the recycler is hidden and the no-order
        // layout with its button is shown instead.
        if(orders.size() > 0) {
            adapter.setOrders(orders);
        } else {
            recyclerView.setVisibility(View.GONE);
            noOrderLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showLoadingFooter() {

        // The flag is set before the null check, so paging is blocked even when there is no
        // adapter yet.
        this.loading = true;
        if (adapter == null) return;

        createFooter();
        adapter.setFooter(footerView, OrderAdapter.FOOTER_LOADING);
    }
    private void hideLoadingFooter() {

        this.loading = false;
        if (adapter == null) return;

        // Drops the fragment's reference; the adapter's footer view is still used below to fade
        // out its spinner before the adapter clears it.
        footerView = null;
        AVLoadingIndicatorView indicatorView = adapter.getFooterView().findViewById(R.id.indicatorView);
        indicatorView.smoothToHide();
        // The adapter removes the footer row by notifying the position just past the new, shorter
        // item count.
        adapter.setFooter(null, OrderAdapter.FOOTER_HIDDEN);
    }
    private void showHeader() {
        // The header is shown only when the first page reported unpaid orders with "unpaid" equal
        // to 1. loadMore never calls this.
        if(!hasUnpaid) return;
        if(headerView == null) {
            createHeader();
        }
        adapter.setHeader(headerView);
        // The header starts with zero height (set in setHeader) and grows to its full height here.
        adapter.animateHeaderIn();
    }
    private void showEndFooter() {

        // Uses loading as a permanent stop, so the scroll listener never requests past the last
        // page.
        this.loading = true;
        if (adapter == null) return;

        createFooter();
        adapter.setFooter(footerView, OrderAdapter.FOOTER_END);
    }

    public void replaceOrder(OrderInfo order) {
        // Overwrites the matching entry in the list the adapter shares. The row itself is only
        // redrawn in onResume.
        selectedIndex = indexOfOrder(order.getId());
        orders.set(selectedIndex, order);
    }

    /**
     * Adapter positions are an optional header at 0, then one row per order, then an optional
     * footer at the end. For example, 20 orders with both a header and a footer give 22 items:
     * header at 0, footer at 21, and position 5 showing orders index 4.
     */
    public static class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The footer state is read in onBindViewHolder: FOOTER_END shows the logo, and any other
         * value shows the spinner.
         */
        public static final int FOOTER_LOADING = 3;
        public static final int FOOTER_END = 4;
        public static final int FOOTER_HIDDEN = 5;

        private View footerView;
        private View headerView;
        private ArrayList<OrderInfo> orders;
        private Context context;
        private int footerState;

        public View getFooterView() {
            return footerView;
        }

        public static class OrderViewHolder extends RecyclerView.ViewHolder {

            private ImageView photoView;
            private TextView orderIdText;
            private TextView orderDateText;
            private TextView statusText;
            private TextView priceText;

            public OrderViewHolder(View v) {
                super(v);
                photoView = (ImageView)v.findViewById(R.id.img_photo);
                orderIdText = (TextView)v.findViewById(R.id.tv_order_id);
                orderDateText = (TextView)v.findViewById(R.id.tv_order_date);
                statusText = (TextView)v.findViewById(R.id.tv_order_status);
                priceText = (TextView)v.findViewById(R.id.tv_order_price);
            }
        }

        public interface OnItemClickListener {
            void onItemClick(int position);
        }

        private OrderAdapter.OnItemClickListener listener;

        public OrderAdapter(Context context, ArrayList<OrderInfo> orders, OrderAdapter.OnItemClickListener listener) {
            this.context = context;
            this.orders = orders;
            this.listener = listener;
        }

        public void setOrders(ArrayList<OrderInfo> orders) {
            this.orders = orders;
            notifyDataSetChanged();
        }

        /**
         * A non-null view is added as the new last position, and null removes the old last
         * position.
         */
        public void setFooter(View v, int state) {
            this.footerView = v;
            this.footerState = state;
            if(v != null) {
                notifyItemInserted(getItemCount() - 1);
            } else {
                // With the footer gone, getItemCount is one less, so its value equals the position
                // the footer occupied.
                notifyItemRemoved(getItemCount());
            }
        }
        public void setHeader(View v) {

            this.headerView = v;
            ((ImageView)v.findViewById(R.id.img_close_btn)).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClick(View view) {

                    if(super.isTooSoon())
                        return;

                    // Closing removes the header from position 0, and order rows shift back to
                    // their own indexes.
                    OrderAdapter.this.headerView = null;
                    OrderAdapter.this.notifyItemRemoved(0);
                }
            });
            // Width fills the row and height starts at 0, so the header is hidden until
            // animateHeaderIn grows it.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0);
            headerView.setLayoutParams(layoutParams);
            notifyItemInserted(0);
        }

        public void updateOrder(int index, OrderInfo order) {
            orders.set(index, order);
            // Adds one to the list index when a header is shown, to turn it into an adapter
            // position.
            notifyItemChanged(headerView != null ? index + 1 : index);
        }
        public void animateHeaderIn() {
            if(headerView != null) {

                // Animates the header from zero to 125 dp over 300 ms, starting after a 400 ms
                // delay.
                int px = AppUtils.dpToPx(context, 125);
                ViewAnimator.of(headerView)
                        .toHeight(px)
                        .duration(300)
                        .delay(400L)
                        .start();
            }
        }

        @Override
        public int getItemCount() {

            // A null list counts as zero orders. Each of the header and footer adds one row when
            // present.
            int total = orders != null ? orders.size() : 0;

            if(headerView == null && footerView == null) return total;
            if(headerView == null) return total + 1;
            if(footerView == null) return total + 1;

            return total + 2;
        }

        @Override
        public int getItemViewType(int position) {

            // View types are 1 for the header, 2 for the footer, and 0 for an order row.
            if(position == 0 && headerView != null) return 1;
            if(position == getItemCount() -1 && footerView != null) return 2;
            return 0; // regular item

        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            OrderAdapter.OrderViewHolder holder = null;
            // Header and footer holders wrap the adapter's existing views instead of inflating new
            // ones. Order rows inflate tmp_cell_order_history.
            if (headerView != null && viewType == 1) {
                holder = new OrderViewHolder(headerView);
            } else if(footerView != null && viewType == 2){
                holder = new OrderViewHolder(footerView);
            } else {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tmp_cell_order_history, parent, false);
                holder = new OrderViewHolder(v);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if(getItemViewType(position) == 1){ // the header needs no binding
                return;
            }
            if(getItemViewType(position) == 2){
                // Keeps the footer's holder out of the recycled pool, so it is not reused for an
                // order row.
                holder.setIsRecyclable(false);
                //Show hide footer spinner
                AVLoadingIndicatorView indicatorView = holder.itemView.findViewById(R.id.indicatorView);
                indicatorView.setIndicator("com.cyvetra.android.design.progress.TTBallPulseIndicator");
                ImageView imageView = (ImageView)holder.itemView.findViewById(R.id.img_tt_logo);
                // FOOTER_END hides the spinner and shows the logo. Loading states show the spinner
                // and hide the logo.
                if(footerState == FOOTER_END) {
                    indicatorView.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                    indicatorView.smoothToHide();
                } else {
                    indicatorView.setVisibility(View.VISIBLE);
                    indicatorView.smoothToShow();
                    imageView.setVisibility(View.INVISIBLE);
                }
                return;
            }

            if (holder instanceof OrderViewHolder) {

                // Turns the adapter position into a list index by skipping the header row when one
                // is shown.
                int index = headerView != null ? position - 1 : position;
                final OrderInfo order = orders.get(index);
                final OrderViewHolder viewHolder = (OrderViewHolder) holder;

                String thumbnailUrl = order.getThumbnail();

                // The cache signature is the order id, so cached thumbnails are kept separate per
                // order.
                ObjectKey sig = new ObjectKey(order.getId());
                Glide.with(context)
                        .load(thumbnailUrl)
                        .placeholder(R.mipmap.ic_picture_defult)
                        .dontAnimate()
                        .signature(sig)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new CustomViewTarget<ImageView, Drawable>(viewHolder.photoView) {
                            @Override
                            protected void onResourceLoading(Drawable placeholder) {
                                viewHolder.photoView.setImageDrawable(placeholder);
                            }
                            @Override
                            protected void onResourceCleared(Drawable placeholder) {
                                viewHolder.photoView.setImageDrawable(placeholder);
                            }
                            @Override
                            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                                if(drawable != null) {

                                    viewHolder.photoView.setImageDrawable(drawable);
                                }
                            }
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {

                                // A failed load shows the same default picture used as the
                                // placeholder.
                                viewHolder.photoView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_picture_defult));
                            }

                        });

                viewHolder.photoView.setBackgroundResource(R.drawable.bg_drop_shadow);
                viewHolder.orderIdText.setText(order.getId());
                viewHolder.orderDateText.setText(order.getCreatedAt());
                viewHolder.statusText.setText(order.getStatusTitle());
                // Cancelled orders show their status in gray, and all other statuses in the
                // primary colour.
                if(order.getStatus().equals("cancel")) {
                    viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorGray1));
                } else {
                    viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                }

                viewHolder.priceText.setText(DeviceUtils.formatPrice(order.getFinalAmount()));
                // Orders with status "topay" get a highlighted price, and all others a gray one.
                if(order.getStatus().equals("topay")) {
                    viewHolder.priceText.setTextColor(context.getResources().getColor(R.color.colorTinTint1));
                } else {
                    viewHolder.priceText.setTextColor(context.getResources().getColor(R.color.colorGray1));
                }

                if(listener != null) {

                    // Passes the list index, not the adapter position, so the fragment can call
                    // orders.get directly.
                    final int clickPosition = index;
                    viewHolder.itemView.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (super.isTooSoon())
                                return;
                            listener.onItemClick(clickPosition);
                        }
                    });
                }
            }
        }
    }

}
