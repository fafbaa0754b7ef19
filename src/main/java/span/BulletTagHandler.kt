package span

import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.BulletSpan
import org.xml.sax.XMLReader

/**
 * Gives Html.fromHtml before Android N the <li> items it does not know: each item starts on its
 * own line and carries a BulletSpan.
 */
class BulletTagHandler : Html.TagHandler {

    private var itemStart = 0

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (!tag.equals("li", ignoreCase = true)) return
        if (opening) {
            if (output.isNotEmpty() && output[output.length - 1] != '\n') output.append('\n')
            itemStart = output.length
        } else {
            output.append('\n')
            output.setSpan(BulletSpan(), itemStart, output.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }
}
