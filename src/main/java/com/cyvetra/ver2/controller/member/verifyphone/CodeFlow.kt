/*
 * Maps each UI state to its code string by collecting the state flow through a CodeMapCollector.
 * Like any StateFlow collection, it suspends until cancelled.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import verifyphone.VerifyPhoneUiState

internal class CodeFlow(private val upstream: StateFlow<VerifyPhoneUiState>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(CodeMapCollector(collector))
    }
}
