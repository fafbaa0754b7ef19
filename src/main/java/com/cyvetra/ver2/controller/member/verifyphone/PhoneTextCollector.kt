/*
 * Mirrors the title of the fragment's UI state into its title text view while the calling
 * coroutine stays active.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class PhoneTextCollector (
    private val fragment: MemberVerifyPhoneFragment
){

    /** 當狀態改變，內容標題文字改變 */
    suspend fun collect() {
        // Only a changed title reaches the view.
        fragment.viewModel.uiStateFlow
            .map { it.title }
            .distinctUntilChanged()
            .collectLatest {
                // Writes to a view, so collect() has to be called on the main thread.
                fragment.binding.contentTitleText.text = it
            }
    }
}
