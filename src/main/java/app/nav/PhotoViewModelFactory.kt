/*
 * Lets ViewModelProvider build a PhotoPickerViewModel around the given PhotoRepository; create
 * throws IllegalArgumentException for any class not assignable from PhotoPickerViewModel.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.IllegalArgumentException

class PhotoViewModelFactory(
    private val photoRepository: PhotoRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(PhotoPickerViewModel::class.java)) {
            return PhotoPickerViewModel(photoRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
