/*
 * Hosts one tab's navigation stack inside a child fragment manager. loadArguments reads the tab
 * index and optional product name, then openInitialTab installs a root screen through
 * pushFragment. Later screens go through showFragment and join the back stack, and cleanUp and
 * popBackStack unwind it. Menu actions reach handleMenuAction through a listener given to
 * MemberFragment, and either start activities for a result or open pages inside this tab. Activity
 * results and cleanUp are forwarded to whichever child registered itself through setActiveChild.
 */
package app.tab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyvetra.ver2.Ver2MainActivity;

import app.member.model.AccountSession;

import app.bookshelf.ProductDetailFragment;
import app.bookshelf.ProductListFragment;
import app.bookshelf.ProjectBookshelfFragment;
import app.bookshelf.GeneralIntroFragment;
import app.bookshelf.PromoFragment;
import app.bookshelf.WebViewFragment;
import app.bookshelf.WhatsTinTintFragment;

import app.cart.UrlBuilder;

import app.core.BaseFragment;

import app.home.HomeFragment;

import app.member.main.MemberFragment;

import app.menu.MenuAction;

import app.util2.AppUtils;

import app.common.MemberActionListener;

import hd.tintint.l.android.MainView;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTContainerActivity;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Product;

public class TabContainerFragment extends BaseFragment {
    /**
     * Values 0 to 4 select a root screen and 99 means a single-product popup. It stays 0, the home
     * tab, when no arguments were supplied.
     */
    private int tabIndex;
    private String tag;
    private FragmentManager childFragmentManager;
    /**
     * Only setActiveChild assigns this. It gets the first say in cleanUp and receives forwarded
     * activity results.
     */
    private BaseFragment activeChild;
    /**
     * Makes openInitialTab run once per instance, so calling loadArguments again cannot stack a
     * second root screen.
     */
    private boolean initialized;
    /**
     * Product name for the popup mode. It defaults to an empty string when the argument key is
     * missing.
     */
    private String popupProduct;

    /**
     * Passed to MemberFragment so its menu taps come back to handleMenuAction on this container.
     */
    private final MemberActionListener menuListener = this::handleMenuAction;

    /**
     * REORDER_TO_FRONT brings an existing Ver2MainActivity forward instead of stacking a new one.
     * The result goes to the hosting activity because the request is started there.
     */
    private void startSignIn() {
        Intent intent = new Intent(requireActivity(), Ver2MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("Ver2MainActivity.INTENT_TAG_ACTION_TYPE", Ver2MainActivity.IntentAction.ActionSignIn.getValue());
        requireActivity().startActivityForResult(intent, 37);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setupViews(View root) {

    }

    /**
     * Every root is added with pushFragment, which clears the back stack and adds no entry, so
     * popBackStack can never remove it. An index outside these cases pushes nothing.
     */
    private void openInitialTab() {
        if (initialized) return;
        initialized = true;
        switch (tabIndex) {
            case 0:
                pushFragment(new HomeFragment());
                break;
            case 1:
                pushFragment(new PromoFragment());
                break;
            case 2:
                pushFragment(ProductListFragment.newInstance(null, 0, null));
                break;
            case 3:
                pushFragment(new ProjectBookshelfFragment());
                break;
            case 4:
                pushFragment(new MemberFragment(menuListener));
                break;
            case 99:
                // Container opened for a single product
                if (AppUtils.isNullOrNullString(popupProduct)) {
                    // With no product name there is nothing to show, so the whole hosting activity
                    // is closed.
                    requireActivity().finish();
                    return;
                }
                Product product = DBAgent.ProductDao.findByName(requireContext(), popupProduct);
                // A product whose type is -1 opens as a list built from its title and name. Any
                // other type opens the detail screen by rowId.
                pushFragment(product.type == -1 ? ProductListFragment.newInstance(product.title, 1, product.name) : ProductDetailFragment.newInstance(product.rowId));
                break;
        }
    }

    /**
     * Setting, OrderList and Bonus need a username and send the user to sign-in otherwise.
     * Activities are started from the host activity so their results arrive there. Info and web
     * pages open inside this tab and can be popped with back.
     */
    private void handleMenuAction(MenuAction action) {
        switch (action) {
            case Notification: {
                Intent intent = new Intent(requireActivity(), TTContainerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 2);
                intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 2);
                requireActivity().startActivityForResult(intent, 18);
            }
            break;
            case Cart:
                // Cart does nothing when the host activity does not implement MainView.
                if (requireActivity() instanceof MainView) {
                    ((MainView) requireActivity()).openCheckout();
                }
                break;
            case Setting: {
                if (!AccountSession.INSTANCE.getHasUsername()) {
                    startSignIn();
                    return;
                }
                Intent intent = new Intent(requireActivity(), Ver2MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("Ver2MainActivity.INTENT_TAG_ACTION_TYPE", Ver2MainActivity.IntentAction.ActionMemberAccount.getValue());
                requireActivity().startActivityForResult(intent, 38);
            }
            break;
            case OrderList: {
                if (!AccountSession.INSTANCE.getHasUsername()) {
                    startSignIn();
                    return;
                }
                Intent intent = new Intent(requireActivity(), TTContainerActivity.class);
                intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 5);
                requireActivity().startActivityForResult(intent, 9);
            }
            break;
            case Promo: {
                Intent intent = new Intent(requireActivity(), TTContainerActivity.class);
                intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 6);
                requireActivity().startActivityForResult(intent, 16);
            }
            break;
            case Bonus: {
                if (!AccountSession.INSTANCE.getHasUsername()) {
                    startSignIn();
                    return;
                }
                Intent intent = new Intent(requireActivity(), TTContainerActivity.class);
                intent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 7);
                requireActivity().startActivityForResult(intent, 17);
            }
            break;
            case WhatTintint:
                showFragment(WhatsTinTintFragment.newInstance(), true);
                break;
            case HowToPlayTintint:
                showFragment(new GeneralIntroFragment(), true);
                break;
            case PurchaseFlow: {
                String url = UrlBuilder.buildLocalizedUrl(requireContext(), UrlBuilder.shippingPath);
                showFragment(WebViewFragment.newInstance(getString(R.string.purchase_flow), url), true);
            }
            break;
            case TintintWebsite: {
                // An empty path gives the localized site root rather than a subpage.
                String url = UrlBuilder.buildLocalizedUrl(requireContext(), "");
                showFragment(WebViewFragment.newInstance(getString(R.string.tintint_website), url), true);
            }
            break;
            case ContactUs: {
                String url = UrlBuilder.buildLocalizedUrl(requireContext(), UrlBuilder.helpPath);
                showFragment(WebViewFragment.newInstance(getString(R.string.contact_us), url), true);
            }
            break;
            case AppVersion: {
                try {
                    // Opens the store page for this app's own package. If no installed app handles
                    // the market scheme, the exception is printed and ignored.
                    requireActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireActivity().getPackageName())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tab_container;
    }

    @Override
    protected void loadArguments(Bundle savedInstanceState) {
        if (getArguments() != null) {
            tabIndex = getArguments().getInt("hd.tintint.l.android.fragment.Tab.TabContainerFragment.TAB_INDEX");
            popupProduct = getArguments().getString("hd.tintint.l.android.fragment.Tab.TabContainerFragment.POPUP_PRODUCT", "");
        }
        tag = this.getClass().getSimpleName();
        childFragmentManager = getChildFragmentManager();
        // Must follow the assignment of childFragmentManager, because pushing the root screen
        // begins a transaction on it.
        openInitialTab();
    }

    @Override
    protected void onResumeHook() {

    }

    @Override
    protected void onStopHook() {

    }

    @Override
    protected String getScreenName() {
        return "TabContainerFragment";
    }

    @Override
    public boolean cleanUp() {
        // The child handles back first. A false from it means it consumed the event, so the
        // container stops there. Otherwise one entry of this container's stack is popped.
        if (activeChild != null && !activeChild.cleanUp()) return false;
        return popBackStack();
    }

    public boolean popBackStack() {
        // Zero entries means only the root screen remains. Returning false lets the caller handle
        // back itself.
        if (childFragmentManager.getBackStackEntryCount() == 0) return false;
        childFragmentManager.popBackStack();
        return true;
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        performTransaction(fragment, false, null, addToBackStack);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are started from the activity, so the container relays them to the child that
        // needs them.
        if (activeChild != null) {
            activeChild.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void addFragment(Fragment fragment, boolean clearBackstack, Bundle extras) {
        performTransaction(fragment, clearBackstack, extras, false);
    }

    /**
     * With clearBackstack the fragment replaces the content as a new root tagged with the class
     * name and gets no back stack entry. Otherwise it replaces the content and gets an entry, so
     * back returns to the previous screen.
     */
    public void performTransaction(Fragment fragment, boolean clearBackstack, Bundle extras, boolean addToBackStack) {
        FragmentTransaction ft = childFragmentManager.beginTransaction();
        if (extras != null) {
            // Any arguments already set on the fragment are replaced wholesale by extras.
            fragment.setArguments(extras);
        }
        if (clearBackstack) {
            clearBackStack();
            ft.replace(R.id.content, fragment, tag);
        } else {
            ft.replace(R.id.content, fragment);
            ft.addToBackStack(null);
        }
        // commit is asynchronous: the replacement takes effect when the manager runs its pending
        // transactions.
        ft.commit();
    }

    public void clearBackStack() {
        // Protects calls made before loadArguments has assigned the manager.
        if (childFragmentManager == null) return;
        // popBackStack only queues a pop, so the count does not drop while looping. One pop is
        // queued per entry present at the start.
        for (int i = 0; i < childFragmentManager.getBackStackEntryCount(); i++) {
            childFragmentManager.popBackStack();
        }
    }

    public void pushFragment(Fragment fragment) {
        addFragment(fragment, true, null);
    }

    public void setActiveChild(BaseFragment baseFragment) {
        this.activeChild = baseFragment;
    }

    /**
     * Builds a container in popup mode (index 99), which opens the named product as its root.
     */
    public static TabContainerFragment newInstance(String popupProduct) {
        Bundle extras = new Bundle();
        TabContainerFragment tabContainerFragment = new TabContainerFragment();
        extras.putInt("hd.tintint.l.android.fragment.Tab.TabContainerFragment.TAB_INDEX", 99);
        extras.putString("hd.tintint.l.android.fragment.Tab.TabContainerFragment.POPUP_PRODUCT", popupProduct);
        tabContainerFragment.setArguments(extras);
        return tabContainerFragment;
    }
}
