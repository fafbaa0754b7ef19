/*
 * Forwards only the message of each received UI state to the wrapped collector.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.FlowCollector
import verifyphone.VerifyPhoneUiState

class MessageFlowCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<VerifyPhoneUiState> {
    override suspend fun emit(value: VerifyPhoneUiState) {
        collector.emit(value.message)
    }
}
