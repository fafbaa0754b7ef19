package app.photopicker.grid

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import gallery.ItemDailySectionUiModel
import gallery.ItemPhotoUiModel
import gallery.PhotoState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.math.abs

internal class PhotoPickerGridViewModel : ViewModel() {
    // scroll distance in pixels beyond which the top bar is hidden or shown
    var scrollThreshold: Int = 0

    // top header bar visible
    private val _topBarVisibleFlow = MutableStateFlow(true)
    /**
     * StateFlow skips a value equal to the current one, so repeated scroll events do not re-notify
     * collectors.
     */
    val topBarVisibleFlow: MutableStateFlow<Boolean>
        get() = _topBarVisibleFlow

    // click preview photo
    private val _clickPhotoFlow = MutableSharedFlow<ItemPhotoUiModel>()
    val clickPhotoFlow: MutableSharedFlow<ItemPhotoUiModel>
        get() = _clickPhotoFlow

    // select/deselect photo
    private val _selectPhotoFlow = MutableSharedFlow<ItemPhotoUiModel>()
    val selectPhotoFlow: MutableSharedFlow<ItemPhotoUiModel>
        get() = _selectPhotoFlow

    // error message of a clicked photo state
    private val _photoStateFlow = MutableSharedFlow<String>()
    val photoStateFlow: MutableSharedFlow<String>
        get() = _photoStateFlow

    // full grid refresh trigger
    private val _refreshLiveData = MutableLiveData(false)
    val refreshLiveData: MutableLiveData<Boolean>
        get() = _refreshLiveData

    /**
     * on header check click
     */
    fun clickDailySection(item: ItemDailySectionUiModel) {
        // These shared flows have no replay or buffer, so emit suspends until every collector has
        // the photo and drops it when none is collecting.
        viewModelScope.launch {
            if (item.selectedPhotos.isEmpty()) {
                return@launch
            }
            // Select and deselect share one flow, so only photos not yet in the target state are
            // emitted.
            if (item.isAllSelected) {
                // all photos is selection, then de select all
                item.selectedPhotos.forEach {
                    if (it.state == PhotoState.Select) {
                        _selectPhotoFlow.emit(it)
                    }
                }
            } else {
                // not all photos is selection, then select all
                item.selectedPhotos.forEach {
                    if (it.state == PhotoState.Deselect) {
                        _selectPhotoFlow.emit(it)
                    }
                }
            }
        }
    }

    /**
     * on photo state click.
     */
    fun clickPhotoState(item: ItemPhotoUiModel) {
        // An empty message emits nothing.
        viewModelScope.launch { item.errorMessage.takeIf { it.isNotEmpty() }?.let { _photoStateFlow.emit(it) } }
    }

    /**
     * on photo image click
     */
    fun clickPhotoViewModel(item: ItemPhotoUiModel) {
        viewModelScope.launch { _clickPhotoFlow.emit(item) }
    }

    /**
     * on photo select item click
     */
    fun clickSelectPhoto(item: ItemPhotoUiModel) {
        viewModelScope.launch { _selectPhotoFlow.emit(item) }
    }

    /**
     * list scroll listener
     */
    fun onListScrolled(position: Int) {
        viewModelScope.launch {
            // With scrollThreshold 5, position 7 hides the bar, -7 shows it, and 3 leaves it
            // unchanged.
            if (position > scrollThreshold) {
                _topBarVisibleFlow.emit(false)
            } else if (abs(position) > scrollThreshold) {
                _topBarVisibleFlow.emit(true)
            }
        }
    }
}
