/*
 * Watches the verified flag for the fragment's view lifecycle. On success, it leaves the screen
 * and shows a delayed confirmation toast.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import app.res2.StringResources

internal class VerifySuccessObserver(private val fragment: MemberVerifyPhoneFragment) {
    private fun onVerifySuccess(fragment: MemberVerifyPhoneFragment, result: Boolean) {
        if (result) {
            fragment.requireActivity().onBackPressed()
            // Resetting to false keeps a later observer, which receives the latest value, from
            // repeating the exit.
            fragment.viewModel.verified.value = false
            fragment.mainActivity?.showToastDelayed(fragment.getString(StringResources.phone_verify_success_message), 400)
        }
    }

    fun run() {
        fragment.viewModel.verified.observe(fragment.viewLifecycleOwner) { result ->
            onVerifySuccess(fragment, result)
        }
    }
}
