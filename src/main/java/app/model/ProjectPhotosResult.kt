/*
 * Parses a project's permalink, mode and photos, turning each entry of the photos array into a
 * PhotoItem in array order.
 */
package app.model

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

data class ProjectPhotosResult(private val jsonObject: JSONObject?) {

    var permalink: String = ""
        private set

    /**
     * "draft" survives only for null input; with an object present, a missing "mode" key gives "".
     */
    var mode: String = "draft"
        private set

    val photos = ArrayList<PhotoItem>()

    init {
        jsonObject?.let {
            this.permalink = jsonObject.optString("permalink")
            this.mode = jsonObject.optString("mode")
            parsePhotos(photos, jsonObject.optJSONArray("photos"))
        }
    }

    private fun parsePhotos(list:ArrayList<PhotoItem>, jsonArray: JSONArray?) {
        jsonArray?.let {
            if (it.length() > 0) {
                val size = it.length()
                for (index in 0 until size) {
                    // getJSONObject throws a JSONException when an entry is not an object, which
                    // aborts construction.
                    PhotoItem(it.getJSONObject(index))
                        .also {
                            list.add(it)
                        }
                }
            }
        }
    }
}
