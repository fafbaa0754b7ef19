/*
 * Holds process-wide lateinit references; reading either before assignment throws.
 */
package app.res2

import android.app.Application
import app.member.MemberInfoProvider

class AppHolder {
    companion object {
        lateinit var sharedRepository : MemberInfoProvider

        lateinit var application: Application
    }
}
