/*
 * Applies verify type changes from the view model's UI states to the fragment's views.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

class CodeTypeObserver(
    private val fragment: MemberVerifyPhoneFragment
) {
    suspend fun observe() {
        // Repeated types are skipped, and a newer type cancels any update still running for the
        // previous one.
        CodeTypeFlow(fragment.viewModel.uiStateFlow)
            .distinctUntilChanged()
            .collectLatest(CodeTypeUpdater(fragment)::emit)
    }
}
