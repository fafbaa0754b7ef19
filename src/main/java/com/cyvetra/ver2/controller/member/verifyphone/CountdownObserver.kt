/*
 * Sends countdown changes from the view model's UI states to the resend button, skipping repeated
 * values and cancelling stale updates.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

class CountdownObserver(
    private val fragment: MemberVerifyPhoneFragment
) {
    suspend fun observe() {
        CountdownFlow(fragment.viewModel.uiStateFlow)
            .distinctUntilChanged()
            .collectLatest(CountdownUpdater(fragment)::emit)
    }
}
