package app.repository

import account.AccountApi
import account.AccountImplementation
import app.member.MemberService
import app.network.ApiClient

/**
 * The member screens' access to the server: service for the member calls, account for the
 * account calls. Both go through ApiClient, so they share its session cookies.
 */
class MemberRepository(
    val service: MemberService,
    val account: AccountImplementation,
) {
    companion object {
        @Volatile
        private var instance: MemberRepository? = null

        @JvmStatic
        fun getInstance(): MemberRepository =
            instance ?: synchronized(this) {
                instance ?: MemberRepository(
                    ApiClient.createMemberController(),
                    AccountImplementation(ApiClient.retrofit.create(AccountApi::class.java)),
                ).also { instance = it }
            }
    }
}
