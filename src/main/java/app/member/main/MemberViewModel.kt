/*
 * Holds the member screen state: a state flow of MemberUiState for the header, menu items and
 * error message, plus live data for loading and login completion. updateUserInfo asks the
 * repository service for the sign-in status, stores any returned account data in AccountSession
 * and marks completion. updateProfile then reads AccountSession to fill the header.
 */
package app.member.main

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.member.model.AccountSession
import app.menu.MemberUiState
import app.menu.MenuItem
import app.repository.MemberRepository
import app.res2.ColorRes
import app.res2.DrawableRes
import app.res2.StringResources
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Member Main view model
 */
class MemberViewModel(val repository: MemberRepository) : ViewModel() {
    /** private member ui states */
    private val stateFlow = MutableStateFlow(MemberUiState())

    /** member login ui states */
    val state: StateFlow<MemberUiState> = stateFlow.asStateFlow()

    /** login completed */
    val completed = MutableLiveData(false)

    /** check loading */
    var loading = MutableLiveData(false)
        private set


    /** clear error message */
    fun clearMessage() {
        stateFlow.update { it.copy(errorMessage = "") }
    }

    /** Set account items state value to notify UI update */
    fun setItemsState(items: ArrayList<MenuItem>) {
        stateFlow.update { it.copy(items = items) }
    }

    /** update profile once login completed */
    fun updateProfile(context: Context) {
        // A known username shows the avatar drawable as a bitmap, with the nickname on a white
        // header. Otherwise the photo is cleared and the sign-in title is shown on the
        // colorOrgExtraLight background.
        if (AccountSession.hasUsername) {
            stateFlow.update {
                // This lookup runs inside the update lambda, which may run again if another update
                // races with it.
                val imgDrawable = ContextCompat.getDrawable(context, DrawableRes.material_avator)
                val profileBitmap = imgDrawable?.toBitmap()

                it.copy(
                    profilePhoto = profileBitmap,
                    topTitle = AccountSession.nickname,
                    topBackgroundResourceId = ColorRes.white
                )
            }
        } else {
            stateFlow.update {
                val topTitle = context.getString(StringResources.member_action_sign_in_up_title)

                it.copy(profilePhoto = null, topTitle = topTitle, topBackgroundResourceId = ColorRes.colorOrgExtraLight)
            }
        }

    }


    fun updateUserInfo() {
        viewModelScope.launch {
            // check login status
            val result = repository.service.checkSign()

            // Loading is cleared before the result is inspected, so it ends on every outcome,
            // including one where neither a message nor a value came back.
            loading.value = false

            // A non-empty message takes precedence over any value. A value with code 0 counts as a
            // failure and shows its errMsg, while any other code counts as success and sets
            // completed.
            if (result.message.isNullOrEmpty() == false) {
                stateFlow.update { it.copy(errorMessage = result.message) }
            } else if (result.value != null) {
                if (result.value.code == 0) {
                    stateFlow.update { it.copy(errorMessage = result.value.errMsg) }
                } else {
                    if (result.value.data != null) {
                        AccountSession.update(result.value.data!!)
                    }

                    completed.value = true
                }
            }
        }
    }
}
