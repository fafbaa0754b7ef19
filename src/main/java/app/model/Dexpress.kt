/*
 * Wraps one delivery option's JSON object and copies each field out as a string when it is built,
 * so later edits to the object are not reflected.
 */
package app.model

import org.json.JSONObject

/**
 * Json 格式
 * {
 * "title": "...",
 * "value": "1",
 * "btn_title": "...",
 * "hint": "...",
 * "est_shipped_at": "...",
 * "default": "1",
 * }
 */
data class Dexpress(
        private val jsonObject: JSONObject
) {
    val value: String
    val estShippedAt: String
    val isDefault: Boolean
    val title: String
    val buttonTitle: String
    val hint: String

    init {
        value = jsonObject.optString("value")
        estShippedAt = jsonObject.optString("est_shipped_at")
        // Only the exact text "1" counts as default; a missing key gives "" and so false.
        isDefault = jsonObject.optString("default") == "1"
        title = jsonObject.optString("title")
        buttonTitle = jsonObject.optString("btn_title")
        hint = jsonObject.optString("hint")
    }
}
