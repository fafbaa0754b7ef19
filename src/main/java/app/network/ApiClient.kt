package app.network

import android.util.Base64
import app.member.MemberApi
import app.member.MemberService
import fe.b0_2
import fe.o_2
import fe.p_2
import fe.x_2
import pf.u_2
import app.net.json.a_2
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

object ApiClient {
    /**
     * The address is decoded from Base64 as UTF-8 on every read; the result is not cached.
     */
    private val baseUrl: String get() = Base64.decode("aHR0cHM6Ly9sdXplcm4udGludGludC5jb20=", Base64.DEFAULT).toString(Charset.forName("UTF-8"))

    lateinit var retrofit: u_2

    /**
     * Cookies are stored under url.i(); saving replaces the whole list for that key rather than
     * merging.
     */
    val cookieStore = HashMap<String, List<o_2>>()
    private val cookieJar = object : p_2 {
        override fun a(url: x_2, cookies: List<o_2>) {
            cookieStore[url.i()] = cookies
        }

        override fun b(url: x_2): List<o_2> {
            // A key with no stored cookies gets a new empty list.
            return cookieStore[url.i()] ?: ArrayList()
        }
    }
    private var httpClient = b0_2.a_2()
        .c(cookieJar)
        .b(45, TimeUnit.SECONDS)
        .H(45, TimeUnit.SECONDS)
        .I(10, TimeUnit.SECONDS)
        .a()

    /**
     * retrofit is assigned when the object is first used, before any call can read it.
     */
    init {
        retrofit = u_2.b_2()
            .c(baseUrl)
            .f(httpClient)
            .a(a_2.f())
            .d()
    }

    /**
     * Each call builds a new MemberService over a new service instance.
     */
    fun createMemberController(): MemberService {
        val service = retrofit.b(MemberApi::class.java)
        return MemberService(service)
    }
}
