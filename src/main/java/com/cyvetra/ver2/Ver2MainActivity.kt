/*
 * Hosts a navigation graph and, on creation, picks a first navigation from an integer action
 * passed in the intent extras. It also owns a keyboard toolbar that is shown or hidden from IME
 * window insets, plus a loading view and a toast view that callers drive through its public
 * methods. A fragment registers itself through setCurrentFragment and a ContentVisibilityListener
 * through setListener. The back key then pops that fragment's child navigation first, then the
 * parent stack, and only then falls back to default handling. Entry and exit use matching slide
 * transitions.
 */
package com.cyvetra.ver2

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import app.binding.MainActivityBinding
import hd.tintint.l.android.R
import app.res2.Id
import com.cyvetra.android.design.view.TTLoadingView
import base.BaseBindingFragment

class Ver2MainActivity : AppCompatActivity() {

    private lateinit var navController: NavController
    private lateinit var binding: MainActivityBinding
    private var listener: ContentVisibilityListener? = null
    /**
     * Set by setCurrentFragment; while it is null, a back press finishes the activity immediately.
     */
    private var currentFragment:BaseBindingFragment<*>? = null

    /**
     * Each value is compared with the Int read from INTENT_TAG_ACTION_TYPE in onCreate; any other
     * value, including the -1 default, triggers no navigation.
     */
    enum class IntentAction(val value: Int) {
        ActionUploadPhoto(0),
        // 切换为登录状态
        ActionSignIn(1),
        // 切换为账户详情设置页面
        ActionMemberAccount(2),
        // 切换为绑定信箱页面
        ActionMemberVerifyEmail(3)

    }

    companion object {
        /**
         * Extra key for an Int that holds an IntentAction value.
         */
        const val INTENT_TAG_ACTION_TYPE         = "Ver2MainActivity.INTENT_TAG_ACTION_TYPE"
        /**
         * Extra key for a String that is forwarded to the photo picker destination, read only for
         * ActionUploadPhoto.
         */
        const val INTENT_TAG_URL_VALUE           = "Ver2MainActivity.INTENT_TAG_URL_VALUE"
    }

    // Keyboard toolbar callbacks
    interface ContentVisibilityListener {
        /**
         * Called on every insets dispatch while the IME is visible, not only when it changes from
         * hidden to shown.
         */
        fun onShown()

        // user click on confirm
        fun onConfirm()

        /**
         * Likewise called on every insets dispatch while the IME is not visible.
         */
        fun onHidden()
    }

    //--------------------------------------------------------------------
    // keyboard view
    //--------------------------------------------------------------------

    fun setCurrentFragment(fragment: BaseBindingFragment<*>?) {
        this.currentFragment = fragment
    }

    /**
     * The toolbar visibility is toggled only while a listener is set; with null, the toolbar keeps
     * whatever visibility it last had.
     */
    fun setListener(listener: ContentVisibilityListener?) {
        this.listener = listener
    }

    fun setTitle(name: String) {
        binding.tvKeyboardToolbarTitle.text = name
    }

    //--------------------------------------------------------------------
    // loading view
    //--------------------------------------------------------------------
    fun setLoadingStyle(style: Int) {
        binding.ttLoadingView.setStyle(style)
    }

    fun hideLoading() {
        setLoading(false)
    }

    /**
     * Clears the percent and message text before toggling, so a new loading display doesn't show
     * text left over from an earlier call.
     */
    fun setLoading(loading: Boolean) {
        binding.ttLoadingView.setLoadingPercent("")
        binding.ttLoadingView.setLoadingMessage("")
        binding.ttLoadingView.showLoading(loading)
    }


    fun showMessage(message: String) {
        binding.ttToastView.showMessage(message)
    }

    /**
     * Posts to the main looper, so the toast is shown on the UI thread whichever thread calls
     * this; the Int delay is widened to Long.
     */
    fun showToastDelayed(message: String, delayMillis: Int) {
        Handler(Looper.getMainLooper()).postDelayed({
            binding.ttToastView.showMessage(message)
        }, delayMillis.toLong())
    }

    //--------------------------------------------------------------------
    // intent show animation
    //--------------------------------------------------------------------
    override fun finish() {
        super.finish()
        // Runs after super.finish, so the exit uses push_down_out, mirroring the push_up_in entry
        // set in onCreate.
        overridePendingTransition(R.anim.nothing, R.anim.push_down_out)
    }

    override fun onBackPressed() {
        if(currentFragment == null){
            finish()
            return
        }

        // Null when the fragment's content or its child manager is absent; the checks below treat
        // null as 0.
        val childBackStackCount = currentFragment?.content?.childFragmentManager?.backStackEntryCount
        val parentBackStackCount = currentFragment?.parentFragmentManager?.backStackEntryCount

        // Child
        if((childBackStackCount ?: 0) > 0){
            // Child entries take priority: the nav controller found from content pops before the
            // parent stack is considered.
            currentFragment?.content?.findNavController()?.navigateUp()
            return
        }
        // Parent
        if((parentBackStackCount ?: 0) > 1){
            // Needs more than one entry rather than more than zero: with exactly one entry, back
            // falls through to super.onBackPressed instead of navigating up.
            currentFragment?.requireView()?.findNavController()?.navigateUp()
            return
        }
        super.onBackPressed()
    }

    //--------------------------------------------------------------------
    // Activity
    //--------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Activity Animation
        overridePendingTransition(R.anim.push_up_in, R.anim.nothing)

        // The cast throws if the container holds no NavHostFragment; this must run after
        // setContentView so the container exists.
        val navHostFragment = supportFragmentManager.findFragmentById(Id.nav_host_fragment_container) as NavHostFragment
        navController = navHostFragment.navController

        navController.also {
            // getInt gives -1 when the key is absent, and a null extras makes the subject null;
            // neither matches a branch, so the start destination stays.
            when(intent.extras?.getInt(INTENT_TAG_ACTION_TYPE, -1)) {
                IntentAction.ActionSignIn.value -> {
                    it.navigate(Id.action_homeFragment_to_memberAuthMemberContainerFragment)
                }
                IntentAction.ActionMemberAccount.value -> {
                    it.navigate(Id.action_homeFragment_to_nav_member_setting)
                }
                IntentAction.ActionUploadPhoto.value -> {
                    val jumpUrl = intent.extras?.getString(INTENT_TAG_URL_VALUE)
                    it.navigate(Id.action_homeFragment_to_nav_photo_picker, bundleOf(
                        INTENT_TAG_URL_VALUE to when {
                            // Turns a null URL into an empty string, so the bundle always carries
                            // a non-null String.
                            jumpUrl.isNullOrEmpty() -> ""
                            else -> jumpUrl
                        }
                    ))
                }
                IntentAction.ActionMemberVerifyEmail.value -> {
                    it.navigate(Id.action_homeFragment_to_memberVerifyEmailFragment)
                }
            }
        }


        //--------------------------------------------------------------------
        // Loading view
        //--------------------------------------------------------------------
        setLoadingStyle(TTLoadingView.STYLE_LIGHT)

        //--------------------------------------------------------------------
        // KeyboardViewController
        //--------------------------------------------------------------------
        ViewCompat.setOnApplyWindowInsetsListener(binding.root.rootView) { _, insets ->
            val isKeyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            // Example: the keyboard opens, so the toolbar becomes VISIBLE and then onShown runs;
            // with no listener, nothing changes.
            if (isKeyboardVisible) {
                listener?.let {
                    binding.flKeyboardTool.visibility = View.VISIBLE
                    it.onShown()
                }
            } else {
                listener?.let {
                    binding.flKeyboardTool.visibility = View.GONE
                    it.onHidden()
                }
            }
            // Returned unchanged, so dispatch continues with the same insets.
            insets
        }
        // onConfirm runs before hideKeyboard clears focus, so the listener still sees the focused
        // field.
        binding.btnKeyboardDone.setOnClickListener {
            listener?.onConfirm()
            hideKeyboard()
        }
        // Cancel does not notify the listener directly; onHidden comes only from the insets
        // listener.
        binding.btnKeyboardCancel.setOnClickListener {
            hideKeyboard()
        }
    }

    // Hide keyboard
    fun hideKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Falls back to the root view when nothing has focus, so a window token is still
        // available.
        val view = currentFocus ?: binding.root.rootView
        inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
        // Also clears focus in the view hierarchy, so no field stays focused after the keyboard
        // closes.
        binding.root.rootView.clearFocus()
    }

    // Hide progress
    fun hideProgress() {
        setProgressVisible(false)
    }

    // Set progress visible
    fun setProgressVisible(visible: Boolean) {
        // Unlike setLoading, this calls dismissLoading with the flag instead of showLoading, and
        // leaves the percent and message text untouched.
        binding.ttLoadingView.dismissLoading(visible)
    }
}
