/*
 * Feeds the values ValidFlow derives from the view model's UI states to ValidStateUpdater,
 * skipping repeats and cancelling an update that a newer value overtakes.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

class VerifyStateCollector(
    private val fragment: MemberVerifyPhoneFragment
) {
    suspend fun collect() {
        ValidFlow(fragment.viewModel.uiStateFlow)
            .distinctUntilChanged()
            .collectLatest(ValidStateUpdater(fragment)::emit)
    }
}
