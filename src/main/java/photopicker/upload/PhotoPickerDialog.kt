/*
 * Shows a full-screen dialog with no title and a transparent background, offering three buttons.
 * Close and continue only dismiss it, while finish dismisses it and then calls the
 * DismissListener.
 */
package photopicker.upload

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.binding.UploadCompleteTipsDialogBinding

class PhotoPickerDialog(context: Context, private val listener: DismissListener) : Dialog(context) {

    /**
     * Inflated at construction from the dialog's own inflater, so onCreate can install the root
     * view.
     */
    private val binding = UploadCompleteTipsDialogBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, or Android throws when the window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        // Applied after the content is set, so the window fills the screen and the layout's own
        // background shows through the transparent decor.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setClickListener()
    }

    private fun setClickListener() = with(binding) {
        closeIcon.setOnClickListener(this@PhotoPickerDialog::onCloseClicked)
        continueText.setOnClickListener(this@PhotoPickerDialog::onCancelClicked)
        finishButton.setOnClickListener(this@PhotoPickerDialog::onConfirmClicked)
    }

    private fun onCloseClicked(view: View) {
        this.dismiss()
    }

    private fun onCancelClicked(view: View) {
        this.dismiss()
    }

    /**
     * The dialog is dismissed before the callback runs, so the listener acts on a dialog that is
     * already closing.
     */
    private fun onConfirmClicked(view: View) {
        this.dismiss()
        listener.onConfirmed()
    }

    interface DismissListener {
        fun onConfirmed()
    }
}
