/*
 * Builds the one navigation direction that leads from the member email screen. It wraps its action
 * id in an ActionOnlyNavDirections, which carries no arguments, for a NavController to follow.
 */
package com.cyvetra.ver2.controller.member.email

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import app.res2.Id

/**
 * The actions of memberEmailFragment in nav_member_setting.
 */
class MemberEmailFragmentDirections private constructor() {
    companion object {
        fun actionMemberEmailFragmentToMemberVerifyEmailFragment(): NavDirections =
            ActionOnlyNavDirections(Id.action_memberEmailFragment_to_memberVerifyEmailFragment)
    }
}
