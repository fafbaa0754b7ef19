package photopicker.grouping

import okhttp3.Cookie

/**
 * Each key maps to the list of cookies grouped under it.
 */
interface GroupedItems {
    fun getGroupedItems(): HashMap<String, List<Cookie>>
}
