/*
 * Base type for gallery list entries, each tagged with its view type.
 */
package gallery

open class GalleryItem(val viewType: ItemViewType)
