/*
 * Forwards only the countdown of each received UI state to the wrapped collector.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.FlowCollector
import verifyphone.VerifyPhoneUiState

class CountdownFlowCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<VerifyPhoneUiState> {
    override suspend fun emit(value: VerifyPhoneUiState) {
        collector.emit(value.countdown)
    }
}
