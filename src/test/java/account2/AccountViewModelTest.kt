/*
 * Signs up a member on the local backend, loads that member into AccountViewModel, and walks
 * through email verification. A malformed address must produce the format-error message, and a
 * valid one must make the test server hold an email code for the member.
 */
package account2

import app.http.LocalBackend
import hd.tintint.l.android.R
import localserver.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountViewModelTest {

    @Test
    fun readsTheEmailStateAndAValidNewAddressIsSentAVerificationMail() {
        val server = TestServer.get()
        LocalBackend.signUp("alicevm")
        val viewModel = AccountViewModel()
        viewModel.fetchUser()
        LocalBackend.await { viewModel.loading.value == false }
        assertEquals(0, viewModel.user.value!!.status)

        viewModel.sendVerifyEmail("not-an-address")
        // No await is needed here: the format error is set without waiting, before any request
        // goes out.
        assertEquals(R.string.email_verify_format_error, viewModel.message)

        viewModel.sendVerifyEmail("alicevm2@example.com")
        LocalBackend.await { viewModel.emailVerified.value == true }
        // The code is looked up by the original user name, not the new address.
        assertNotNull(server.emailCode("alicevm"))
    }
}
