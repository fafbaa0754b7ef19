/*
 * Sits between the UI state upstream and a String collector, and passes on only each state's label
 * text unchanged.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.FlowCollector
import verifyphone.VerifyPhoneUiState

class LabelMappingCollector (
    private val collector: FlowCollector<String>
) : FlowCollector<VerifyPhoneUiState> {
    override suspend fun emit(value: VerifyPhoneUiState) {
        collector.emit(value.labelText)
    }
}
