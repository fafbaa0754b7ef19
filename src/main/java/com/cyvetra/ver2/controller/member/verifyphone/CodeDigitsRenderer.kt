/*
 * Writes a code string into six digit boxes, then refreshes the fragment's valid state from the
 * code's length. An empty code clears every box.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import kotlinx.coroutines.flow.FlowCollector

internal class CodeDigitsRenderer(private val fragment: MemberVerifyPhoneFragment) : FlowCollector<String> {
    override suspend fun emit(code: String) {
        if (code.isNotEmpty()) {
            val digits = code.toCharArray()
            // One box per digit; boxes past the end of the code are cleared
            for (i in 0 until 6) {
                // Mixing Char and String makes digit an Any, so toString gives either the
                // character or empty text. Characters past the sixth are never shown.
                val digit = if (i < digits.size) digits[i] else ""
                when (i) {
                    0 -> fragment.binding.typeCodeValue1.setText(digit.toString())
                    1 -> fragment.binding.typeCodeValue2.setText(digit.toString())
                    2 -> fragment.binding.typeCodeValue3.setText(digit.toString())
                    3 -> fragment.binding.typeCodeValue4.setText(digit.toString())
                    4 -> fragment.binding.typeCodeValue5.setText(digit.toString())
                    5 -> fragment.binding.typeCodeValue6.setText(digit.toString())
                }
            }
        } else {
            fragment.binding.typeCodeValue1.setText("")
            fragment.binding.typeCodeValue2.setText("")
            fragment.binding.typeCodeValue3.setText("")
            fragment.binding.typeCodeValue4.setText("")
            fragment.binding.typeCodeValue5.setText("")
            fragment.binding.typeCodeValue6.setText("")
        }
        // isValid is read from the current state rather than from the emitted code. For the code
        // "123", boxes 1 to 3 show 1, 2 and 3, and updateValidState gets length 3.
        fragment.updateValidState(fragment.viewModel.uiStateFlow.value.isValid, code.length)
    }
}
