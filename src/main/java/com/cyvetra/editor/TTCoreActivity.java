/*
 * Base activity that adds shared UI helpers on top of TTBasicActivity: a loading view and a bottom
 * toast placed in a resolved content parent, a lazily created progress overlay, fragment
 * navigation in the IdRes.content container, keyboard dismissal and a black status bar. initEvents
 * must run before any fragment or back navigation, because it sets fragmentManager, and
 * destroyViews clears it again. The loading view and the toast share contentGroup, so whichever
 * was set up last decides which parent the other's next re-init removes from. Back presses go
 * through the top fragment registered with onTopFragmentChanged, which can block them.
 */
package com.cyvetra.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyvetra.android.design.view.TTLoadingView;

import app.auth.BaseFragment;
import app.auth.ColorRes;
import app.auth.EditorPrefs;
import app.auth.IdRes;
import app.loading.LoadingView;
import app.toast.BottomToast;

public class TTCoreActivity extends TTBasicActivity {
    protected TTLoadingView loadingView;

    protected FragmentManager fragmentManager;

    /**
     * Top fragment set by onTopFragmentChanged; onBackPressed asks it whether back navigation may
     * go ahead.
     */
    protected BaseFragment onBackPressedChecker;

    protected LoadingView progressOverlay;

    protected BottomToast toastView;

    protected Context appContext;

    protected Resources resources;

    /**
     * The parent chosen most recently by initLoadingViewIn or initToastViewIn; both write this
     * field.
     */
    protected ViewGroup contentGroup;

    protected String TAG;

    protected View rootContainer;

    public void hideProgressBar() {
        if (progressOverlay != null) progressOverlay.hideLoading(false);
    }

    public void showToast(final String message) {
        this.showToastWithOptions(message, true, 0, 0);
    }

    /**
     * Rebuilds the toast view on every call, detaching the previous one first. Height and duration
     * are applied only when positive, so passing 0 keeps the BottomToast defaults. The show itself
     * is posted to the view's queue and runs later on the UI thread, not inline.
     */
    public void showToastWithOptions(
            final String message, final boolean dismissable, final int height, final int duration) {
        initToastView();

        if (height > 0) toastView.setToastHeight(height);

        if (duration > 0) toastView.setToastDuration(duration);

        toastView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        toastView.show(message, dismissable);
                    }
                });
    }

    public void dismissKeyboard() {
        this.hideKeyboard(null);
    }

    public void initLoadingView() {
        this.initLoadingViewIn(0);
    }

    public void initLoadingViewIn(int viewID) {

        // Detaches the old loading view from whichever parent contentGroup last held, before a new
        // parent is chosen.
        if (contentGroup != null && loadingView != null) contentGroup.removeView(loadingView);

        // Fallback order is the given id, then IdRes.content_parent, then the window's
        // android.R.id.content, so an id that is absent from the layout still yields a parent.
        ViewGroup newParent = (ViewGroup) findViewById(viewID);
        if (newParent == null) newParent = (ViewGroup) findViewById(IdRes.content_parent);
        contentGroup = (newParent != null) ? newParent : (ViewGroup) findViewById(android.R.id.content);

        // A new view is created on each call, so repeated calls replace the loading view rather
        // than stack copies.
        loadingView = new TTLoadingView(this);

        contentGroup.addView(loadingView);
        loadingView.dismissLoading(false);
    }

    /**
     * Does nothing before initLoadingView; otherwise it forwards the flag to dismissLoading, the
     * same call init makes with false.
     */
    public void setLoadingVisible(boolean visible) {
        if (loadingView == null) return;

        loadingView.dismissLoading(visible);
    }

    public void showFragment(Fragment fragment, boolean removeAll, Bundle intentExtras) {
        commitFragment(fragment, removeAll, intentExtras, false);
    }

    /** Clears the back stack and shows the fragment. */
    public void pushFragment(Fragment fragment) {
        showFragment(fragment, true, null);
    }

    public void replaceFragment(Fragment fragment) {
        showFragment(fragment, false, null);
    }

    /**
     * With removeAll, the back stack is emptied and the fragment replaces the container with no
     * back stack entry, so a later navigateBack finishes the activity. Otherwise the replace is
     * pushed onto the back stack and back returns to the previous fragment. fragmentManager is
     * null before initEvents and after destroyViews.
     */
    public void commitFragment(
            Fragment fragment, boolean removeAll, Bundle intentExtras, boolean allowLoss) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (intentExtras != null) fragment.setArguments(intentExtras);

        if (removeAll) {
            popAllFragments();
            fragmentTransaction.replace(IdRes.content, fragment, TAG);
        } else {
            fragmentTransaction.replace(IdRes.content, fragment);
            fragmentTransaction.addToBackStack(null);
        }

        fragmentTransaction.commit();
    }

    public void navigateBack() {
        // An empty back stack means the root fragment is showing, so back closes the activity
        // instead.
        if (fragmentManager.getBackStackEntryCount() == 0) finish();
        else fragmentManager.popBackStack();
    }

    public void popAllFragments() {
        // popBackStack is asynchronous, so the count does not change during the loop and one pop
        // is queued per entry; with 3 entries, 3 pops are queued.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) fragmentManager.popBackStack();
    }

    public void initToastView() {
        initToastViewIn(0);
    }

    public void initToastViewIn(int parentId) {
        // Same detach-then-resolve sequence as initLoadingViewIn, and it also overwrites the
        // shared contentGroup.
        if (toastView != null && contentGroup != null) contentGroup.removeView(toastView);

        ViewGroup newParent = (ViewGroup) findViewById(parentId);

        if (newParent == null) newParent = (ViewGroup) findViewById(IdRes.content_parent);

        contentGroup = (newParent != null) ? newParent : (ViewGroup) findViewById(android.R.id.content);

        toastView = new BottomToast(this);
        // The second argument goes to the index parameter of addView, and -1 appends the toast as
        // the last, topmost child.
        contentGroup.addView(toastView, ViewGroup.LayoutParams.MATCH_PARENT);
        toastView.hide(false);
    }

    /**
     * Does nothing when no toast exists; otherwise the dismiss is posted to the view's queue like
     * the show.
     */
    public void clearToast() {
        if (toastView == null) return;

        toastView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        toastView.dismiss();
                    }
                });
    }

    public void hideProgressOverlay() {
        this.setProgressOverlayVisible(false);
    }

    /**
     * Built once, attached to android.R.id.content and hidden at once, so later show and hide
     * calls only toggle it.
     */
    private void ensureProgressOverlay() {
        if (progressOverlay != null) return;

        final ViewGroup parent = findViewById(android.R.id.content);
        progressOverlay = new LoadingView(this);
        parent.addView(progressOverlay);
        progressOverlay.hideLoading(false);
    }

    public void showProgressOverlay() {
        this.showProgressOverlayWithDim(false);
    }

    public void showProgressOverlayWithDim(boolean withDim) {
        if (progressOverlay == null) ensureProgressOverlay();
        progressOverlay.showBlurred(
                findViewById(android.R.id.content), withDim);
    }

    /**
     * Does nothing until the overlay has been created by a show, so hiding before the first show
     * has no effect.
     */
    public void setProgressOverlayVisible(boolean visible) {
        if (progressOverlay == null) return;
        progressOverlay.hideLoading(visible);
    }

    /**
     * Goes through runOnUiThread so background threads may call it; the toast view must already
     * exist through initToastView or showToast.
     */
    public void updateToastMessage(final String message) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        toastView.setToastMessage(message);
                    }
                });
    }

    public void showLoading() {
        showLoadingState(false);
    }

    public void showLoadingState(boolean canCancel) {
        // Builds the loading view lazily in the default parent, then blanks the percent and
        // message so no text from an earlier show remains.
        if (loadingView == null) initLoadingView();

        loadingView.setLoadingPercent("");
        loadingView.setLoadingMessage("");
        loadingView.showLoading(canCancel);
    }

    public void hideLoading() {
        this.setLoadingVisible(false);
    }

    public void onTopFragmentChanged(final BaseFragment baseStoreFragment) {
        onBackPressedChecker = baseStoreFragment;
    }

    /**
     * Requires the toast view to exist already, for example after showToast.
     */
    public void setToastListener(BottomToast.BottomToastListener listener) {
        toastView.setListener(listener);
    }

    protected void removeFromContainer(View view) {
        if (rootContainer == null || !(rootContainer instanceof ViewGroup)) return;

        ((ViewGroup) rootContainer).removeView(view);
    }

    /**
     * Requires the loading view to exist, for example after showLoading; setLoadingMessage below
     * has the same precondition.
     */
    public void setLoadingStyle(int tint) {
        loadingView.setStyle(tint);
    }

    /**
     * Returns an empty string when no toast view has been built yet.
     */
    public String getToastMessage() {
        if (toastView == null) return "";

        return toastView.getToastMessage();
    }

    public void setLoadingMessage(String data) {
        loadingView.setLoadingMessage(data);
    }

    /**
     * Hiding the soft keyboard needs a window token, so the currently focused view supplies it,
     * and nothing is done when no view has focus. Afterwards focus is cleared and moved to the
     * given view, if there is one.
     */
    public void hideKeyboard(View view) {
        View focusedView = getCurrentFocus();

        if (focusedView == null) return;

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        focusedView.clearFocus();

        if (view != null) {
            view.requestFocus();
        }
    }

    @Override
    public void onBackPressed() {
        // With no registered fragment, or one whose canGoBack returns true, the press goes
        // through; otherwise it is swallowed.
        if (onBackPressedChecker == null || onBackPressedChecker.canGoBack()) {
            navigateBack();
        }
    }

    @Override
    protected void saveState() {}

    @Override
    protected void initLayout() {}

    /**
     * Sets the tag used when committing root fragments and the fragment manager that every
     * navigation method depends on, and loads EditorPrefs with the application context.
     */
    @Override
    protected void initEvents(Bundle savedInstanceState) {
        TAG = this.getClass().getSimpleName();
        appContext = getApplicationContext();
        resources = getResources();
        fragmentManager = getSupportFragmentManager();
        EditorPrefs.load(appContext);
    }

    @Override
    protected void refreshData() {}

    /**
     * Clears the references set in initEvents, after which fragment navigation can no longer be
     * used.
     */
    @Override
    protected void destroyViews() {
        appContext = null;
        resources = null;
        fragmentManager = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is configured before super.onCreate runs.
        setupStatusBar();
        super.onCreate(savedInstanceState);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setupStatusBar() {
        // setStatusBarColor exists only from API 21, and it takes effect only when the window
        // draws system bar backgrounds and the translucent status flag is off, so both flags are
        // changed before the color is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, ColorRes.colorBlack));
        }
    }

    public static class ClickThrottle implements View.OnClickListener {
        private long lastClickTime;
        private int intervalMs = 1000;

        @Override
        public void onClick(View view) {}

        /**
         * Reports true when fewer than intervalMs (1000) have passed since the last accepted
         * click, and only accepted clicks update the timestamp. For example, after a click
         * accepted at 5000 ms, a click at 5600 is rapid and leaves the time at 5000, while a click
         * at 6000 is accepted because 1000 is not under 1000.
         */
        public boolean isRapidClick() {
            if (SystemClock.elapsedRealtime() - lastClickTime < intervalMs) return true;

            lastClickTime = SystemClock.elapsedRealtime();
            return false;
        }
    }
}
