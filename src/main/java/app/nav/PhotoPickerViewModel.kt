/*
 * Backs a photo picker screen. It keeps the photo sources the repository lists, turns the
 * repository's device album stream into album UI models, tracks which photos are selected, and
 * uploads the chosen ones. Each photo's progress goes through updatePhotoState, which sets the
 * photo's state, reports it through changedItem, and moves it between selectedPhotos and
 * uploadingPhotos. For upload states it then calls checkUploadStatus, which recounts the photos
 * and publishes the counters and an overall UploadState. uploadPhotos marks a batch as Upload,
 * then sends each photo under a shared semaphore, moving it through Uploading to UploadSuccess or
 * UploadFailure.
 */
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
import hd.tintint.l.android.R
import gallery.GalleryItem
import gallery.PhotoAlbumUiModel
import gallery.ItemPhotoUiModel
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

/**
 * The source list is read once, at construction, with listSources(false). Later calls change the
 * PhotoSource objects in that list in place: their albums and their authorizationStatus.
 */
internal class PhotoPickerViewModel(private val photoRepository: PhotoRepository) : androidx.lifecycle.ViewModel() {
    /**
     * This token is read when each photo's upload starts, so it must be set before uploadPhotos is
     * called.
     */
    var token: String = ""
    private var photos: ArrayList<app.photos.PhotoSource> = arrayListOf()

    init {
        photos = photoRepository.listSources(false)
    }

    /**
     * initPhoto, loadMorePhoto and selectPhotoAlbum each replace this with a whole new list.
     */
    val albumItems: MutableLiveData<ArrayList<GalleryItem>> = MutableLiveData()

    private val _albumList: MutableStateFlow<ArrayList<gallery.PhotoAlbumUiModel>> =
        MutableStateFlow(arrayListOf())

    private val _selectedAlbum: MutableStateFlow<gallery.PhotoAlbumUiModel?> =
        MutableStateFlow(null)

    private val _photoItems: MutableStateFlow<ArrayList<gallery.ItemPhotoUiModel>> =
        MutableStateFlow(arrayListOf())

    private val _selectedPhotoItem: MutableStateFlow<gallery.ItemPhotoUiModel?> =
        MutableStateFlow(null)

    /**
     * These shared flows use the default settings, with no replay and no buffer. A value emitted
     * while nothing collects is dropped, not kept for a later collector.
     */
    private val _loading: MutableSharedFlow<Boolean> =
        MutableSharedFlow()

    private val _toolbarIcon: MutableSharedFlow<Drawable> =
        MutableSharedFlow()

    private val _albumName = MutableStateFlow("")

    private val _message: MutableSharedFlow<String> =
        MutableSharedFlow()

    /**
     * The overall upload state. It stays Nothing until checkUploadStatus first runs.
     */
    private val _uploadStatus: MutableStateFlow<UploadState> = MutableStateFlow(UploadState.Nothing)

    /**
     * Only checkUploadStatus writes these four counters, from the states of the photos in
     * uploadingPhotos.
     */
    private val _successCount = MutableStateFlow(0)
    private val _uploadingCount = MutableStateFlow(0)
    private val _totalCount = MutableStateFlow(0)
    private val _failureCount = MutableStateFlow(0)

    /**
     * The public properties are the same mutable objects as the private fields above, not
     * read-only views, so code outside this class can also emit to them.
     */
    val albumList: MutableStateFlow<ArrayList<gallery.PhotoAlbumUiModel>> = _albumList
    val selectedAlbum: MutableStateFlow<gallery.PhotoAlbumUiModel?> = _selectedAlbum
    val photoList: MutableStateFlow<ArrayList<gallery.ItemPhotoUiModel>> = _photoItems
    val previewPhoto: MutableStateFlow<gallery.ItemPhotoUiModel?> = _selectedPhotoItem
    val loading: MutableSharedFlow<Boolean> = _loading
    val toolbarIcon: MutableSharedFlow<Drawable> = _toolbarIcon
    val albumName: MutableStateFlow<String> = _albumName
    val bannerText: MutableSharedFlow<String> = _message
    val uploadStatus: MutableStateFlow<UploadState> = _uploadStatus
    val successCount: MutableStateFlow<Int> = _successCount
    val uploadingCount: MutableStateFlow<Int> = _uploadingCount
    val totalCount: MutableStateFlow<Int> = _totalCount
    val failureCount: MutableStateFlow<Int> = _failureCount

    val selectedSource: MutableLiveData<PhotoSource?> = MutableLiveData(null)
    val selectedPhotos: MutableLiveData<ArrayList<gallery.ItemPhotoUiModel>> = MutableLiveData(arrayListOf())
    val changedItem: MutableLiveData<GalleryItem> = MutableLiveData<GalleryItem>()
    val uploadingPhotos: MutableLiveData<ArrayList<gallery.ItemPhotoUiModel>> = MutableLiveData(arrayListOf())

    val closeMessage: MutableLiveData<String> = MutableLiveData<String>("")
    val navigateBack: MutableLiveData<Boolean> = MutableLiveData(false)
    val openPreview = MutableLiveData<Boolean>()
    /**
     * Only the DEVICE branch collects. Every albums emission replaces the albums of each source
     * whose type matches. albumList is rebuilt only when the selected source has that type, so
     * albums that arrive for an unselected source are stored but not shown. Each call starts
     * another collector.
     */
    fun loadAlbums(sourceType: SourceType) {
        viewModelScope.launch {
            when (sourceType) {
                SourceType.DEVICE -> {
                    photoRepository.albums.collect {
                        for (photoSource in photos) {
                            if (photoSource.sourceType == sourceType) {
                                photoSource.albums = it
                                if (selectedSource.value?.sourceType == sourceType) {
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

    /**
     * Positions are kept per album id for as long as this view model lives.
     */
    private val scrollPositions: HashMap<String, Int> = hashMapOf()

    fun getScrollPosition(albumId: String): Int {
        // An album with no recorded position reports 0.
        return scrollPositions[albumId] ?: 0
    }

    fun putScrollPosition(albumId: String, position: Int) {
        scrollPositions[albumId] = position
    }



    /**
     * If no source has the requested type, selectedSource stays unchanged.
     */
    fun onSourceClick(photoSourceType: SourceType) {
        viewModelScope.launch {
            val photoSource = photos.firstOrNull { it.sourceType == photoSourceType } ?: return@launch
            selectedSource.value = photoSource
        }
    }

    /**
     * Albums in selection mode are ignored. Otherwise albumItems is set to what the loader
     * returns.
     */
    fun initPhoto(context: Context,photoAlbum: PhotoAlbumUiModel) {
        if (photoAlbum.selectionMode) return

        viewModelScope.launch {
            val photoList = PhotoAlbumLoader.loadPhotos(context, photoAlbum)
            albumItems.value = photoList
        }
    }

    /**
     * The loader's result replaces albumItems here rather than being appended to it.
     */
    fun loadMorePhoto(context: Context, photoAlbum: PhotoAlbumUiModel) {
        if (photoAlbum.selectionMode) return
        viewModelScope.launch {
            val morePhotoList = PhotoAlbumLoader.loadPhotos(context, photoAlbum)
            albumItems.value = morePhotoList
        }
    }

    /**
     * The counters are read before the coroutine starts, so the message reflects them as they were
     * at call time. For example, success 2, failure 1, uploading 2 and total 6 gives finished 3,
     * which is not 6, so the message is filled with 5 and 6. With every counter at 0, finished
     * equals total and the short "complete" text is used.
     */
    fun processUploadString(context: Context) {
        val finished = _successCount.value + _failureCount.value
        val uploading = _uploadingCount.value
        val total = _totalCount.value

        var logString = ""
        viewModelScope.launch {
            logString = if (finished == total) {
                context.getString(R.string.photo_picker_upload_complete_short)
            } else {
                context.getString(
                    R.string.photo_picker_upload_uploading_message,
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

            albumItems.value = photoAlbumUiModel.entries
        }
    }

    /**
     * Photos in any other state, such as Upload, count only toward the total. Example: 5 photos
     * with 2 UploadSuccess, 1 UploadFailure, 1 Uploading and 1 Upload give 3, which is not 5, and
     * uploading is above 0, so the state is Uploading. If all 5 are Upload the state is Nothing.
     * An empty list gives 0 == 0, so the state is Uploaded.
     */
    fun checkUploadStatus() {
        val currentPhotoList = uploadingPhotos.value ?: return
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
        // The counting above is synchronous; only the publishing of the results happens in the
        // coroutine.
        viewModelScope.launch {
            _uploadingCount.value = uploading
            _successCount.value = success
            _failureCount.value = failure
            _totalCount.value = totalCount

            if (success + failure == totalCount) {
                uploadStatus.emit(UploadState.Uploaded)
            } else if (uploading > 0) {
                uploadStatus.emit(UploadState.Uploading)
            } else {
                uploadStatus.emit(UploadState.Nothing)
            }
        }
    }

    /**
     * The branch is chosen by the ordinal of the new state. The lists are changed in place, and
     * then their LiveData is assigned the same list again so that observers are notified.
     */
    fun updatePhotoState(photoUiModel: ItemPhotoUiModel, state: gallery.PhotoState) {
        viewModelScope.launch {
            photoUiModel.state = state
            changedItem.value = photoUiModel
            // States with no branch here only update the photo and changedItem.
            when (state.ordinal) {
                gallery.PhotoState.Deselect.ordinal -> {
                    selectedPhotos.value?.remove(photoUiModel)
                    // Assigning the same list back is what makes LiveData tell its observers;
                    // changing the list alone does not.
                    selectedPhotos.value = selectedPhotos.value
                }
                gallery.PhotoState.Select.ordinal -> {
                    selectedPhotos.value?.add(photoUiModel)
                    selectedPhotos.value = selectedPhotos.value
                    // Only selecting a photo emits loading true.
                    _loading.emit(true)
                }
                gallery.PhotoState.Upload.ordinal -> {
                    selectedPhotos.value?.remove(photoUiModel)
                    selectedPhotos.value = selectedPhotos.value
                    // add does not check for an existing entry, so a photo moved to Upload twice
                    // is listed and counted twice.
                    uploadingPhotos.value?.add(photoUiModel)
                    uploadingPhotos.value = uploadingPhotos.value
                    checkUploadStatus()
                }

                gallery.PhotoState.Uploading.ordinal, gallery.PhotoState.UploadSuccess.ordinal, gallery.PhotoState.UploadFailure.ordinal -> {
                    checkUploadStatus()
                }

            }
        }
    }

    /**
     * selectedSource is assigned again even when this source is already selected, so observers see
     * the new authorization status.
     */
    fun updateSourcePermission(
        sourceType: SourceType,
        authorizationStatus: AuthorizationStatus
    ) {
        viewModelScope.launch {
            val photoSource = photos.firstOrNull { it.sourceType == sourceType } ?: return@launch

            photoSource.authorizationStatus = authorizationStatus
            selectedSource.value = photoSource
        }
    }

    /**
     * This semaphore is a field, so its four permits are shared by all uploadPhotos calls, not
     * just one batch.
     */
    private val uploadSemaphore = Semaphore(4)

    fun uploadPhotos(photos: ArrayList<gallery.ItemPhotoUiModel>) {
        for (photo in photos) {
            updatePhotoState(photo, gallery.PhotoState.Upload)
        }

        // At most four uploads run at the same time
        val semaphore = uploadSemaphore
        viewModelScope.launch {
            // Only photos of this batch still in state Upload are sent, so photos from an earlier
            // batch are not sent again. This relies on the
            // updatePhotoState calls above having already added each photo to
            // uploadingPhotos.
            val uploadPhotos = uploadingPhotos.value?.filter { item ->
                item.state == gallery.PhotoState.Upload && photos.contains(item)
            } ?: return@launch

            // Each photo gets its own async block, and the results are not awaited. A photo waits
            // for a permit before it is marked Uploading.
            uploadPhotos.map { photo ->
                async {
                    semaphore.withPermit {
                        updatePhotoState(photo, gallery.PhotoState.Uploading)

                        // This expects the photo's asset to be a non-null file path String;
                        // otherwise the !! or the cast throws.
                        val file = File(photo.photo!!.asset as String)

                        val response = photoRepository.uploadPhoto(token, file)

                        // A code of 1 counts as success. Any other code records errMsg, or
                        // "default error" when it is null or empty.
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
                            // With no response body, the message is used as the error text if
                            // there is one. Otherwise the photo's earlier errorMessage is left as
                            // it was.
                            response.message?.let { photo.errorMessage = it }
                            updatePhotoState(photo, gallery.PhotoState.UploadFailure)
                        }
                    }
                }
            }
        }

    }

    fun showPreview() {
        openPreview.value = true
    }

    /**
     * Without uploads, the plain close tip is shown. If any photo is still Upload or Uploading,
     * the tip that mentions uploading is shown. If every upload has finished, the screen navigates
     * back when nothing is selected, and the plain tip is shown otherwise.
     */
    fun onCloseClick(context: Context) {
        val uploadingPhotoList = uploadingPhotos.value
        if (uploadingPhotoList.isNullOrEmpty()) {
            closeMessage.value = context.getString(R.string.photo_picker_close_tips_message)
        } else {
            val currentCount = selectedPhotos.value?.size ?: 0
            // findLast is used only to find out whether any such photo exists.
            val pendingUpload = uploadingPhotoList.findLast { item ->
                item.state == gallery.PhotoState.Uploading || item.state == gallery.PhotoState.Upload
            }

            if (pendingUpload == null) {
                if (currentCount == 0) {
                    navigateBack.value = true
                } else {
                    closeMessage.value = context.getString(R.string.photo_picker_close_tips_message)
                }
            } else {
                closeMessage.value = context.getString(R.string.photo_picker_close_tips_message_with_uploading)
            }
        }

        // Each setValue reaches active observers right away, so they get the tip and then the
        // empty string. An observer that is inactive at that moment sees only the empty string.
        closeMessage.value = ""
    }

    /**
     * Photos in upload states are left unchanged.
     */
    fun togglePhotoSelection(item: gallery.ItemPhotoUiModel) {
        when (item.state) {
            gallery.PhotoState.Deselect -> updatePhotoState(item, gallery.PhotoState.Select)
            gallery.PhotoState.Select -> updatePhotoState(item, gallery.PhotoState.Deselect)
            else -> {}
        }
    }
}
