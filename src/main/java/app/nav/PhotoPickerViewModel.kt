package app.nav

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.photos.PhotoSource
import app.photos.AuthorizationStatus
import app.photos.SourceType
import app.shared.PhotoAlbumLoader
import gallery.GalleryItem
import gallery.PhotoAlbumUiModel
import gallery.PhotoItem
import gallery.PhotoState
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import java.io.File
import java.util.HashMap

internal class PhotoPickerViewModel(private val photoRepository: PhotoRepository) : androidx.lifecycle.ViewModel() {
    var token: String = ""
    private var photos: ArrayList<app.photos.PhotoSource> = arrayListOf()

    init {
        photos = photoRepository.listSources(false)
    }

    val currentPhotoLiveData: MutableLiveData<ArrayList<GalleryItem>> = MutableLiveData()

    private val _albumList: MutableStateFlow<ArrayList<gallery.PhotoAlbumUiModel>> =
        MutableStateFlow(arrayListOf())

    private val _selectedAlbum: MutableStateFlow<gallery.PhotoAlbumUiModel?> =
        MutableStateFlow(null)

    private val _photoItems: MutableStateFlow<ArrayList<gallery.PhotoItem>> =
        MutableStateFlow(arrayListOf())

    private val _selectedPhotoItem: MutableStateFlow<gallery.PhotoItem?> =
        MutableStateFlow(null)

    private val _loading: MutableSharedFlow<Boolean> =
        MutableSharedFlow()

    private val _thumbnail: MutableSharedFlow<Drawable> =
        MutableSharedFlow()

    private val _albumName = MutableStateFlow("")

    private val _message: MutableSharedFlow<String> =
        MutableSharedFlow()

    private val _uploadStatus: MutableStateFlow<Permissions> = MutableStateFlow(Permissions.Nothing)

    private val _successCount = MutableStateFlow(0)
    private val _uploadingCount = MutableStateFlow(0)
    private val _totalCount = MutableStateFlow(0)
    private val _failureCount = MutableStateFlow(0)

    val albumListFlow: MutableStateFlow<ArrayList<gallery.PhotoAlbumUiModel>> = _albumList
    val selectedAlbumFlow: MutableStateFlow<gallery.PhotoAlbumUiModel?> = _selectedAlbum
    val photoItemsFlow: MutableStateFlow<ArrayList<gallery.PhotoItem>> = _photoItems
    val selectedPhotoItemFlow: MutableStateFlow<gallery.PhotoItem?> = _selectedPhotoItem
    val loadingFlow: MutableSharedFlow<Boolean> = _loading
    val thumbnailFlow: MutableSharedFlow<Drawable> = _thumbnail
    val albumNameFlow: MutableStateFlow<String> = _albumName
    val messageFlow: MutableSharedFlow<String> = _message
    val uploadStatusFlow: MutableStateFlow<Permissions> = _uploadStatus
    val successCountFlow: MutableStateFlow<Int> = _successCount
    val uploadingCountFlow: MutableStateFlow<Int> = _uploadingCount
    val totalCountFlow: MutableStateFlow<Int> = _totalCount
    val failureCountFlow: MutableStateFlow<Int> = _failureCount

    val selectedSourceLiveData: MutableLiveData<PhotoSource?> = MutableLiveData(null)
    val selectedPhotosLiveData: MutableLiveData<ArrayList<gallery.PhotoItem>> = MutableLiveData(arrayListOf())
    val changedPhotoLiveData: MutableLiveData<GalleryItem> = MutableLiveData<GalleryItem>()
    val uploadingPhotosLiveData: MutableLiveData<ArrayList<gallery.PhotoItem>> = MutableLiveData(arrayListOf())

    val closeMessageLiveData: MutableLiveData<String> = MutableLiveData<String>("")
    val finishEventLiveData: MutableLiveData<Boolean> = MutableLiveData(false)
    val progressVisibleLiveData = MutableLiveData<Boolean>()
    fun loadAlbums(sourceType: SourceType) {
        viewModelScope.launch {
            when (sourceType) {
                SourceType.DEVICE -> {
                    // Albums are stored on the matching source on every emission. They are
                    // published to the list only when that source is the one currently selected.
                    photoRepository.photoAlbums().collect {
                        for (photoSource in photos) {
                            if (photoSource.sourceType == sourceType) {
                                photoSource.albums = it
                                // A source that is not selected still keeps its albums, so
                                // selecting it later can show them without another load.
                                if (selectedSourceLiveData.value?.sourceType == sourceType) {
                                    _albumList.emit(arrayListOf<PhotoAlbumUiModel>().apply {
                                        it.forEach { album ->
                                            add(PhotoAlbumUiModel(album))
                                        }
                                    })
                                }
                            }
                        }
                    }
                }

                SourceType.FACEBOOK -> {
                    throw NotImplementedError()
                }

                SourceType.INSTAGRAM -> {
                    throw NotImplementedError()
                }
            }

        }
    }

    private val albumCounts: HashMap<String, Int> = hashMapOf()

    fun getAlbumCount(albumId: String): Int {
        // An album with no recorded count reports 0.
        return albumCounts[albumId] ?: 0
    }

    fun putAlbumCount(albumId: String, count: Int) {
        albumCounts[albumId] = count
    }



    fun onSourceClick(photoSourceType: SourceType) {
        viewModelScope.launch {
            // An unknown source type leaves the current selection unchanged.
            val photoSource = photos.firstOrNull { it.sourceType == photoSourceType } ?: return@launch
            selectedSourceLiveData.value = photoSource
        }
    }

    fun initPhoto(context: Context,photoAlbum: PhotoAlbumUiModel) {
        // Albums in selection mode are not loaded.
        if (photoAlbum.isSelectionMode) return

        viewModelScope.launch {
            val photoList = PhotoAlbumLoader.loadPhotos(context, photoAlbum)
            currentPhotoLiveData.value = photoList
        }
    }

    fun loadMorePhoto(context: Context, photoAlbum: PhotoAlbumUiModel) {
        if (photoAlbum.isSelectionMode) return
        viewModelScope.launch {
            val morePhotoList = PhotoAlbumLoader.loadPhotos(context, photoAlbum)
            currentPhotoLiveData.value = morePhotoList
        }
    }

    fun processUploadString(context: Context) {
        // The counts are read before launching, so the message reflects the state at call time.
        // With 3 finished, 2 uploading and 6 total, it reports 5 of 6. If total is 0, finished ==
        // total, so the complete message is shown.
        val finished = _successCount.value + _failureCount.value
        val uploading = _uploadingCount.value
        val total = _totalCount.value

        var logString = ""
        viewModelScope.launch {
            logString = if (finished == total) {
                context.getString(ui.R.string.photo_picker_upload_complete_short)
            } else {
                context.getString(
                    ui.R.string.photo_picker_upload_uploading_message,
                    uploading + finished,
                    total
                )
            }
            _message.emit(logString)
        }

    }

    fun selectPhotoAlbum(photoAlbumUiModel: PhotoAlbumUiModel) {
        viewModelScope.launch {
            _selectedAlbum.emit(photoAlbumUiModel)

            currentPhotoLiveData.value = photoAlbumUiModel.album
        }
    }

    fun checkUploadStatus() {
        // The counts come from the list as it is now, before the coroutine runs. For 5 items with
        // 2 success, 1 failure and 2 uploading, the status is Uploading.
        val currentPhotoList = uploadingPhotosLiveData.value ?: return
        var success = 0
        var uploading = 0
        var failure = 0
        val totalCount = currentPhotoList.size
        currentPhotoList.forEach { item ->
            when (item.state) {
                gallery.PhotoState.Uploading -> uploading++
                gallery.PhotoState.UploadSuccess -> success++
                gallery.PhotoState.UploadFailure -> failure++
                else -> {}
            }
        }
        viewModelScope.launch {
            _uploadingCount.value = uploading
            _successCount.value = success
            _failureCount.value = failure
            _totalCount.value = totalCount

            // An empty list counts as finished, because 0 + 0 == 0.
            if (success + failure == totalCount) {
                uploadStatusFlow.emit(Permissions.Uploaded)
            } else if (uploading > 0) {
                uploadStatusFlow.emit(Permissions.Uploading)
            } else {
                uploadStatusFlow.emit(Permissions.Nothing)
            }
        }
    }

    fun updatePhotoState(photoUiModel: PhotoItem, state: gallery.PhotoState) {
        viewModelScope.launch {
            photoUiModel.state = state
            changedPhotoLiveData.value = photoUiModel
            // States with no branch here only update the photo and changedPhotoLiveData.
            when (state.ordinal) {
                gallery.PhotoState.Deselect.ordinal -> {
                    selectedPhotosLiveData.value?.remove(photoUiModel)
                    // Changing the list in place does not notify observers, so the same list is
                    // assigned back to trigger them.
                    selectedPhotosLiveData.value = selectedPhotosLiveData.value
                }
                gallery.PhotoState.Select.ordinal -> {
                    selectedPhotosLiveData.value?.add(photoUiModel)
                    selectedPhotosLiveData.value = selectedPhotosLiveData.value
                    _loading.emit(true)
                }
                gallery.PhotoState.Upload.ordinal -> {
                    selectedPhotosLiveData.value?.remove(photoUiModel)
                    selectedPhotosLiveData.value = selectedPhotosLiveData.value
                    uploadingPhotosLiveData.value?.add(photoUiModel)
                    uploadingPhotosLiveData.value = uploadingPhotosLiveData.value
                    checkUploadStatus()
                }

                gallery.PhotoState.Uploading.ordinal, gallery.PhotoState.UploadSuccess.ordinal, gallery.PhotoState.UploadFailure.ordinal -> {
                    checkUploadStatus()
                }

            }
        }
    }

    fun updateSourcePermission(
        sourceType: SourceType,
        authorizationStatus: AuthorizationStatus
    ) {
        viewModelScope.launch {
            val photoSource = photos.firstOrNull { it.sourceType == sourceType } ?: return@launch

            photoSource.setAuthorizationStatus(authorizationStatus)
            // The same object is assigned again so observers refresh and see the new authorization
            // status.
            selectedSourceLiveData.value = photoSource
        }
    }

    fun uploadPhotos(photos: ArrayList<gallery.PhotoItem>) {
        for (photo in photos) {
            updatePhotoState(photo, gallery.PhotoState.Upload)
        }

        // At most four uploads run at the same time
        val semaphore = Semaphore(4)
        viewModelScope.launch {
            // Only photos still in state Upload are sent, so photos from an earlier batch that are
            // already Uploading or finished are not sent again. This relies on the
            // updatePhotoState calls above having already added each photo to
            // uploadingPhotosLiveData.
            val uploadPhotos = uploadingPhotosLiveData.value?.filter { item ->
                item.state == gallery.PhotoState.Upload
            } ?: return@launch

            uploadPhotos.map { photo ->
                async {
                    semaphore.withPermit {
                        updatePhotoState(photo, gallery.PhotoState.Uploading)

                        // Each photo needs a non-null photo whose asset is a file path String, or
                        // this line throws.
                        val file = File(photo.photo!!.asset as String)

                        val response = photoRepository.uploadPhoto(token, file)

                        // A non-null value with code 1 is the only success. Any other code fails
                        // with errMsg, or "default error" when errMsg is null or empty. A null
                        // value fails with the response message, and the previous errorMessage
                        // stays when that message is null.
                        if (response.value != null) {
                            if (response.value?.code == 1) {
                                photo.errorMessage = ""
                                updatePhotoState(photo, gallery.PhotoState.UploadSuccess)
                            } else {
                                photo.errorMessage = response.value?.errMsg?.let {
                                    if (it.isNotEmpty()) it else "default error"
                                } ?: "default error"
                                updatePhotoState(photo, gallery.PhotoState.UploadFailure)
                            }
                        } else {
                            response.message?.let { photo.errorMessage = it }
                            updatePhotoState(photo, gallery.PhotoState.UploadFailure)
                        }
                    }
                }
            }
        }

    }

    fun showLoading() {
        progressVisibleLiveData.value = true
    }

    fun onCloseClick(context: Context) {
        val uploadingPhotoList = uploadingPhotosLiveData.value
        if (uploadingPhotoList.isNullOrEmpty()) {
            closeMessageLiveData.value = context.getString(ui.R.string.photo_picker_close_tips_message)
        } else {
            val currentCount = selectedPhotosLiveData.value?.size ?: 0
            // The result is non-null while any photo is still Upload or Uploading. Only when none
            // are left and nothing is selected does the screen finish.
            val isUploadFinished = uploadingPhotoList.findLast { item ->
                item.state == gallery.PhotoState.Uploading || item.state == gallery.PhotoState.Upload
            }

            if (isUploadFinished == null) {
                if (currentCount == 0) {
                    finishEventLiveData.value = true
                } else {
                    closeMessageLiveData.value = context.getString(ui.R.string.photo_picker_close_tips_message)
                }
            } else {
                closeMessageLiveData.value = context.getString(ui.R.string.photo_picker_close_tips_message_with_uploading)
            }
        }

        // setValue delivers to active observers at once, so they get the message set above before
        // this clears it. The clear keeps an observer that attaches later from receiving a stale
        // tip.
        closeMessageLiveData.value = ""
    }

    fun togglePhotoSelection(item: gallery.PhotoItem) {
        when (item.state) {
            // Only Select and Deselect toggle. Photos in any upload state ignore taps.
            gallery.PhotoState.Deselect -> updatePhotoState(item, gallery.PhotoState.Select)
            gallery.PhotoState.Select -> updatePhotoState(item, gallery.PhotoState.Deselect)
            else -> {}
        }
    }
}
