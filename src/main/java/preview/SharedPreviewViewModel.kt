package preview

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import gallery.ItemPhotoUiModel
import gallery.PhotoState
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The preview page's state icon: a selectable photo is handed on through selectedPreview to be
 * toggled; any other photo reports its error message through alertMessage.
 */
class SharedPreviewViewModel : ViewModel() {
    val selectedPreview = MutableLiveData<ItemPhotoUiModel?>()
    val alertMessage = MutableSharedFlow<String>()

    suspend fun upload(context: Context, item: ItemPhotoUiModel) {
        when (item.state) {
            PhotoState.Select, PhotoState.Deselect -> selectedPreview.value = item
            else -> alertMessage.emit(item.errorMessage)
        }
    }
}
