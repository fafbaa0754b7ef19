package photopicker.grouping

import media.MediaEntry

/**
 * Each key maps to the list of media entries grouped under it.
 */
interface GroupedItems {
    fun getGroupedItems(): HashMap<String, List<MediaEntry>>
}
