/*
 * Forwards only the verify type of each received UI state to the wrapped collector, suspending
 * until the downstream emit returns.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.FlowCollector
import verifyphone.VerifyPhoneUiState
import verifyphone.VerifyType

class CodeTypeFlowCollector(
    private val collector: FlowCollector<VerifyType>
) : FlowCollector<VerifyPhoneUiState> {
    override suspend fun emit(value: VerifyPhoneUiState) {
        collector.emit(value.verifyType)
    }
}
