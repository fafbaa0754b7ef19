/*
 * Keeps the send-limit tips label in step with the label text in the view model's UI state.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal class CollectLabelText(
    private val fragment: MemberVerifyPhoneFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {

        val textSetter = SetLabelTextCollector(
            fragment = fragment
        )

        // Consecutive equal label strings are dropped, so the label is set again only when its
        // text changes.
        LabelFlow(fragment.viewModel.uiStateFlow).distinctUntilChanged().collectLatest { textSetter(it) }
    }
}
