/*
 * Maps each UI state to its isLoading flag by collecting the state flow through a
 * ProgressMapCollector. Collection suspends until cancelled.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import verifyphone.VerifyPhoneUiState

internal class ProgressFlow(private val upstream: StateFlow<VerifyPhoneUiState>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ProgressMapCollector(collector))
    }
}
