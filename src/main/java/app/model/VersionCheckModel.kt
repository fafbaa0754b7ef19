/*
 * Reads a version-check alert from JSON once, when the object is built. A missing alert_type
 * becomes 0 and missing text fields become empty strings.
 */
package app.model

import org.json.JSONObject

/**
 * Json 格式
 * {
 * "alert_type": 0,
 * "alert_title": "...",
 * "alert_message": "...",
 * "alert_image": "...",
 * "latest_ver": "...",
 * }
 */
data class VersionCheckModel(private val jsonObject: JSONObject) {
    val alertType: Int = jsonObject.optInt("alert_type", 0)
    val alertTitle: String = jsonObject.optString("alert_title", "")
    val alertMessage: String = jsonObject.optString("alert_message", "")
    val alertImage: String = jsonObject.optString("alert_image", "")
    val latestVersion: String = jsonObject.optString("latest_ver", "")

    companion object
}
