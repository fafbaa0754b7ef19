/*
 * Base activity that swaps fragments inside R.id.content and keeps a list of weak references to
 * them alongside the fragment manager's back stack. It also lazily adds a loading view, a blurred
 * loading overlay and a bottom toast to the view tree. Activity results go to the project editor
 * if one is set, else to the active dialog, else to the current back-handling fragment. The
 * fragment methods need fragmentManager and fragmentRefs, which restoreState sets and
 * releaseResources clears. The segue type picks matching enter and exit animations.
 */
package hd.tintint.l.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cart.ProjectEditor;
import app.cart.SignInResultHandler;
import app.core.BaseFragment;
import app.core.UserPrefs;
import app.loading.LoadingView;
import app.toast.BottomToast;

import com.cyvetra.android.design.view.TTLoadingView;
import com.cyvetra.editor.modal.Appearance;
import com.cyvetra.editor.modal.Theme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TTCoreActivity extends TTBasicActivity implements DialogInterface.OnDismissListener {


    protected String screenName;
    protected Context context;
    protected Resources resources;
    protected FragmentManager fragmentManager;
    /**
     * Weak references in the order replaceFragment showed fragments; removeFragmentsFrom treats a
     * list index as the matching back stack position.
     */
    protected ArrayList<WeakReference> fragmentRefs;
    /**
     * Fragment set through setCurrentFragment; it decides back presses, receives unclaimed
     * activity results, and is the one dropped from fragmentRefs when an entry is popped.
     */
    protected BaseFragment backHandler;
    protected ProjectEditor projectEditor;
    protected DialogFragment resultFragment;
    protected TTLoadingView loadingView;
    protected LoadingView loadingOverlay;
    protected BottomToast toast;
    /**
     * 1 selects fade animations, 2 selects push up/down, and 0 or any other value selects none.
     */
    protected int segueType;
    /** The fragment shown last through replaceFragment. */
    protected Fragment currentFragment;
    /**
     * Shared by createToastIn and setLoadingRootId, so it holds whichever parent was resolved
     * last, and each method removes its old view from that parent.
     */
    protected ViewGroup rootContainer;
    /**
     * Creates the overlay only once, over the activity's content view, and starts it in the same
     * state setLoadingOverlayVisible(false) would give.
     */
    private void ensureLoadingOverlay() {
        if (loadingOverlay != null) return;
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        loadingOverlay = new LoadingView(this);
        content.addView(loadingOverlay);
        loadingOverlay.hideLoading(false);
    }
    /**
     * Walks from the top of the back stack and stops at the first entry whose name matches the
     * class name, ignoring case. Entry names come from replaceFragment. With no match every entry
     * is walked. Exceptions are printed and swallowed.
     */
    public void popToFragment(Class fragmentClass){
        try{
            // popBackStack is asynchronous, so the indices read here still describe the unpopped
            // stack. With stack [A, B, C] and target A, C and B are popped and the loop breaks at
            // index 0.
            for(int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--){
                if(fragmentManager.getBackStackEntryAt(i).getName().equalsIgnoreCase(fragmentClass.getName())) break;
                fragmentManager.popBackStack();
                // Only the current backHandler is taken out of fragmentRefs, once per popped
                // entry.
                removeFromStack(backHandler);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void replaceFragment(Fragment f){
        showFragmentWithArgs(f, false, null);
    }
    public void showFragmentWithArgs(Fragment f, boolean clearBackStack, Bundle args){
        showFragmentWithSlide(f, clearBackStack, args, false);
    }
    public void showFragmentWithSlide(Fragment f, boolean clearBackStack, Bundle args, boolean slide){
        replaceFragment(f, clearBackStack, args, slide, false);
    }
    public void replaceFragment(Fragment f, boolean clearBackStack, Bundle args, boolean slide, boolean fade) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if(slide)
        ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
                R.anim.push_right_in, R.anim.push_right_out);
        // Checked after slide, so when both flags are true the fade animations replace the slide
        // ones.
        if(fade)
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                R.anim.fade_in, R.anim.fade_out);
        if(args != null) f.setArguments(args);
        if(clearBackStack){
            // Queues a pop for every entry and empties fragmentRefs before this transaction
            // commits, so the new fragment is left as the only tracked one.
            this.popAllFragments();
            // The tag and back stack name are both the class name; popToFragment and
            // removeFragmentsFrom look entries up by it.
            ft.replace(R.id.content, f, f.getClass().getName());
            ft.addToBackStack(f.getClass().getName());
            this.trackFragment(f);
        } else{
            ft.replace(R.id.content, f, f.getClass().getName());
            ft.addToBackStack(f.getClass().getName());
            this.trackFragment(f);
        }
        // commit is asynchronous, and it throws IllegalStateException if called after the
        // activity's state has been saved.
        ft.commit();
    }

    /**
     * Pops once per current entry, then empties fragmentRefs even if some references were not
     * matched by removeFromStack.
     */
    public void popAllFragments() {
        try{
            for(int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--){
                fragmentManager.popBackStack();
                removeFromStack(backHandler);
            }
            fragmentRefs.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Hides the keyboard but, unlike hideKeyboard, leaves focus on the view.
     */
    public void hideSoftInput() {
        View focused_view = this.getCurrentFocus();
        if(null != focused_view){
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(
                    android.content.Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focused_view.getWindowToken(), 0);
        }
    }
    public FragmentManager getDialogFragmentManager() {
        return fragmentManager;
    }
    public void hideOverlay() {
        setLoadingOverlayVisible(false);
    }
    /**
     * The flag is passed straight to hideLoading; nothing happens until the overlay has been
     * created by showOverlay or showLoadingBlurredNow.
     */
    public void setLoadingOverlayVisible(boolean visible) {
        if (loadingOverlay == null) return;
        loadingOverlay.hideLoading(visible);
    }
    public void hideMessage(){
        if (toast == null) return;
        toast.dismiss();
    }
    public void dismissKeyboard(){
        hideKeyboard(null);
    }
    public void hideLoadingIndicator(){
        if(loadingView == null) return;
        loadingView.hideIndicator();
    }
    public void hideLoading(){
        setLoadingVisible(false);
    }
    /**
     * No-op until setLoadingRootId or a method that calls resetLoadingView has created the view.
     */
    public void setLoadingVisible(boolean visible) {
        if(loadingView == null) return;
        loadingView.dismissLoading(visible);
    }
    public void createToast(){
        createToastIn(0);
    }
    /**
     * A new toast is made on every call. If the id finds no view group, R.id.content_parent is
     * tried, then the activity's content view.
     */
    public void createToastIn(int parentViewId){
        if(toast != null && rootContainer != null){
            rootContainer.removeView(toast);
        }
        ViewGroup parent = (ViewGroup)findViewById(parentViewId);
        if(parent == null) parent = (ViewGroup) findViewById(R.id.content_parent);
        rootContainer = parent == null ? (ViewGroup) findViewById(android.R.id.content) : parent;
        toast = new BottomToast(this);
        rootContainer.addView(toast);
        toast.hide(false);
    }

    /**
     * Clears the back stack first, so the pushed fragment ends up as the only entry.
     */
    public void pushFragment(Fragment f){
        showFragmentWithArgs(f, true, null);
    }
    public void resetLoadingView(){
        setLoadingRootId(0);
    }
    /**
     * Uses the same parent fallback as createToastIn and replaces the loading view each time,
     * dropping any style, color or message set on the old one.
     */
    public void setLoadingRootId(int parentViewId){
        if(rootContainer != null && loadingView != null)
            rootContainer.removeView(loadingView);
        ViewGroup parent = (ViewGroup)findViewById(parentViewId);
        if(parent == null) parent = (ViewGroup) findViewById(R.id.content_parent);
        rootContainer = parent == null ? (ViewGroup) findViewById(android.R.id.content) : parent;
        loadingView = new TTLoadingView(this);
        rootContainer.addView(loadingView);
        loadingView.dismissLoading(false);
    }
    /**
     * True only with a back handler set and exactly one back stack entry.
     */
    public boolean isRootFragment(){
        if(backHandler == null) return false;
        return fragmentManager.getBackStackEntryCount() == 1;
    }
    /**
     * Pops the topmost entry named after the class and everything above it, then shows the tracked
     * fragments that sat above it again. With stack [A, B, C], refs [a, b, c] and B removed: refs
     * become [a, c], the stack becomes [A], c is cut from refs, and replaceFragment(c) restores
     * stack [A, C] and refs [a, c].
     */
    public void removeFragmentsFrom(Class fragmentClass){
        try{
            for(int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--){
                if(fragmentManager.getBackStackEntryAt(i).getName().equalsIgnoreCase(fragmentClass.getName())) {
                    fragmentRefs.remove(i);
                    // Inclusive and immediate, so the stack is already trimmed when the fragments
                    // above are re-added.
                    fragmentManager.popBackStackImmediate(fragmentClass.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentManager.getBackStackEntryCount();
                    ArrayList<WeakReference> references = new ArrayList<WeakReference>
                            (fragmentRefs.subList(i, fragmentRefs.size()));
                    fragmentRefs.removeAll(references);
                    for (WeakReference wf : references)
                        replaceFragment((Fragment)wf.get());
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Compares each referent with equals; a null fragment changes nothing.
     */
    public void removeFromStack(Fragment f ) {
        if (f == null) return;
        for (int i = 0; i < fragmentRefs.size(); i++) {
            if(f.equals(fragmentRefs.get(i).get()))
                fragmentRefs.remove(i);
        }
    }

    /**
     * The toast must already exist through createToast or showMessage.
     */
    public void setToastListener(BottomToast.BottomToastListener listener){
        toast.setListener(listener);
    }
    public void setActiveDialog(DialogFragment f){
        resultFragment = f;
    }
    public void setCurrentFragment(BaseFragment fragment) {
        backHandler = fragment;
    }
    @Override
    protected void initViews() {
    }
    @Override
    protected void initData() {
        super.initData();
        // The extra is read only while segueType is still 0, so a value set earlier is kept.
        if(getIntent() != null && segueType == 0)
            segueType = getIntent().getIntExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 0);

        // Enter animation for this activity; finish uses the matching exit animation for the same
        // type.
        switch (segueType){
            default:
                overridePendingTransition(R.anim.nothing, R.anim.nothing);
                break;
            case 1:
                overridePendingTransition(R.anim.abc_fade_in, R.anim.nothing);
                break;
            case 2:
                overridePendingTransition(R.anim.push_up_in, R.anim.nothing);
                break;
        }
    }
    /**
     * Unlike setLoadingColor, these do not create the view, so a loading view must already
     * exist.
     */
    public void setProgressTitle(String message){ loadingView.setLoadingMessage(message); }
    public void setProgressMessage(String percentage){ loadingView.setLoadingPercent(percentage); }
    public void setLoadingColor(String hexColor) {
        if(loadingView == null) resetLoadingView();
        loadingView.setBackground(hexColor);
    }
    public void setLoadingStyle(int loadingStyle){
        if(loadingView == null) resetLoadingView();
        loadingView.setStyle(loadingStyle);
    }
    public void setProjectEditor(ProjectEditor editor) {
        projectEditor = editor;
    }
    @Override
    public void finish() {
        super.finish();
        switch (segueType){
            default:
                overridePendingTransition(R.anim.nothing, R.anim.nothing);
                break;
            case 1:
                overridePendingTransition(R.anim.nothing, R.anim.abc_fade_out);
                break;
            case 2:
                overridePendingTransition(R.anim.nothing, R.anim.push_down_out);
                break;
        }
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
    }
    /**
     * Called just before a dialog is shown over this screen; receivers such as TTPreviewActivity's
     * hear of it through ACTION_BLUR_SHOW.
     */
    public void beforeShowDialog() {
        // setPackage restricts the broadcast to receivers in this app's package.
        sendBroadcast(new Intent("hd.tintint.l.android.TTCoreActivity.ACTION_BLUR_SHOW").setPackage(getPackageName()));
    }
    /**
     * Called once a dialog over this screen is gone: hides a loading view shown behind it and
     * sends ACTION_BLUR_HIDE.
     */
    public void afterDialogClosed() {
        hideLoading();
        sendBroadcast(new Intent("hd.tintint.l.android.TTCoreActivity.ACTION_BLUR_HIDE").setPackage(getPackageName()));
    }
    public void showLoadingBlurredNow() {
        if (loadingOverlay == null) ensureLoadingOverlay();
        loadingOverlay.showBlurredNow(findViewById(android.R.id.content));
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setupStatusBar() {
        // The status bar color calls exist only from API 21 (Lollipop) on.
        if(Build.VERSION.SDK_INT < 21) return;
        Window window = this.getWindow();
        // let the window draw the system bar backgrounds
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // clear FLAG_TRANSLUCENT_STATUS flag
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorBlack));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A sign-in result is handled here and does not stop the routing below.
        if (requestCode == 37 && resultCode == RESULT_OK) {
            SignInResultHandler.Companion.handleSignInResult(this, data);
        }
        // Once a project editor is set, every result ends here, including codes other than 900,
        // 902 and 903, and never reaches the dialog or fragment.
        if(projectEditor != null){
            // 902 continues loading on success; 900 resumes it; any other result code hides it.
            if(requestCode == 902){
                if(resultCode != RESULT_OK){
                    projectEditor.hideLoading();
                }else
                    projectEditor.continueLoading();
            } else if(requestCode == 900){
                if(resultCode == RESULT_OK){
                    projectEditor.resumeLoading();
                }else
                    projectEditor.hideLoading();
            } else if(requestCode == 903) {
                if(resultCode == RESULT_OK) {
                    if(data != null){
                        // Both extras are passed to applyTheme as they were read, even if one is
                        // absent.
                        Theme theme = data.getParcelableExtra("com.cyvetra.editor.TTImageSelectorActivity.MEDIA_ID");
                        Appearance style = data.getParcelableExtra("com.cyvetra.editor.TTImageSelectorActivity.PAGE_STYLE");
                        projectEditor.applyTheme(theme, style);
                    } else
                    projectEditor.hideLoading();
                }else
                    projectEditor.hideLoading();
            }
            return;
        }
        // An active dialog takes results ahead of the back-handling fragment.
        if(resultFragment != null){
            resultFragment.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if(backHandler == null) return;
        backHandler.onActivityResult(requestCode, resultCode, data);}

    @Override
    public void onBackPressed() {
        // A back handler returning false from cleanUp consumes the press; true or no handler goes
        // back.
        if(backHandler == null || backHandler.cleanUp()) goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupStatusBar();
        UserPrefs.load(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // fragmentRefs starts empty on each call, so tracked references are not carried over from
        // an earlier state.
        screenName = this.getClass().getSimpleName();
        context = getApplicationContext();
        resources = getResources();
        fragmentManager =  this.getSupportFragmentManager();
        fragmentRefs = new ArrayList<>();
    }

    @Override
    protected void refreshUi() {
    }

    @Override
    protected void saveState(){

    }

    @Override
    protected void releaseResources() {
        // After this, calls that use fragmentManager, such as goBack or replaceFragment, fail.
        context = null;
        resources = null;
        fragmentManager = null;
    }
    /**
     * Appends without checking for duplicates, so the same fragment can be tracked twice.
     */
    public void trackFragment(Fragment f) {
        this.currentFragment = f;
        this.fragmentRefs.add(new WeakReference(f));
    }
    public void goBack() {
        // With one entry the activity finishes instead of popping to an empty container.
        if(fragmentManager.getBackStackEntryCount() == 1){
            this.finish();
        }else{
            fragmentManager.popBackStack();
            removeFromStack(backHandler);
        }
    }
    /**
     * onClick does nothing; subclasses call isTooSoon to skip clicks within one second of the last
     * accepted one. A click at 5000 ms after one accepted at 4500 ms is rejected and does not move
     * the window.
     */
    public static class DebouncedClickListener implements android.view.View.OnClickListener{
        private long lastClickTime;
        private int intervalMs = 1000;
        public boolean isTooSoon(){
            if (SystemClock.elapsedRealtime() - lastClickTime < intervalMs) {
                return true;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            return false;
        }
        @Override
        public void onClick(View v) {
        }
    }
    public void showOverlay() {
        showOverlay(false);
    }
    /**
     * The dimmer flag goes straight to showBlurred along with the content view.
     */
    public void showOverlay(boolean dimmer) {
        if (loadingOverlay == null) ensureLoadingOverlay();
        loadingOverlay.showBlurred(findViewById(android.R.id.content), dimmer);
    }
    public void showMessage(String text){
        showMessage(text, true, 0, 0, 0);
    }
    /**
     * Each call hides the keyboard and recreates the toast; zero height, duration or style keep
     * the toast's own defaults. Showing is posted to the toast so it runs after the newly added
     * view is in the layout.
     */
    public void showMessage(final String text, final boolean canBeDismissed, int height, int duration, int style){
        dismissKeyboard();
        createToast();
        if(height > 0)
            toast.setToastHeight(height);
        if(duration > 0)
            toast.setToastDuration(duration);
        if(style != 0)
            toast.setBottomToastStyle(style);
        toast.post(new Runnable() {
            @Override
            public void run() {
                toast.show(text, canBeDismissed);
            }
        });
    }
    /** Puts the text on the clipboard. */
    public void copyText(String text){
        // The clip label is the fixed string "text".
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", text));
    }
    public void showKeyboard(EditText field){
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it. Focus is requested first
        // only if the field lacks it.
        if(!field.isFocused())
            field.requestFocus();
        inputManager.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }
    public void showLoading(){
        showLoading(false);
    }
    /**
     * Clears the previous percent and message so old text does not appear, creating the view first
     * if needed.
     */
    public void showLoading(boolean desible){
        if(loadingView == null) resetLoadingView();
        loadingView.setLoadingPercent("");
        loadingView.setLoadingMessage("");
        loadingView.showLoading(desible);
    }

    /**
     * Does nothing when no view has focus; otherwise hides the keyboard, clears focus, and moves
     * focus to willFocus if given.
     */
    public void hideKeyboard(final View willFocus) {
        View focus = this.getCurrentFocus();
        if (focus == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(
                android.content.Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        focus.clearFocus();
        if(willFocus != null) willFocus.requestFocus();
    }
}
