/*
 * Focuses a view, then asks the input method for its soft keyboard.
 */
package app.shared

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Opens the soft keyboard on a view.
 */
object KeyboardUtil {

    fun show(view: View) {
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Nothing happens if the service lookup gives no InputMethodManager.
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
