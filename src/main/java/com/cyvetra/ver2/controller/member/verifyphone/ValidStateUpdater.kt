/*
 * Pushes each emitted validity flag to the fragment, together with the code length read from the
 * current state.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.FlowCollector

internal class ValidStateUpdater(private val fragment: MemberVerifyPhoneFragment) : FlowCollector<Boolean> {
    override suspend fun emit(isValid: Boolean) {
        fragment.updateValidState(isValid, fragment.viewModel.uiStateFlow.value.code.length)
    }
}
