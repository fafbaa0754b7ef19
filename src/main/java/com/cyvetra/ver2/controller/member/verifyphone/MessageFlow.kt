/*
 * Turns a flow of UI states into a flow of their messages, collecting upstream only when this flow
 * is itself collected.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import verifyphone.VerifyPhoneUiState

class MessageFlow(
    private val upstream: Flow<VerifyPhoneUiState>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(MessageFlowCollector(collector))
    }

}
