package permission

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.photos.SourceType
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Asks the screen to check the permission a photo source needs: each checkPermission call emits
 * the source once on permissionState (the last one is replayed to a new collector).
 */
class PermissionViewModel : ViewModel() {
    val permissionState = MutableSharedFlow<SourceType>(replay = 1)

    fun checkPermission(sourceType: SourceType) {
        viewModelScope.launch {
            permissionState.emit(sourceType)
        }
    }
}
