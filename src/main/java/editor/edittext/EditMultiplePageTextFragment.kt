/*
 * A text-editing screen that loads a starting text and a character limit from its arguments, shows
 * a live count against that limit, and submits the text only after a remote check. The toolbar's
 * done button first checks the length locally, then calls EditorServices.projectApi.checkLostFont.
 * A state of 1 opens a confirmation dialog, whose confirm button hands the text to the Callback
 * and navigates back; other results appear as a fading error tip. Views are looked up again with
 * requireView on each use, so every handler relies on the view still existing. The fragment must
 * be created through newInstance, which supplies both the arguments and the callback.
 */
package editor.edittext

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.dialog2.ButtonListener
import app.dialog2.TextDialogFragment
import app.services.EditorServices
import com.cyvetra.android.design.view.TTEditTextView
import com.cyvetra.editor.TTCoreActivity
import app.editor.page.DeviceUtils
import app.auth.BaseFragment
import app.auth.ColorRes
import app.auth.IdRes
import app.auth.LayoutRes
import app.auth.StringResources
import app.util2.AnimationUtils2

class EditMultiplePageTextFragment : BaseFragment() {
    /**
     * Read from KEY_COUNT in onActivityCreated and compared against the UTF-16 length of the text
     * in both the counter and the done check.
     */
    private var maxCount: Int = 0
    private val pageName: String = "EditMultiplePageText"
    private lateinit var mActivity: TTCoreActivity
    private lateinit var callback: Callback
    /**
     * Built on the first successful check and reused afterwards, so later successes show the same
     * dialog instance again.
     */
    private var confirmDialog: TextDialogFragment? = null

    override fun getLayoutResId(): Int = LayoutRes.com_tt_editor_edit_multiple_page_text

    /**
     * The host activity is cast to TTCoreActivity, so any other host throws a ClassCastException
     * here. Adjust-resize makes the window shrink when the soft keyboard opens, which lets
     * globalLayoutListener measure the keyboard from the visible frame.
     */
    override fun restoreState(bundle: Bundle?) {
        mActivity = activity as TTCoreActivity
        mActivity.onTopFragmentChanged(this)
        if (mActivity.window != null) {
            mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    override fun initViews(view: View) {}

    override fun setupViews() {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both arguments are required: without newInstance the !! throws here, and a missing temp
        // string fails at bindText below.
        maxCount = arguments!!.getInt(KEY_COUNT, 0)
        val tempString = arguments!!.getString(KEY_TEMP_STRING)

        val title = resources.getString(StringResources.com_tt_editor_edittext_caption)
        setupToolbar(title)
        bindText(tempString!!)
        // Listeners are registered only after bindText, so bindText updates the counter for the
        // initial text itself.
        registerListeners()
    }

    private fun setupToolbar(title: String) {
        // The bar is inflated with no parent and then replaces everything the toolbar held, so its
        // back and done buttons are the only toolbar actions.
        val inflater = mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(LayoutRes.com_tt_editor_toolbar_edit_base_transparent, null)

        val actionTitle = layout.findViewById<TextView>(IdRes.txt_action_title)
        actionTitle.text = title
        val actionBack = layout.findViewById<ImageButton>(IdRes.action_back)
        actionBack.setOnClickListener(backClickListener)
        val actionDone = layout.findViewById<Button>(IdRes.action_done)
        actionDone.setOnClickListener(doneClickListener)

        val includeLayout = requireView().findViewById<ConstraintLayout>(IdRes.root_layout)
        val toolbar = includeLayout.findViewById<Toolbar>(IdRes.include)
        toolbar.setBackgroundColor(ContextCompat.getColor(mActivity, ColorRes.colorWhite))
        toolbar.removeAllViews()
        toolbar.addView(layout)
        // Clears the default start and end insets so the custom layout spans the full toolbar
        // width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setContentInsetsAbsolute(0, 0)
        }
    }

    private fun bindText(text: String) {
        requireView().findViewById<TextView>(IdRes.tv_max_text_count).text = mActivity.getString(
            StringResources.com_tt_editor_edittext_caption_tips_single_line,
            maxCount
        )
        // An empty first format argument leaves only the limit in this tip, while the done handler
        // fills the same string with the title.
        requireView().findViewById<TextView>(IdRes.tv_max_text_count_tips).text = mActivity.getString(
            StringResources.com_tt_editor_text_max_length,
            "", maxCount
        )
        // Starts at zero, e.g. "0 / 20" for maxCount 20, and is updated once the text is bound below.
        val tipsCount = "0 / " + maxCount
        requireView().findViewById<TextView>(IdRes.tv_keyboard_tips_count).text = tipsCount

        requireView().findViewById<TTEditTextView>(IdRes.ttedit_text).text = text
        textChangeListener.onTextChanged(null, text)
    }

    /**
     * Only newInstance calls this, and callback is lateinit, so onRightClick fails if the fragment
     * was created any other way.
     */
    private fun attachCallback(callback: Callback) {
        this.callback = callback
    }

    private val backClickListener = View.OnClickListener { mActivity.navigateBack() }

    private val doneClickListener = View.OnClickListener {
        // Length counts UTF-16 units, so a character outside the Basic Multilingual Plane counts
        // as two; with maxCount 20, a 21-unit text shows the error and sends no request.
        val count = requireView().findViewById<TTEditTextView>(IdRes.ttedit_text).text.length
        if (count > maxCount) {
            showErrorTip(
                mActivity.getString(
                    StringResources.com_tt_editor_text_max_length,
                    mActivity.getString(StringResources.com_tt_editor_edit_text_title),
                    maxCount
                )
            )
        } else {
            // The overlay stays up during the asynchronous check, and each branch of perform below
            // hides it again.
            mActivity.showProgressOverlay()
            val text = requireView().findViewById<TTEditTextView>(IdRes.ttedit_text).text
            EditorServices.projectApi.checkLostFont(text, object : EditorServices.ActivityAction(mActivity) {
                override fun perform(state: Int, errorCode: String?, errorMsg: String?) {
                    // This default message is kept when errorCode matches none of the codes
                    // handled below.
                    var errorTip: String? = mActivity.getString(StringResources.com_tt_editor_cannot_check_lost_font)
                    // Only state 1 leads to the confirmation dialog; it clears any earlier error
                    // marker on the field and returns before the error tip is reached.
                    if (state == 1) {
                        requireView().findViewById<TTEditTextView>(IdRes.ttedit_text).hideErrorButton()
                        if (confirmDialog == null) {
                            confirmDialog = TextDialogFragment.newInstance(
                                getString(StringResources.com_tt_editor_photoprints_type_title),
                                getString(StringResources.com_tt_editor_photoprints_type_message),
                                getString(StringResources.cancel),
                                getString(StringResources.confirm),
                                dialogListener
                            )
                        }
                        // Made non-cancelable so the dialog closes only through its two buttons,
                        // both of which dismiss it.
                        confirmDialog!!.show(childFragmentManager, "")
                        confirmDialog!!.setCancelable(false)
                        mActivity.hideProgressOverlay()
                        return
                    }

                    if (errorCode.equals("got lost font.")) {
                        // Takes the part after the first separator in errorMsg; the !! throws if
                        // errorMsg is null, and [1] throws if the separator is absent.
                        val notAvailableText = errorMsg?.split("\uff1a ")!![1]
                        // Copy the missing characters one code point at a time
                        val sb = StringBuilder()
                        var index = 0
                        val length = notAvailableText.length
                        while (index < length) {
                            // charCount is 2 for a surrogate pair and 1 otherwise, so a
                            // supplementary character is copied as one piece and index never lands
                            // mid-pair.
                            val pos = index + Character.charCount(notAvailableText.codePointAt(index))
                            val theChar = notAvailableText.substring(index, pos)
                            sb.append(theChar)
                            index = pos
                        }
                        // The message is shown both inline on the field here and in the top tip
                        // through showErrorTip below.
                        errorTip = mActivity.getString(StringResources.com_tt_editor_font_cannot_print) + '\n'.toString() + sb
                        requireView().findViewById<TTEditTextView>(IdRes.ttedit_text).showError(errorTip)
                    } else if (errorCode.equals("{TIMEOUT}")) {
                        errorTip = mActivity.getString(StringResources.com_tt_editor_connetion_timed_out)
                    } else if (errorCode.equals("{HTTPSTATUS}")) {
                        // Reads the text between the first character and the first closing
                        // parenthesis, e.g. "(404) Not Found" gives "404" and codeValue 404;
                        // without a ")" substring throws, and non-digits make parseInt throw.
                        val errCode = errorMsg!!.substring(1, errorMsg.indexOf(")"))
                        val codeValue = Integer.parseInt(errCode)
                        errorTip = String.format(mActivity.getString(StringResources.com_tt_editor_exception_http_status, codeValue))
                    }
                    showErrorTip(errorTip)
                    mActivity.hideProgressOverlay()
                }
            })
        }
    }

    // Shows the keyboard tips bar while the keyboard covers more than the navigation bar
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val rect = Rect()
        requireView().findViewById<ConstraintLayout>(IdRes.root_layout).getWindowVisibleDisplayFrame(rect)
        val navigationBarHeight = DeviceUtils.getNavigationBarHeight(mActivity)
        // Distance from the visible frame's bottom to the root view's bottom, e.g. a root height
        // of 2000 and rect.bottom 1200 give 800.
        val bottomDistance = requireView().findViewById<ConstraintLayout>(IdRes.root_layout)
            .rootView.height - rect.bottom
        if (bottomDistance > 0) {
            // The distance must exceed the navigation bar height, so a bar alone (126 against 126)
            // hides the tips, while 800 shows them.
            if (bottomDistance > navigationBarHeight) {
                requireView().findViewById<RelativeLayout>(IdRes.rl_keyboard_tips_group).visibility = View.VISIBLE
            } else {
                requireView().findViewById<RelativeLayout>(IdRes.rl_keyboard_tips_group).visibility = View.GONE
            }
        } else {
            requireView().findViewById<RelativeLayout>(IdRes.rl_keyboard_tips_group).visibility = View.GONE
        }
    }

    /**
     * Replaces any text already in the top tip, sets the error background and fades it in over 300
     * ms.
     */
    private fun showErrorTip(errorTip: String?) {
        requireView().findViewById<TextView>(IdRes.tv_top_tips).visibility = View.VISIBLE
        requireView().findViewById<TextView>(IdRes.tv_top_tips).text = errorTip
        requireView().findViewById<TextView>(IdRes.tv_top_tips).setBackgroundColor(
            ContextCompat.getColor(
                mActivity,
                ColorRes.com_tt_editor_editphoto_error_bg
            )
        )
        AnimationUtils2.fadeIn(requireView().findViewById<TextView>(IdRes.tv_top_tips), 300, object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                // Hide the tip again after four seconds
                Handler().postDelayed({
                    mActivity.runOnUiThread {
                        // The view may be gone when the delayed task runs, so a null view skips
                        // the fade-out.
                        val tip = view?.findViewById<TextView>(IdRes.tv_top_tips) ?: return@runOnUiThread
                        AnimationUtils2.fadeOut(
                            tip,
                            300,
                            null
                        )
                    }
                }, 4000)
            }
        })
    }

    // The layout listener, kept by the window, goes with the view, or it would look the view up
    // after it has gone.
    override fun onDestroyView() {
        mActivity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        super.onDestroyView()
    }

    override fun releaseResources() {}

    override fun clearData() {}

    private val dialogListener: ButtonListener = object : ButtonListener {
        // Cancel only closes the dialog, leaving the editor open with its text unchanged.
        override fun onLeftClick(dialog: DialogFragment) {
            dialog.dismiss()
        }

        override fun onRightClick(dialog: DialogFragment) {
            dialog.dismiss()
            // The text is read before navigateBack is called, while this fragment's view is still
            // in place for requireView.
            callback.onConfirm(requireView().findViewById<TTEditTextView>(IdRes.ttedit_text).text)
            mActivity.navigateBack()
        }
    }

    private val textChangeListener: TTEditTextView.EditTextListener = object : TTEditTextView.EditTextListener {
        // Messages from the field's error button go to the top tip; a null message is ignored.
        override fun onErrorClicked(text: String?, message: String?) {
            if (message != null) {
                showErrorTip(message)
            }
        }

        override fun onFocusChanged(text: String?, hasFocus: Boolean) {}

        override fun onTextChanged(oldText: String?, newText: String?) {
            // newText must not be null; e.g. 23 characters with maxCount 20 give "23 / 20" and
            // turn both counters colorTinTint2, while 20 or fewer keep them gray.
            val tipsCount = newText!!.length.toString() + " / " + maxCount
            if (newText.length > maxCount) {
                val colorResId = ColorRes.colorTinTint2
                requireView().findViewById<TextView>(IdRes.tv_keyboard_tips_count).setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        colorResId
                    )
                )
                requireView().findViewById<TextView>(IdRes.tv_max_text_count_tips).setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        colorResId
                    )
                )
            } else {
                requireView().findViewById<TextView>(IdRes.tv_keyboard_tips_count).setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        ColorRes.colorGray2
                    )
                )
                requireView().findViewById<TextView>(IdRes.tv_max_text_count_tips).setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        ColorRes.colorGray3
                    )
                )
            }
            requireView().findViewById<TextView>(IdRes.tv_keyboard_tips_count).text = tipsCount
        }
    }

    /**
     * The keyboard bar's done button only hides the keyboard; submitting goes through the
     * toolbar's done button alone.
     */
    private fun registerListeners() {
        requireView().findViewById<ConstraintLayout>(IdRes.root_layout).viewTreeObserver.addOnGlobalLayoutListener(
            globalLayoutListener
        )
        requireView().findViewById<TTEditTextView>(IdRes.ttedit_text).setListener(textChangeListener)
        val saveBtn = requireView().findViewById<TextView>(IdRes.tv_keyboard_done)
        saveBtn.setOnClickListener { mActivity.dismissKeyboard() }
    }

    /**
     * Receives the confirmed text just before the screen navigates back.
     */
    interface Callback {
        fun onConfirm(text: String)
    }

    companion object {
        /**
         * Bundle keys written by newInstance and read in onActivityCreated, so both sides must use
         * these same constants.
         */
        private val KEY_COUNT = "hd.tintint.l.android.page.EditMultiplePageText.COUNT"
        private val KEY_TEMP_STRING = "hd.tintint.l.android.page.EditMultiplePageText.TEMP_STRING"

        @JvmStatic
        fun newInstance(count: Int, tempString: String, callback: Callback): EditMultiplePageTextFragment {
            val f = EditMultiplePageTextFragment()
            val args = Bundle()
            args.putInt(KEY_COUNT, count)
            args.putString(KEY_TEMP_STRING, tempString)
            f.arguments = args
            f.attachCallback(callback)
            return f
        }
    }
}
