/*
 * Drives a password change and reports its outcome through a state flow and a one-shot event
 * stream. changePassword launches a coroutine that sets the loading flag, awaits the repository
 * call, clears the flag, then hands the result to processPasswordResult. A failure writes an error
 * message into state, which stays until clearErrorMessage resets it. A success updates
 * AccountSession and sends a toast event followed by Finished through a buffered channel.
 */
package memberpassword

import hd.tintint.l.android.R
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.member.model.AccountSession
import app.member.model.UserInfo
import app.network.ApiResponse
import app.network.Result
import app.repository.MemberRepository

class MemberPasswordViewModel(
    private val repository: MemberRepository,
) : BaseViewModel() {

    sealed class UiEvent {
        data class ShowSuccessToast(val text: String) : UiEvent()

        object Finished : UiEvent()
    }

    private val mutableState = MutableStateFlow(MemberPasswordUiState())
    val state = mutableState.asStateFlow()

    /**
     * Events queue up to the default buffer size until collected, and receiveAsFlow hands each
     * event to only one collector.
     */
    private val eventChannel = Channel<UiEvent>(Channel.BUFFERED)

    private val eventFlow = eventChannel.receiveAsFlow()
    val events: Flow<UiEvent> get() = eventFlow

    fun changePassword(nowPassword: String, newPassword: String) {
        viewModelScope.launch {
            mutableState.update { it.copy(isFullScreenLoading = true) }
            val result = repository.account.updatePassword(nowPassword, newPassword)
            // Loading is cleared before the result is inspected, so an error message appears after
            // the spinner is already hidden.
            mutableState.update { it.copy(isFullScreenLoading = false) }

            processPasswordResult(result = result)
        }
    }

    fun clearErrorMessage() {
        mutableState.update {
            it.copy(errorMessage = "")
        }
    }

    fun setKeyboardDisplay(isShow: Boolean) {
        mutableState.update { it.copy(isKeyboardDisplay = isShow) }
    }

    private suspend fun processPasswordResult(result: Result<ApiResponse<UserInfo>>) {
        when (val response = result.value) {
            // With no response, the result's message is shown, or the fixed text "Error!" when
            // that message is null or empty.
            null -> {
                if (!result.message.isNullOrEmpty()) {
                    mutableState.update { it.copy(errorMessage = result.message) }
                } else {
                    mutableState.update { it.copy(errorMessage = "Error!") }
                }
            }

            else -> {
                // Any code other than 1, or a missing data payload, counts as failure; for
                // example, code 0 shows errMsg and sends no events.
                if (response.code != 1 || response.data == null) {
                    mutableState.update {
                        it.copy(errorMessage = response.errMsg)
                    }
                    return
                }

                // The !! restates the null check above, which returned early when data was null.
                AccountSession.update(userInfoResult = response.data!!)

                val newPasswordChanged = context.getString(R.string.password_changed_success)
                // The toast is sent before Finished, so a collector receives the success text
                // first.
                eventChannel.send(UiEvent.ShowSuccessToast(newPasswordChanged))
                eventChannel.send(UiEvent.Finished)
            }
        }
    }
}
