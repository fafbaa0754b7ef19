package viewmodel

import androidx.lifecycle.ViewModel
import app.repository.MemberRepository
import app.res2.DrawableRes
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Shared by the linked-account auth container and its sign-up and sign-in pages: the loading
 * overlay, the toolbar icon, and the signal that a TinTint login is now linked.
 */
class LegacyProjectLoader(val repository: MemberRepository) : ViewModel() {

    val loading = MutableStateFlow(false)

    val toolbarIcon = MutableStateFlow(DrawableRes.icon_navigationbar_close_dark)

    /**
     * No replay, so a container opened later does not see an earlier success.
     */
    val success = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)

    fun onSignUpCompleted() {
        success.tryEmit(true)
    }
}
