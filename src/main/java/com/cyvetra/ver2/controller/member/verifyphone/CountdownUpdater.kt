/*
 * Updates the resend button from the countdown: zero enables it with the resend text, and any
 * other value disables it and shows the time left.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import app.res2.StringResources
import kotlinx.coroutines.flow.FlowCollector

class CountdownUpdater(
    private val fragment: MemberVerifyPhoneFragment
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        emitCountdown(value)
    }

    private suspend fun emitCountdown(countdown: Int) {
        // Zero is the only value that re-enables resending; every other value, including a
        // negative one, takes the countdown branch.
        if (countdown == 0) {
            fragment.binding.resendButtonText.text = fragment.getString(
                StringResources.phone_verify_type_verify_resend_sms
            )
            fragment.binding.resendButtonText.isEnabled = true
        } else {
            // With 125, minutes is 2 and secs becomes 125 - 120 = 5, which is shown as "05".
            val minutes: Int = countdown / 60
            val secs: Int = countdown - minutes * 60
            // Seconds are always shown with two digits
            val secsString: String
            if (secs > 9) {
                secsString = secs.toString()
            } else {
                secsString = "0$secs"
            }
            fragment.binding.resendButtonText.text = fragment.getString(
                StringResources.phone_verify_type_verify_resend_sms_countdown,
                minutes.toString(), secsString
            )
            fragment.binding.resendButtonText.isEnabled = false
        }
    }
}
