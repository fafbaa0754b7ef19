/*
 * Passes a loading flag to the fragment's main activity. A true flag calls setLoading(true), and
 * nothing runs while mainActivity is null.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.FlowCollector

internal class ProgressToggler(private val fragment: MemberVerifyPhoneFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) fragment.mainActivity?.setLoading(true) else fragment.mainActivity?.setProgressVisible(true)
    }
}
