/*
 * A cold flow that collects the UI state upstream each time it is collected and re-emits only the
 * error message from each state.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import verifyphone.VerifyPhoneUiState

class TextFlow (
    private val upstream: Flow<VerifyPhoneUiState>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(TextMappingCollector(collector))
    }
}
