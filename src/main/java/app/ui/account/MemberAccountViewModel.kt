/*
 * Holds account-screen state as a StateFlow of AccountUiState plus two LiveData flags, and changes
 * them from MemberRepository calls launched in viewModelScope. Sign-out calls the service, clears
 * web cookies and the AccountSession, then sets isAfterSignOut. Refreshing user info calls
 * checkSign and either records an error message in the state or copies the returned data into
 * AccountSession and raises updateSuccess.
 */
package app.ui.account

import android.webkit.CookieManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.ui.AccountItem
import app.account.ui.AccountUiState
import app.member.model.AccountSession
import app.repository.MemberRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel that handles the business logic of the member account screen.
 */
class MemberAccountViewModel(
    private val repository: MemberRepository,
) : ViewModel() {

    /**
     * Only this class writes the mutable flow, and observers get the read-only uiState. Each
     * update copies the current state, so the fields it does not name are kept.
     */
    private val stateFlow = MutableStateFlow(AccountUiState())
    val uiState: StateFlow<AccountUiState> = stateFlow.asStateFlow()

    /**
     * updateSuccess is set to true after a successful refresh and is not reset here. LiveData
     * replays its latest value, so a new observer sees true again.
     */
    var updateSuccess = MutableLiveData(false)
    var updateDone = MutableLiveData(false)

    private var accountDeleted: Boolean = false

    fun updateItems(items: ArrayList<AccountItem>) {
        stateFlow.update {
            it.copy(
                accountItems = items,
            )
        }
    }

    fun isAccountDeleted() = accountDeleted
    fun signOut() {
        // Runs in viewModelScope, so the work is cancelled if the ViewModel is cleared mid-call.
        // Cookies and the session are cleared only after the service call returns, and the state
        // flag is raised last so an observer reacting to it sees the cleared session.
        viewModelScope.launch {
            repository.service.signOut()
            // clear cookie
            CookieManager.getInstance().removeAllCookies { }
            CookieManager.getInstance().removeSessionCookies { }
            AccountSession.clear()
            stateFlow.update {
                it.copy(
                    isAfterSignOut = true,
                )
            }
        }
    }

    fun updateUserInfo() {
        viewModelScope.launch {
            val result = repository.service.checkSign()
            // viewModelScope runs on the main dispatcher, which setValue requires.
            updateDone.value = false
            // Branches are checked in order. A non-empty message wins, a null value ends with no
            // change, code 0 puts errMsg into the state, and any other code counts as success.
            when {
                result.message.isNullOrEmpty().not() -> {
                    stateFlow.update {
                        it.copy(
                            errorMessage = result.message,
                        )
                    }
                }
                result.value == null -> { }
                result.value.code == 0 -> {
                    stateFlow.update {
                        it.copy(
                            errorMessage = result.value.errMsg,
                        )
                    }
                }

                else -> {
                    // The session is updated only when data came back, but updateSuccess is raised
                    // in both cases.
                    if (result.value.data != null) {
                        AccountSession.update(result.value.data!!)
                    }
                    updateSuccess.value = true
                }
            }
        }
    }
}
