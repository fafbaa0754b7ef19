/*
 * Builds the navigation directions for the member-account screen. Each companion function wraps
 * one action id in an ActionOnlyNavDirections, which carries no arguments, so a NavController can
 * follow it.
 */
package com.cyvetra.ver2.controller.member.account

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import app.res2.Id

/**
 * The actions of memberAccountFragment in nav_member_setting.
 */
class MemberAccountFragmentDirections private constructor() {
    /**
     * The private constructor leaves the companion as the only way in. Each call builds a new
     * directions object, so callers need not keep one.
     */
    companion object {
        fun actionMemberAccountFragmentToMemberEmailFragment(): NavDirections =
            ActionOnlyNavDirections(Id.action_memberAccountFragment_to_memberEmailFragment)

        fun actionMemberAccountFragmentToMemberAccountLinkedFragment(): NavDirections =
            ActionOnlyNavDirections(Id.action_memberAccountFragment_to_memberAccountLinkedFragment)

        fun actionMemberAccountFragmentToMemberVerifyPhoneFragment(): NavDirections =
            ActionOnlyNavDirections(Id.action_memberAccountFragment_to_memberVerifyPhoneFragment)

        fun actionMemberAccountFragmentToMemberPasswordFragment(): NavDirections =
            ActionOnlyNavDirections(Id.action_memberAccountFragment_to_memberPasswordFragment)

        fun actionToDeleteFragment(): NavDirections =
            ActionOnlyNavDirections(Id.action_to_deleteFragment)
    }
}
