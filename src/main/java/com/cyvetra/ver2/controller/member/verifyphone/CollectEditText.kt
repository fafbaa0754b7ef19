/*
 * Keeps the phone number field in step with the phone value in the view model's UI state.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal class CollectEditText(
    private val fragment: MemberVerifyPhoneFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {

        val textSetter = SetEditTextCollector(
            fragment = fragment
        )

        // Only a changed phone string reaches the field, so other state updates leave the typed
        // text alone.
        EditTextFlow(fragment.viewModel.uiStateFlow).distinctUntilChanged().collectLatest { textSetter(it) }
    }
}
