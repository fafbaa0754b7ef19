package app.member

import android.content.Context

/**
 * What the member screens need from the rest of the app: badges, version row and the local
 * clean-up after sign-out or deletion.
 */
interface MemberInfoProvider {

    val version: String

    fun isPhoneVerifyEnabled(): Boolean

    fun shouldShowVersion(): Boolean

    fun getCartCount(context: Context): Int

    fun getNotificationCount(context: Context): Int

    fun onSignedOut(context: Context)

    fun onAccountDeleted(context: Context)

    fun clearLocalInfo(context: Context)
}
