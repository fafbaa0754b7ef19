/*
 * Mirrors the subtitle of the fragment's UI state into its description text view for as long as
 * the calling coroutine runs.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class CodeStateCollector (
    private val fragment: MemberVerifyPhoneFragment
){

    /** 當狀態改變，內容簡短描述文字改變 */
    suspend fun collect() {
        // Only a changed description reaches the view.
        fragment.viewModel.uiStateFlow
            .map { it.subtitle }
            .distinctUntilChanged()
            .collectLatest{
                // Writes to a view, so collect() must be called on the main thread.
                fragment.binding.contentDescText.text = it
            }
    }
}
