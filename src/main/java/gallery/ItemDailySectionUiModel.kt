/*
 * A daily section header in the gallery list that owns its photos and derives a selection status
 * from their states.
 */
package gallery

data class ItemDailySectionUiModel(
    val sectionTitle: String,
    val photos: ArrayList<ItemPhotoUiModel> = ArrayList()
) : GalleryItem(ItemViewType.DailySection) {

    // Photos whose state is Select or Deselect
    val selectedPhotos: List<ItemPhotoUiModel>
        get() {
            val list = ArrayList<ItemPhotoUiModel>()
            photos.forEach {
                if (it.state == PhotoState.Select || it.state == PhotoState.Deselect) {
                    list.add(it)
                }
            }
            return list
        }

    val isAllSelected: Boolean
        get() {
            val selectedPhotos = this.selectedPhotos
            var isAllSelected = false
            // The result is false when no photo is Select or Deselect, and true only if none of
            // them is Deselect; for example, states [Select, Upload] give true.
            if (selectedPhotos.isNotEmpty()) {
                isAllSelected = true
                selectedPhotos.forEach {
                    if (it.state == PhotoState.Deselect) isAllSelected = false
                }
            }
            return isAllSelected
        }
}
