/*
 * Shows promotional banners from EditorServices.alertApi.getPromos in a RecyclerView with
 * pull-to-refresh, inside a TabContainerFragment tab. onActivityCreated runs initLoad, then
 * setupList, then bindClickListeners. initLoad creates the promos list and starts the first load,
 * so setupList can hand a non-null list to a BonusBoard.PromoAdapter that is built only once. Each
 * load result either replaces promos and pushes it into the adapter, or opens a reused error
 * dialog whose buttons go back or retry. Tapping a banner opens its URL through
 * UrlBuilder.handleDeepLink, and the cart and notification badges refresh on every resume.
 */
package app.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bonus.BonusBoard;
import app.cart.BadgeHelper;
import app.cart.UrlBuilder;
import app.core.BaseFragment;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogData;
import app.dialog2.TextDialogFragment;
import app.model.Banner;
import app.services.EditorServices;
import app.tab.TabContainerFragment;
import app.util2.AppUtils;

import com.wang.avi.AVLoadingIndicatorView;

import hd.tintint.l.android.MainView;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTContainerActivity;
import hd.tintint.l.android.TTCoreActivity;

import java.util.ArrayList;

import app.net.JsonObjectHandler;

import org.json.JSONObject;

/**
 * Fragment for displaying a list of promotional banners.
 */
public class PromoFragment extends BaseFragment {
    private RecyclerView promoList;
    private AVLoadingIndicatorView loadingView;
    private SwipeRefreshLayout refreshLayout;

    private BonusBoard.PromoAdapter promoAdapter;
    private TTCoreActivity activity;
    private TabContainerFragment navigator;
    private TextDialogFragment errorDialog;

    private ImageView cartIcon;
    private ImageView notificationIcon;
    private TextView cartBadge;
    private TextView notificationBadge;

    /**
     * This is null until the first initLoad; each successful load then replaces it, and the banner
     * click listener reads it at click time.
     */
    private ArrayList<Banner> promos;

    /**
     * Refreshes the promo list without showing loading indicator.
     */
    private void refreshPromos() {
        // The SwipeRefreshLayout already shows its own spinner during a pull, so the list stays
        // visible and the loading view is skipped.
        loadPromos(Boolean.FALSE);
    }

    /**
     * Loads the promotional banners.
     *
     * @param showLoading Whether to show loading animation
     */
    private void loadPromos(Boolean showLoading) {
        // With showLoading, the list is hidden and the loading view shown until the result
        // arrives.
        if (showLoading) {
            promoList.setVisibility(View.INVISIBLE);
            loadingView.smoothToShow();
        }
        EditorServices.alertApi.getPromos(new JsonObjectHandler(activity) {
            @Override
            public void onResult(int code, String title, String message, JSONObject data) {
                // Every result, success or failure, ends the refresh spinner and makes the list
                // visible again.
                refreshLayout.setRefreshing(false);
                if (showLoading) {
                    loadingView.smoothToHide();
                }
                promoList.setVisibility(View.VISIBLE);
                // Code 1 is treated as success and its data array is parsed. Any other code opens
                // the error dialog and leaves the adapter's items unchanged.
                if (code == 1) {
                    promos = Banner.parseList(data.optJSONArray("data"));
                    promoAdapter.setItems(promos);
                } else {
                    showError(code, title, message);
                }
            }
        });
    }

    /**
     * Updates badge counts on cart and notification icons.
     */
    private void updateBadges() {
        int cartCount = BadgeHelper.getCartCount(requireContext());
        int notificationCount = BadgeHelper.getUnreadNotificationCount(requireContext());

        // A count of zero or below hides its badge, and a positive count is shown as plain digits.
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
     * Binds click listeners to toolbar icons.
     */
    private void bindClickListeners() {
        cartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof MainView) {
                    ((MainView) activity).openCheckout();
                }
            }
        });

        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same launch as in the product list: REORDER_TO_FRONT reuses an
                // existing container activity, and the result goes to the host activity with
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
     * Error dialog button listener.
     * Left button: go back
     * Right button: reload promos
     */
    final ButtonListener dialogListener = new ButtonListener() {
        @Override
        public void onLeftClick(DialogFragment dialog) {
            // Both buttons dismiss first; cancel then leaves through the activity's back handling,
            // and retry reloads with the full loading view.
            dialog.dismiss();
            activity.onBackPressed();
        }

        @Override
        public void onRightClick(DialogFragment dialog) {
            dialog.dismiss();
            loadPromos(Boolean.TRUE);
        }
    };

    /**
     * Shows error dialog with custom message.
     *
     * @param code    Error code
     * @param title   Error title
     * @param message Error message
     */
    private void showError(int code, String title, String message) {
        // The dialog is built once with a fixed title and buttons and then reused; only its
        // message changes per error.
        if (errorDialog == null) {
            errorDialog = TextDialogFragment.newInstance(
                    getString(R.string.error_read_promo),
                    getString(R.string.has_unknown_error),
                    getString(R.string.cancel),
                    getString(R.string.retry),
                    dialogListener
            );
        }
        // When AppUtils.isNullOrNullString reports the message empty, the generic unknown-error
        // text with a fixed prefix is shown instead.
        String msg = (AppUtils.isNullOrNullString(message)) ? "[O01]: " + getString(R.string.has_unknown_error) : message;

        TextDialogData data = errorDialog.getData();
        data.message = msg;

        // The dialog is not cancelable, so the user must pick cancel or retry.
        errorDialog.setCancelable(false);
        errorDialog.showWithData(getChildFragmentManager(), "HAS_ERROR", data);
    }

    /**
     * Initializes the promo list, loading data if needed.
     */
    private void initLoad() {
        // Fields outlive the fragment's view, so a recreated view with promos already set skips
        // the network call and just shows the list.
        if (promos == null) {
            promos = new ArrayList<Banner>();
            loadPromos(Boolean.TRUE);
        } else {
            promoList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the RecyclerView and SwipeRefreshLayout.
     */
    private void setupList() {
        loadingView.setIndicator("com.cyvetra.android.design.progress.TTBallPulseIndicator");

        // The adapter is built once and kept across view recreation. The click listener reads the
        // promos field at click time, so it sees the latest loaded list rather than the one passed
        // here.
        if (promoAdapter == null) {
            promoAdapter = new BonusBoard.PromoAdapter(activity, promos, new BonusBoard.PromoAdapter.OnPromoClickListener() {
                @Override
                public void onPromoClick(int position) {
                    Banner model = promos.get(position);
                    UrlBuilder.handleDeepLink(activity, model.getTitle(), model.getUrl());
                }
            });
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        promoList.setLayoutManager(layoutManager);
        promoList.setAdapter(promoAdapter);

        ((SimpleItemAnimator) promoList.getItemAnimator()).setSupportsChangeAnimations(false);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(() -> refreshPromos());
    }

    @Override
    protected void setupViews(View view) {
        promoList = (RecyclerView) view.findViewById(R.id.rv_promo);
        loadingView = (AVLoadingIndicatorView) view.findViewById(R.id.loading_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        cartIcon = (ImageView) view.findViewById(R.id.iv_nav_cart);
        notificationIcon = (ImageView) view.findViewById(R.id.iv_nav_notification);
        cartBadge = (TextView) view.findViewById(R.id.tv_cart_badge);
        notificationBadge = (TextView) view.findViewById(R.id.tv_notification_badge);
    }

    @Override
    protected void initData() { }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_main_view_tab_promo;
    }

    @Override
    protected void loadArguments(Bundle savedInstanceState) {
        activity = (TTCoreActivity) getActivity();
        navigator = (TabContainerFragment) getParentFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        navigator.setActiveChild(this);

        // initLoad must come before setupList so that promos is non-null when the adapter is
        // created.
        initLoad();
        setupList();
        bindClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Badges are recomputed on each resume, so cart or notification changes made on other
        // screens are picked up.
        updateBadges();
    }

    @Override
    protected void onResumeHook() { }

    @Override
    protected void onStopHook() { }

    @Override
    protected String getScreenName() {
        return "PromoFragment";
    }
}
