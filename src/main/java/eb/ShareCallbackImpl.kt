package eb

import app.network.ApiClient
import okhttp3.Cookie
import photopicker.grouping.GroupedItems

/**
 * Hands out ApiClient's cookie store, so WebServiceClient (through TTSdkConfig.getCookieStore())
 * and the Retrofit client read and write the same cookies, keyed by host.
 */
class ShareCallbackImpl : GroupedItems {
    override fun getGroupedItems(): HashMap<String, List<Cookie>> = ApiClient.cookieStore
}
