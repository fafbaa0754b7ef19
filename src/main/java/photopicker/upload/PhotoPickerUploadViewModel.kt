/*
 * Turns tapped-photo errors and upload counts into flows a screen can observe: an error text, a
 * progress percent, the upload state, status and completion text, and a short finish event. Each
 * call launches on viewModelScope, so its emissions happen inside that coroutine rather than
 * during the call itself.
 */
package photopicker.upload

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.nav.UploadState
import hd.tintint.l.android.R
import gallery.ItemPhotoUiModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class PhotoPickerUploadViewModel() : ViewModel() {
    val errorText = MutableSharedFlow<String>() // 点击的照片的错误信息
    val statusMessage = MutableStateFlow("")
    val completeMessage = MutableStateFlow("")
    val finishEvents = MutableSharedFlow<Boolean>() // 全部上传成功的事件
    val progress = MutableStateFlow(0)
    val uploadStatus = MutableStateFlow(UploadState.Nothing)

    /**
     * Set once some call reports unfinished counts, so the finish event can fire only for an
     * upload this model has watched in progress.
     */
    private var uploading = false

    // 点击
    fun clickPhotoState(item: ItemPhotoUiModel) {
        viewModelScope.launch {
            if (item.errorMessage.isNotEmpty()) {
                // This shared flow has no replay, so the text reaches only collectors active at
                // the time of emission.
                errorText.emit(item.errorMessage)
            }
        }
    }

    // 上传
    fun processUploadStatus(context: Context, alreadyUploadCount: Int, successCount: Int, failCount: Int, totalCount: Int) {
        viewModelScope.launch {
            val uploadedCount = successCount + failCount
            // For example, 3 successes and 1 failure out of 8 give 4/8*100 = 50. A total of 0
            // yields NaN, which toInt turns into 0.
            val processRatio = uploadedCount.toFloat() / totalCount * 100
            progress.emit(processRatio.toInt())
            if (uploadedCount != totalCount) { // 未上传完
                uploadStatus.emit(UploadState.Uploading)
                uploading = true
                // The shown count adds photos uploaded earlier (alreadyUploadCount) to those
                // finished in this run.
                var statusText = context.getString(R.string.photo_picker_upload_uploading_message, uploadedCount + alreadyUploadCount, totalCount)
                if (failCount > 0) {
                    statusText += context.getString(R.string.photo_picker_upload_failed_message, failCount)
                }
                statusMessage.emit(statusText)
            } else {
                uploadStatus.emit(UploadState.Uploaded)
                val completeText = context.getString(R.string.photo_picker_upload_complete_long_message, totalCount, successCount, failCount)
                // 本次上传过程全部成功时发出完成事件
                if (uploading && failCount == 0) {
                    finishEvents.emit(true)
                    // Emitting true then false makes a one-off pulse. With no replay and no
                    // buffer, each emit waits for active collectors and is dropped if there are
                    // none.
                    finishEvents.emit(false)
                    uploading = false
                }
                completeMessage.emit(completeText)
            }
        }
    }
}
