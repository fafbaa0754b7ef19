/*
 * Sets which of the fragment's views are visible for the current verify step, and opens the
 * keyboard when the step is code entry.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import android.view.View
import app.shared.KeyboardUtil
import kotlinx.coroutines.flow.FlowCollector
import verifyphone.VerifyType

class CodeTypeUpdater(
    private val fragment: MemberVerifyPhoneFragment
) : FlowCollector<VerifyType> {
    override suspend fun emit(value: VerifyType) {
        when (value) {
            VerifyType.None -> {
                // Only the main content is hidden, so phoneGroup and typeSmsCodeGroup keep
                // whatever visibility they last had.
                fragment.binding.mainContent.visibility = View.GONE
            }
            VerifyType.TypePhone -> {
                fragment.binding.mainContent.visibility = View.VISIBLE
                fragment.binding.phoneGroup.visibility = View.VISIBLE
                fragment.binding.typeSmsCodeGroup.visibility = View.GONE
            }
            VerifyType.TypeVerifyCode -> {
                fragment.binding.mainContent.visibility = View.VISIBLE
                fragment.binding.phoneGroup.visibility = View.GONE
                fragment.binding.typeSmsCodeGroup.visibility = View.VISIBLE
                fragment.binding.fakeInput.also {
                    // This runs once per switch to the code step, because CodeTypeObserver drops
                    // repeated types before they reach this updater.
                    KeyboardUtil.show(it)
                }
            }
        }
    }
}
