/*
 * Drives the change-email screen. updateEmail sends the new address to the repository only when it
 * matches the confirmation, and shows a full-screen loading state around the call. handleResponse
 * then turns the result into state. On success it updates the account session, copies the
 * session's email and verification flag into uiState, and sends a Reload event. Any failure only
 * sets errorMessage, which clearErrorMessage resets to empty.
 */
package app.member.email

import base.BaseViewModel
import androidx.lifecycle.viewModelScope
import app.member.model.AccountSession
import app.member.model.UserInfo
import app.network.ApiResponse
import app.network.Result
import app.repository.MemberRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MemberEmailViewModel(
    val repository: MemberRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(MemberEmailUiState())
    /**
     * This is a read-only view. Every change goes through update, which applies copy to the latest
     * value.
     */
    val uiState = _uiState.asStateFlow()

    private val _event = Channel<UiEvent>(Channel.BUFFERED)
    /**
     * The channel is buffered, so a Reload sent while nothing is collecting is held rather than
     * lost. receiveAsFlow hands each event to one collector only.
     */
    val event = _event.receiveAsFlow()

    sealed class UiEvent {
        object Reload : UiEvent()
    }

    /**
     * A null value means no body came back, so the result's own message is shown. When that
     * message is null or empty, the literal "Error!" is shown instead.
     */
    private suspend fun handleResponse(response: Result<ApiResponse<UserInfo>>) {
        val body = response.value
        if (body != null) {
            val userInfo = body.data
            // A code of 1 together with user data marks a successful update
            if (body.code == 1 && userInfo != null) {
                AccountSession.update(userInfo)
                // The session is updated first, so this copy reads the new email and verification
                // flag.
                applySessionToState()
                _event.send(UiEvent.Reload)
            } else {
                _uiState.update {
                    it.copy(
                        errorMessage = body.errMsg,
                    )
                }
            }
        } else {
            _uiState.update {
                it.copy(
                    errorMessage = response.message.takeUnless { message -> message.isNullOrEmpty() } ?: "Error!",
                )
            }
        }
    }

    /**
     * Reads the current session values into state without any network call.
     */
    fun applySessionToState() {
        _uiState.update {
            it.copy(
                userEmail = AccountSession.email,
                isVerifyEmail = AccountSession.emailVerified,
            )
        }
    }

    fun clearErrorMessage() {
        _uiState.update {
            it.copy(
                errorMessage = "",
            )
        }
    }

    fun setKeyboardDisplay(displayed: Boolean) {
        _uiState.update {
            it.copy(
                isKeyboardDisplay = displayed,
            )
        }
    }

    fun updateEmail(newEmail: String, emailConfirm: String) {
        // A confirmation that differs, even only in case or whitespace, stops here with no state
        // change and no error message.
        if (newEmail != emailConfirm) return

        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isFullScreenLoading = true,
                )
            }
            val result = repository.account.updateEmail(email = newEmail)
            // Loading is cleared before handleResponse runs, whatever the outcome.
            _uiState.update {
                it.copy(
                    isFullScreenLoading = false,
                )
            }
            handleResponse(result)
        }
    }
}
