/*
 * A FrameLayout wrapping an inflated EditText with an optional icon, a clear button and an error
 * button. Construction inflates the layout and reads the iconImage attribute, then wires the focus
 * and click handlers. Focus changes toggle the clear and error buttons and are reported together
 * with mTagName. Tapping the error button reports mTagName and the message last given to setError.
 */
package com.cyvetra.android.design.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.res.IdRes
import app.res.LayoutRes
import app.res.StyleableRes

class TTEditTextViewStyle2(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    var mTagName: String = ""
    var mErrMessage: String = ""
    var mListener: EditTextListener? = null

    init {
        // init must run first because bindListeners looks up views that only exist after
        // inflation.
        init(context, attrs)
        bindListeners()
    }

    interface EditTextListener {
        /**
         * EditText에서 focus가 바뀔때 호출됨
         */
        fun onFocusChanged(tagName: String, hasFocus: Boolean)

        /**
         * 에러 View 클릭시 호출됨.
         */
        fun onErrorClicked(tagName: String, message: String)
    }

    private fun bindListeners() {

        findViewById<EditText>(IdRes.edit_content).onFocusChangeListener =
            OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    // The cursor is moved to the end only when the text has two or more
                    // characters.
                    if (findViewById<EditText>(IdRes.edit_content).text.length > 1) {
                        findViewById<EditText>(IdRes.edit_content).setSelection(
                            findViewById<EditText>(IdRes.edit_content).text.length
                        )
                    }
                    findViewById<ImageButton>(IdRes.ib_error).visibility = View.INVISIBLE
                    findViewById<ImageButton>(IdRes.ib_clear).visibility =
                        if (findViewById<EditText>(IdRes.edit_content).length() > 0) View.VISIBLE else View.INVISIBLE
                } else {
                    findViewById<ImageButton>(IdRes.ib_clear).visibility =
                        View.INVISIBLE
                }
                mListener?.let {
                    it.onFocusChanged(mTagName, hasFocus)
                }
            }

        // Tapping anywhere on the root layout focuses the EditText, which runs the focus handler
        // above.
        findViewById<ConstraintLayout>(IdRes.root_layout).setOnClickListener {
            findViewById<EditText>(IdRes.edit_content).requestFocus()
        }
        findViewById<ImageButton>(IdRes.ib_clear).setOnClickListener {
            // Clearing the text does not hide the clear button; its visibility only changes on
            // focus changes.
            findViewById<EditText>(IdRes.edit_content).text.clear()
        }
        findViewById<ImageButton>(IdRes.ib_error).setOnClickListener {
            mListener?.onErrorClicked(mTagName, mErrMessage)
        }
    }

    private fun init(context: Context, attrs: AttributeSet) {
        inflate(context, LayoutRes.com_tt_design_edittext_layout_style2, this)

        val styledAttributes = context.theme.obtainStyledAttributes(
            attrs,
            StyleableRes.TTEditTextViewStyle2,
            0, 0
        )

        styledAttributes.getDrawable(StyleableRes.TTEditTextViewStyle2_iconImage)
            .apply {
                // Without an iconImage attribute the icon is GONE, so it takes no layout space.
                if (this == null) {
                    findViewById<ImageView>(IdRes.iv_icon).visibility = View.GONE
                } else {
                    findViewById<ImageView>(IdRes.iv_icon).setImageDrawable(this)
                    findViewById<ImageView>(IdRes.iv_icon).visibility = View.VISIBLE
                }
            }
        styledAttributes.recycle()
        // mErrMessage is still empty during construction, so the error button always starts
        // INVISIBLE.
        findViewById<ImageButton>(IdRes.ib_error).visibility =
            if (mErrMessage.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    fun setText(text: String) {
        findViewById<EditText>(IdRes.edit_content).setText(text)
    }

    fun getText(): String {
        return findViewById<EditText>(IdRes.edit_content).text.toString()
    }

    /**
     * An empty message hides the error button; the message is kept for onErrorClicked.
     */
    fun setError(message: String) {
        mErrMessage = message
        findViewById<ImageButton>(IdRes.ib_error).visibility =
            if (message.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    fun setListener(listener: EditTextListener) {
        mListener = listener
    }

    fun setTagName(tagName: String) {
        mTagName = tagName
    }

    fun setEditTextEnable(isEditable: Boolean) {
        findViewById<EditText>(IdRes.edit_content).isEnabled = isEditable
    }

    fun getEditContent(): EditText {
        return findViewById<EditText>(IdRes.edit_content)
    }
}
