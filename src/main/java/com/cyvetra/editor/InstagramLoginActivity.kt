/*
 * Runs the Instagram OAuth login in a WebView and stores the resulting access token. onCreate
 * builds a SwipeRefreshLayout holding the WebView and loads the authorize URL from buildAuthUrl,
 * and the WebViewClient watches for navigation to the redirect URI. When that happens, the code
 * from the URL is posted to the token endpoint. A token accepted by the check is saved to
 * AppConfig and the "login" preferences, and the activity then finishes with RESULT_OK. The client
 * id, secret and redirect URI all come from the app's manifest meta-data.
 */
package com.cyvetra.editor

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.auth.AppConfig
import app.auth.AuthStyleableRes
import app.auth.AuthThemeRes
import app.http.HttpMethod2
import app.http.WebServiceClient
import app.net.JsonObjectHandler
import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair
import org.json.JSONObject
import app.util2.AppUtils

class InstagramLoginActivity : AppCompatActivity() {

    private val clientIdKey = "com.cyvetra.instagram.ClientId"
    private val clientSecretKey = "com.cyvetra.instagram.ClientPW"
    private val redirectUriKey = "com.cyvetra.instagram.RedirectUri"

    /**
     * Both the authorize and token URLs use the tintint.instagram system property as their base
     * when it is set, otherwise the public Instagram API host.
     */
    private val authorizeUrl = System.getProperty("tintint.instagram", "https://api.instagram.com") + "/oauth/authorize/?"
    private val tokenUrl = System.getProperty("tintint.instagram", "https://api.instagram.com") + "/oauth/access_token/?"
    private val graphUrl = "https://graph.instagram.com/"

    private val clientIdParam = "client_id"
    private val clientSecretParam = "client_secret"
    private val redirectUriParam = "redirect_uri"
    private val responseTypeParam = "response_type"
    private val scopeParam = "scope"
    private val codeParam = "code"
    private val accessTokenParam = "access_token"

    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var webView: WebView
    /**
     * Set by onReceivedError and cleared when each page starts, it keeps a failed page hidden
     * after loading ends.
     */
    private var hasError = false

    private fun applyAuthTitle() {
        // The title is read from the InstagramAuth attributes of InstagramAuthTheme, and the typed
        // array is recycled even if reading fails.
        obtainStyledAttributes(
            AuthThemeRes.InstagramAuthTheme,
            AuthStyleableRes.InstagramAuth
        ).run {
            try {
                title = getString(AuthStyleableRes.InstagramAuth_instagram_auth_title)
            } finally {
                recycle()
            }
        }
    }

    private fun requestAccessToken(code: String) {

        // 1. Create HTTP Request using Client ID & Client Secret

        val params: MutableList<NameValuePair> = mutableListOf<NameValuePair>()
        params.add(BasicNameValuePair(clientIdParam, getClientId()))
        params.add(BasicNameValuePair(clientSecretParam, getClientSecret()))
        params.add(BasicNameValuePair(codeParam, code))
        params.add(BasicNameValuePair("grant_type", "authorization_code"))
        params.add(BasicNameValuePair(redirectUriParam, getRedirectUri()))

        // The redirect URI is placed raw in this query string, and is also sent again among the
        // form parameters.
        val accessTokenUrl = tokenUrl + redirectUriParam + "=" + getRedirectUri() + "&"

        WebServiceClient.getInstance().apply {
            request(
                accessTokenUrl, HttpMethod2.POST, object : JsonObjectHandler(this@InstagramLoginActivity) {
                    override fun onResult(
                        statusCode: Int,
                        url: String?,
                        response: String?,
                        `object`: JSONObject?
                    ) {
                        // A missing object gives a null token and a missing field gives an empty
                        // one. The activity only finishes when AppUtils.isNullOrNullString returns
                        // false for the token; otherwise it stays open.
                        val accessToken = `object`?.optString("access_token", "")

                        if (!AppUtils.isNullOrNullString(accessToken)) {
                            var preferences =
                                getSharedPreferences("login", Context.MODE_PRIVATE)
                            AppConfig.instagramAccessToken = accessToken
                            preferences.edit().apply {
                                putString("igAccessToken", accessToken)
                                // commit writes synchronously, so the token is stored before
                                // finish is called.
                                commit()
                            }
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                },
                false, *params.toTypedArray()
            )
        }
    }

    private fun setupWebView() {
        //using javascript
        webView.settings.run {
            javaScriptEnabled = true
            domStorageEnabled = true
        }

        //Redirect주소를 읽는 작업
        webView.webViewClient = object : WebViewClient() {
            // The spinner is stopped and pull-to-refresh disabled, and the WebView is shown only
            // if no error was reported since the page started.
            override fun onPageFinished(view: WebView?, url: String?) {
                swipeRefresh.isRefreshing = false
                swipeRefresh.isEnabled = false

                if (!hasError) {
                    view?.visibility = View.VISIBLE
                }
            }

            // Each new page hides the WebView and shows the refresh spinner until onPageFinished.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                hasError = false
                view?.visibility = View.INVISIBLE
                swipeRefresh.isEnabled = true
                swipeRefresh.isRefreshing = true
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                hasError = true
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning true stops the WebView from loading the redirect page itself. For
                // example, the redirect URI plus "?code=XYZ#_" yields "XYZ". If "?code=" is
                // absent, substringAfter returns the whole URL, which is then sent as the code.
                return if (url?.startsWith(getRedirectUri()) == true) {
                    val code = url.substringAfter("?code=").substringBefore("#_")
                    requestAccessToken(code)
                    true
                } else {
                    false
                }
            }
        }
    }

    private fun buildAuthUrl(): String {
        val clientId = getClientId()
        val redirectUri = getRedirectUri()

        // appendQueryParameter encodes each value, so here the redirect URI is percent-encoded,
        // unlike in the token request URL.
        val url = Uri.parse(authorizeUrl).buildUpon()
            .appendQueryParameter(clientIdParam, clientId)
            .appendQueryParameter(redirectUriParam, redirectUri)
            .appendQueryParameter(
                scopeParam,
                "user_profile,user_media"
            )
            .appendQueryParameter(responseTypeParam, "code")
            .build().toString()

        return url
    }

    /**
     * Each of the three meta-data getters reads the app's meta-data anew and throws a
     * NullPointerException if the bundle or the key is missing.
     */
    fun getClientId(): String {

        return packageManager.run {
            getApplicationInfo(
                packageName, PackageManager.GET_META_DATA
            )
        }.metaData?.getString(clientIdKey)!!
    }

    fun getClientSecret(): String {

        return packageManager.run {
            getApplicationInfo(
                packageName, PackageManager.GET_META_DATA
            )
        }.metaData?.getString(clientSecretKey)!!
    }

    fun getRedirectUri(): String {

        return packageManager.run {
            getApplicationInfo(
                packageName, PackageManager.GET_META_DATA
            )
        }.metaData?.getString(redirectUriKey)!!
    }

    /**
     * Back navigates within the WebView history first and only leaves the activity when there is
     * none.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The WebView is the only child of the SwipeRefreshLayout, which becomes the whole content
        // view. The WebView starts INVISIBLE until the first page finishes without error.
        swipeRefresh = SwipeRefreshLayout(this)
        webView = WebView(this)
        swipeRefresh.addView(webView)

        webView.visibility = View.INVISIBLE
        setContentView(swipeRefresh)

        applyAuthTitle()

        title = getTitle()

        // setupWebView must run before loadUrl so the first page already goes through the custom
        // WebViewClient.
        setupWebView()

        val loginUrl = buildAuthUrl()
        webView.loadUrl(loginUrl)
    }


}
