/*
 * Turns a flow of UI states into a flow of their countdown values, collecting upstream only when
 * this flow is itself collected.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import verifyphone.VerifyPhoneUiState

class CountdownFlow(
    private val upstream: Flow<VerifyPhoneUiState>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(CountdownFlowCollector(collector))
    }

}
