/*
 * Reads one photo's id, hash and file size from JSON; a null object leaves all three as empty
 * strings.
 */
package app.model

import org.json.JSONObject

data class PhotoItem(private val jsonObject: JSONObject?) {
    var id: String = ""
        private set

    var hash: String = ""
        private set

    private var fileSize: String = ""

    init {
        jsonObject?.let {
            this.id = jsonObject.optString("id")
            this.hash = jsonObject.optString("hash")
            this.fileSize = jsonObject.optString("filesize")
        }
    }
}
