/*
 * Shows a full-screen dialog with a transparent window background, built from one fixed layout.
 * onCreate sets up the window, then setupViews copies the constructor values into the views:
 * title, message, two optional images, an optional left button, the right button and an optional
 * close icon. Each click goes to the DialogListener along with the dialog itself. The dialog never
 * dismisses on its own, so the listener decides when it closes.
 */
package app.dialog2

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.res.IdRes
import app.res.LayoutRes
import app.util2.AppUtils

class TipsDialog(
    context: Context,
    private var title: String?,
    private var message: String?,
    btnFirstValue: String,
    private var leftButtonText: String?,
    private var titleImage: Drawable?,
    private var contentImage: Drawable?,
    private var showCloseButton: Boolean,
    private val listener: DialogListener
) : Dialog(context) {
    /**
     * Text for the right button, which is always shown; the secondary constructor passes the
     * platform's OK string here.
     */
    private var rightButtonText: String = btnFirstValue

    /** A plain tips dialog: title, message and one OK button; every button closes it. */
    constructor(context: Context, title: String?, message: String?) : this(
        context, title, message, context.getString(android.R.string.ok), null, null, null, true,
        object : DialogListener {
            override fun onLeftClick(dialog: Dialog?) { dialog?.dismiss() }
            override fun onRightClick(dialog: Dialog?) { dialog?.dismiss() }
            override fun onCloseClick(dialog: Dialog?) { dialog?.dismiss() }
        })

    /**
     * Callbacks for the three clickable views; each gets the dialog so the implementer can dismiss
     * it or keep it open.
     */
    interface DialogListener {
        fun onLeftClick(dialog: Dialog?)
        fun onRightClick(dialog: Dialog?)
        fun onCloseClick(dialog: Dialog?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since the platform rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(LayoutRes.com_tt_design_tips_dialog_layout)
        // A transparent decor plus a match-parent window lets the layout cover the whole screen
        // with only its own drawing visible.
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setupViews()
    }

    private fun setupViews() {
        //setTitle
        if (!AppUtils.isNullOrNullString(title)) {
            findViewById<TextView>(IdRes.tv_dialog_title).text = title
        }
        //setMessage
        if (!AppUtils.isNullOrNullString(message)) {
            findViewById<TextView>(IdRes.tv_dialog_message).text = message
        }
        //setTitleImage
        if (titleImage != null) {
            findViewById<ImageView>(IdRes.iv_title_img).setImageDrawable(titleImage)
            findViewById<ImageView>(IdRes.iv_title_img).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(IdRes.iv_title_img).visibility = View.GONE
        }
        //setContentImage
        if (contentImage != null) {
            findViewById<ImageView>(IdRes.iv_content_image)
                .setImageDrawable(contentImage)
            findViewById<ImageView>(IdRes.iv_content_image).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(IdRes.iv_content_image).visibility = View.GONE
        }
        //setButtons
        findViewById<Button>(IdRes.btn_right).text = rightButtonText
        // Without left text the left button is removed, leaving only the right button.
        if (AppUtils.isNullOrNullString(leftButtonText)) {
            findViewById<Button>(IdRes.btn_left).visibility = View.GONE
        } else {
            findViewById<Button>(IdRes.btn_left).text = leftButtonText
            findViewById<Button>(IdRes.btn_left).visibility = View.VISIBLE
        }

        findViewById<ImageView>(IdRes.iv_close_btn).visibility =
            if (showCloseButton) View.VISIBLE else View.GONE

        //setEvent
        findViewById<Button>(IdRes.btn_left).setOnClickListener { view: View? ->
            listener.onLeftClick(
                this
            )
        }
        findViewById<Button>(IdRes.btn_right).setOnClickListener { view: View? ->
            listener.onRightClick(
                this
            )
        }
        findViewById<ImageView>(IdRes.iv_close_btn).setOnClickListener { view: View? ->
            listener.onCloseClick(
                this
            )
        }
    }
}
