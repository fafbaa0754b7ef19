/*
 * Sets each received string as the text of the fragment's send-limit tips label.
 */
package com.cyvetra.ver2.controller.member.verifyphone

internal class SetLabelTextCollector(
    private val fragment: MemberVerifyPhoneFragment
) {
    suspend operator fun invoke(text: String) {
        fragment.binding.sendMaxCountTipsText.text = text
    }
}
