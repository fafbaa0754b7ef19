/*
 * Shows a transparent, full-window dialog with an optional title, a message and two text buttons,
 * built from a binding that is inflated when the dialog is constructed. onCreate configures the
 * window and then calls bindContent. bindContent fills in the texts, falls back to string
 * resources for empty button labels, and wires up the clicks. Cancel and confirm clicks are passed
 * to the Listener together with this dialog. The close button dismisses the dialog directly.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.binding.BasicDialogBinding
import hd.tintint.l.android.R
import app.util2.AppUtils

class ConfirmDialog(
    context: Context,
    private val title: String?,
    private val message: String,
    private val cancelText: String?,
    private val confirmText: String?,
    private val hideCancel: Boolean,
    private val listener: Listener,
) : Dialog(context) {

    interface Listener {

        fun onConfirm(dialog: Dialog)

        fun onCancel(dialog: Dialog)
    }

    private val binding = BasicDialogBinding.inflate(layoutInflater)

    private fun bindContent() {
        // With no title, the title group is hidden and the message gets a 26 dp top margin,
        // converted to pixels. The left, right and bottom margins stay as they were.
        if (title.isNullOrEmpty()) {
            binding.titleGroup.isGone = true

            val layout = binding.messageText.layoutParams as ConstraintLayout.LayoutParams
            layout.setMargins(layout.leftMargin, AppUtils.dpToPx(context, 26), layout.rightMargin, layout.bottomMargin)
            binding.messageText.layoutParams = layout
        } else {
            binding.titleText.text = title
            binding.titleGroup.isVisible = true
        }
        binding.messageText.text = message
        // A null or empty label falls back to the default string resource. For example, cancelText
        // "" shows basic_cancel.
        binding.leftText.text = if (cancelText.isNullOrEmpty()) {
            context.getString(R.string.basic_cancel)
        } else {
            cancelText
        }
        binding.rightText.text = if (confirmText.isNullOrEmpty()) {
            context.getString(R.string.basic_confirm)
        } else {
            confirmText
        }
        // When hideCancel is true, the left button is set to gone, so it takes no space in the
        // layout.
        binding.leftText.isGone = hideCancel

        binding.leftText.setOnClickListener { onCancelClick(this@ConfirmDialog, it) }
        binding.rightText.setOnClickListener { onConfirmClick(this@ConfirmDialog, it) }
        binding.closeButton.setOnClickListener { onCloseClick(this@ConfirmDialog, it) }
    }

    /**
     * Neither handler dismisses the dialog; the listener receives the dialog and decides what to
     * do with it.
     */
    private fun onCancelClick(dialog: ConfirmDialog, view: View) {
        listener.onCancel(dialog)
    }

    private fun onConfirmClick(dialog: ConfirmDialog, view: View) {
        listener.onConfirm(dialog)
    }

    private fun onCloseClick(dialog: ConfirmDialog, view: View) {
        dialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setContentView, because Android rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        // The transparent decor and full-size layout leave only the inflated layout's own drawing
        // visible, across the whole window.
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        bindContent()
    }
}
