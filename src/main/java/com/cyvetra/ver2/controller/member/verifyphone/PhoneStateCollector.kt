/*
 * Forwards each changed message in the fragment's UI state to one MessageShower, built once per
 * collect() call.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class PhoneStateCollector (
    private val fragment: MemberVerifyPhoneFragment
){

    /** 當狀態中的 Message 改變時，交給 MessageShower 處理 */
    suspend fun collect() {
        // Consecutive equal messages are dropped, and a newer message cancels an emit still in
        // progress.
        fragment.viewModel.uiStateFlow
            .map { it.message }
            .distinctUntilChanged()
            .collectLatest(MessageShower(fragment)::emit)
    }
}
