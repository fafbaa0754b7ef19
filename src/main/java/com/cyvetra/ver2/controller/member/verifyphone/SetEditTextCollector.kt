/*
 * Writes each phone string into the fragment's phone number field through setEditText.
 */
package com.cyvetra.ver2.controller.member.verifyphone

internal class SetEditTextCollector(
    private val fragment: MemberVerifyPhoneFragment
) {
    suspend operator fun invoke(text: String) {
        fragment.binding.phoneNumberField.setEditText(text)
    }
}
