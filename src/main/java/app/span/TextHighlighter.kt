/*
 * Builds styled text in which every occurrence of a keyword becomes a clickable span. It splits
 * the string around the keyword and rebuilds it piece by piece.
 */
package app.span

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder

class TextHighlighter {

    companion object HighlightHelper {
        fun highlight(context: Context,
                      wholeString: String,
                      keyword: String,
                      listener: ClickableListenerSpan.SpanClickListener): SpannableStringBuilder {
            val finalText = SpannableStringBuilder()
            // Example: "a-b-" split on "-" gives ["a","b",""]. That expands to
            // ["a","-","b","-","","-"], then the last "-" and the empty part are dropped, giving
            // ["a","-","b","-"].
            val splittedStringList: List<String> =
                wholeString.splitKeepingDelimiter(keyword)

            splittedStringList.forEach {
                // Each keyword entry gets its own ClickableListenerSpan instance, all sharing one
                // listener, while the other parts are appended as plain text.
                if (it == keyword) {
                    val span = SpannableString(it)
                    span.setSpan(
                        ClickableListenerSpan(context, listener),
                        0,
                        it.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    finalText.append(span)
                } else {
                    finalText.append(it)
                }
            }
            return finalText
        }

        // Splits by the delimiter and keeps each delimiter as its own entry, dropping empty parts
        fun String.splitKeepingDelimiter(delimiter: String): List<String> =
            split(delimiter).flatMap { listOf(it, delimiter) }.dropLast(1).filter { it.isNotEmpty() }
    }
}
