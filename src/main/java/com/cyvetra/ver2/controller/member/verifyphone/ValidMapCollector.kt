/*
 * Forwards only the isValid flag of each received UI state to the wrapped Boolean collector.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.FlowCollector
import verifyphone.VerifyPhoneUiState

internal class ValidMapCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<VerifyPhoneUiState> {
    override suspend fun emit(value: VerifyPhoneUiState) {
        collector.emit(value.isValid)
    }
}
