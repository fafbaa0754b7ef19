/*
 * Forwards only the code field of each received UI state to the wrapped collector, unchanged.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.FlowCollector
import verifyphone.VerifyPhoneUiState

internal class CodeMapCollector(private val collector: FlowCollector<String>) : FlowCollector<VerifyPhoneUiState> {
    override suspend fun emit(value: VerifyPhoneUiState) {
        collector.emit(value.code)
    }
}
