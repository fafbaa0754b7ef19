package app.network

import android.util.Base64
import app.member.MemberApi
import app.member.MemberService
import okhttp3.OkHttpClient
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import retrofit2.Retrofit
import app.net.json.GsonConverterFactory
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

object ApiClient {
    /**
     * The tintint.server system property, with a trailing "/" for Retrofit, comes first; unset, the
     * address is decoded from Base64 as UTF-8 on every read; the result is not cached.
     */
    private val baseUrl: String get() = System.getProperty("tintint.server")?.let { if (it.endsWith("/")) it else "$it/" }
        ?: Base64.decode("aHR0cHM6Ly9sdXplcm4udGludGludC5jb20=", Base64.DEFAULT).toString(Charset.forName("UTF-8"))

    lateinit var retrofit: Retrofit

    /**
     * Cookies are stored under url.host(), the key WebServiceClient uses; saving replaces the whole list for that key rather than
     * merging.
     */
    val cookieStore = HashMap<String, List<Cookie>>()
    private val cookieJar = object : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            synchronized(cookieStore) { cookieStore[url.host()] = cookies }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            // A key with no stored cookies gets a new empty list.
            return synchronized(cookieStore) { cookieStore[url.host()] } ?: ArrayList()
        }
    }
    private var httpClient = OkHttpClient.Builder()
        .cookieJar(cookieJar)
        .connectTimeout(45, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * retrofit is assigned when the object is first used, before any call can read it.
     */
    init {
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.createDefault())
            .build()
    }

    /**
     * Each call builds a new MemberService over a new service instance.
     */
    fun createMemberController(): MemberService {
        val service = retrofit.create(MemberApi::class.java)
        return MemberService(service)
    }
}
