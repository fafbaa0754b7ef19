/*
 * Turns a flow of UI states into a flow of their verify types, emitting one type per state and
 * collecting upstream only when this flow is itself collected.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import verifyphone.VerifyPhoneUiState
import verifyphone.VerifyType

class CodeTypeFlow(
    private val upstream: Flow<VerifyPhoneUiState>
) : Flow<VerifyType> {
    override suspend fun collect(collector: FlowCollector<VerifyType>) {
        upstream.collect(CodeTypeFlowCollector(collector))
    }
}
