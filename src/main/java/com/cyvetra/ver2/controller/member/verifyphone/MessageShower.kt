/*
 * Shows each received message through the fragment's main activity, and drops the message when the
 * fragment has no activity.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import com.cyvetra.ver2.Ver2MainActivity
import kotlinx.coroutines.flow.FlowCollector

class MessageShower(
    private val fragment: MemberVerifyPhoneFragment
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val activity: Ver2MainActivity? = fragment.mainActivity
        if (activity != null) {
            activity.showMessage(value)
        }
    }
}
