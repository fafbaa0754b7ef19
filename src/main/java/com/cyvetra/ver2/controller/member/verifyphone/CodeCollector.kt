/*
 * Renders the view model's verification code into the digit boxes, but only when the code actually
 * changes.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal class CodeCollector(private val fragment: MemberVerifyPhoneFragment) {
    suspend fun run() {
        val renderer = CodeDigitsRenderer(fragment)
        // collectLatest cancels a render that is still running when a newer code arrives.
        CodeFlow(fragment.viewModel.uiStateFlow).distinctUntilChanged().collectLatest { code -> renderer.emit(code) }
    }
}
