/*
 * Drives the activity's loading indicator from the state's loading flag. It reacts only when that
 * flag flips and cancels any toggle that is still running.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal class ProgressCollector(private val fragment: MemberVerifyPhoneFragment) {
    suspend fun run() {
        val toggler = ProgressToggler(fragment)
        ProgressFlow(fragment.viewModel.uiStateFlow).distinctUntilChanged().collectLatest { value -> toggler.emit(value) }
    }
}
