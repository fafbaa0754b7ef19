/*
 * Clickable text span drawing its text in colorOrg with no underline and passing each tap to a
 * SpanClickListener.
 */
package app.span

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import app.res2.ColorRes

class ClickableListenerSpan(private val context: Context, private val listener: SpanClickListener) :
    ClickableSpan() {

    override fun onClick(widget: View) {
        listener.onSpanClicked()
    }

    override fun updateDrawState(ds: TextPaint) {
        // Default link styling is applied first, so the two lines below override it.
        super.updateDrawState(ds)

        ds.color =
            ContextCompat.getColor(context, ColorRes.colorOrg)
        ds.isUnderlineText = false
    }

    interface SpanClickListener {
        fun onSpanClicked()
    }
}
