/*
 * Turns the error message in the view model's UI state into confirm dialogs for the phone
 * verification fragment.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal class CollectDialogText (
    private val fragment: MemberVerifyPhoneFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val showDialogCollector = ShowDialogCollector(
            fragment = fragment
        )
        // distinctUntilChanged lets the same message show only once in a row, and collectLatest
        // hands the newest message to the dialog handler.
        TextFlow(fragment.viewModel.uiStateFlow).distinctUntilChanged().collectLatest { showDialogCollector(it) }
    }
}
