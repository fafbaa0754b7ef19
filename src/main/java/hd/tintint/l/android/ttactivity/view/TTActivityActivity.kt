/*
 * Shows a page in a WebView under a toolbar styled from link data, which comes from a JSON string
 * in the launching intent. onCreate gets the NotificationViewModel and binds its LiveData
 * observers. It then parses the JSON, builds the toolbar and WebView, and finally restores the
 * remind flag. The toolbar and remind steps read linkData, so parseLinkData must run first. Page
 * scripts reach the view model through JsBridge and onAction. The view model answers through the
 * observers: loading, opening URLs, sign-in, email verification, deep links and reminder toggles.
 */
package hd.tintint.l.android.ttactivity.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import app.util3.JsBridge
import com.cyvetra.android.design.view.TTLoadingView
import com.cyvetra.ver2.Ver2MainActivity
import app.res.TTSdkConfig
import app.core.AppPrefs
import app.res2.Id as ViewIds
import app.dialog2.TipsDialog
import hd.tintint.l.android.R
import hd.tintint.l.android.TTCoreActivity
import app.notification.NotificationData
import app.http.WebServiceClient
import org.json.JSONException
import app.cart.AlarmScheduler
import app.cart.UrlBuilder
import notification.NotificationViewModel

class TTActivityActivity : TTCoreActivity(), JsBridge.JsBridgeListener {
    /**
     * getOrPut treats a stored null as absent, so an id whose view was not found is looked up
     * again on every call.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    fun getCachedView(id: Int): View? = viewCache.getOrPut(id) { findViewById(id) }
    /**
     * Assigned at the start of onCreate; any earlier read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ttActivityViewModel: NotificationViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tt_activity)

        ttActivityViewModel = ViewModelProviders.of(this).get(NotificationViewModel::class.java)

        bindObservers()
        readActivityModel()
        setupToolbar()
        setupWebView()

        // The remind state is read from AppPrefs by activityId; missing link data, content or id
        // falls back to false.
        val shouldRemind = ttActivityViewModel.linkData?.content?.activityId?.let { AppPrefs.getRemindStatus(this, it) } ?: false
        ttActivityViewModel.setRemind(shouldRemind)
    }


    /**
     * Observers are bound to this activity's lifecycle, so callbacks stop once it is destroyed.
     */
    private fun bindObservers() {

        ttActivityViewModel.loading.observe(this) { handleLoading(this, it) }
        ttActivityViewModel.openUrl.observe(this) { loadPageUrl(this, it) }                               // 打開網址
        ttActivityViewModel.signInRequired.observe(this) { startSignIn(this, it) }                        // 需登入
        ttActivityViewModel.verifyPrompt.observe(this) { startVerifyEmail(this, it) }                     // 需認證信箱
        ttActivityViewModel.deepLink.observe(this) { openDeepLink(this, it) }                             // 載入指定內容
        ttActivityViewModel.remindAction.observe(this) { showResult(this, it) }                           // 開關提醒

    }

    private fun openDeepLink(activity: TTActivityActivity, msg: String?) {
        // Null or empty deep-link text is ignored.
        if (msg != null && msg.length > 0) {
            UrlBuilder.handleDeepLink(activity, "", msg)
        }
    }

    /**
     * Saves the toggled state per activityId, then schedules or cancels the matching alarm so the
     * saved flag and the alarm agree. A non-empty message is shown as a toast; null data does
     * nothing.
     */
    private fun showResult(activity: TTActivityActivity, remind: NotificationData?) {

        remind?.let {

            AppPrefs.setRemindStatus(activity, it.activityId, it.enabled)

            if (it.enabled) {
                AlarmScheduler.scheduleActivityAlarm(activity, it)
            } else {
                AlarmScheduler.cancelActivityAlarm(activity, it)
            }

            if (it.message.length > 0) {
                Toast.makeText(activity, it.message, Toast.LENGTH_SHORT).show()
            }

        }

    }

    private fun handleLoading(activity: TTActivityActivity, mode: Boolean?) {
        mode?.let {
            if (it) {
                // The WebView's id is used as the loading root, so the HUD is placed over the web
                // content, tinted with the style's background color.
                activity.setLoadingRootId((activity.getCachedView(ViewIds.wv_activity_content) as WebView).id)
                activity.setLoadingStyle(TTLoadingView.STYLE_HUD)
                val backgroundColor = activity.ttActivityViewModel.linkData?.style?.backgroundColor
                activity.setLoadingColor(backgroundColor)
                activity.showLoading()
            } else {
                activity.hideLoading()
            }
        }
    }

    private fun loadPageUrl(activity: TTActivityActivity, url: String?) {

        // Null or empty URLs are skipped; any other URL is resolved through UrlBuilder.resolveUrl
        // before loading.
        if (url?.length ?: 0 > 0) {

            url?.let { url0 ->
                activity.let { activity0 ->
                    val fullUrl = UrlBuilder.resolveUrl(activity0, url0)
                    (activity0.getCachedView(ViewIds.wv_activity_content) as WebView).loadUrl(fullUrl)
                }
            }
        }
    }

    /**
     * Request code 37 routes the result to onActivityResult. signInRequired is reset to false
     * right away so the stored true is not acted on again when LiveData redelivers its last value
     * to a new observer.
     */
    private fun startSignIn(activity: TTActivityActivity, mode: Boolean?) {

        mode?.let {
            if (it) {
                val ttInitialIntent = Intent(activity, Ver2MainActivity::class.java)
                ttInitialIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                ttInitialIntent.putExtra(
                    "Ver2MainActivity.INTENT_TAG_ACTION_TYPE",
                    Ver2MainActivity.IntentAction.ActionSignIn.value
                )
                activity.startActivityForResult(ttInitialIntent, 37)
                activity.ttActivityViewModel.signInRequired.value = false
            }
        }

    }

    /**
     * Same flow as sign-in, but with the email-verification action and request code 23;
     * verifyPrompt is not reset.
     */
    private fun startVerifyEmail(activity: TTActivityActivity, mode: Boolean?) {

        mode?.let {
            if (it) {
                val ttInitialIntent = Intent(activity, Ver2MainActivity::class.java)
                ttInitialIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                ttInitialIntent.putExtra(
                    "Ver2MainActivity.INTENT_TAG_ACTION_TYPE",
                    Ver2MainActivity.IntentAction.ActionMemberVerifyEmail.value
                )
                activity.startActivityForResult(ttInitialIntent, 23)
            }
        }

    }

    private fun setupToolbar() {
        // Inflates a custom toolbar view and fills its titles, colors and icons from linkData
        // style and content.
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val actionView = inflater.inflate(R.layout.toolbar_activity, null)

        val _theme = ttActivityViewModel.linkData?.style?.theme

        val actionTitleView = actionView.findViewById<TextView>(R.id.txt_action_title)
        actionTitleView.text = ttActivityViewModel.linkData?.content?.title

        val actionSecondTitleView = actionView.findViewById<TextView>(R.id.txt_action_second_title)
        actionSecondTitleView.text = ttActivityViewModel.linkData?.style?.secondTitle
        // Color.parseColor throws IllegalArgumentException on a malformed color string.
        ttActivityViewModel.linkData?.style?.secondTitleColor?.let { actionSecondTitleView.setTextColor(Color.parseColor(it)) }

        val actionBackButton = actionView.findViewById<ImageButton>(R.id.action_back)

        // ignoreCase is false, so only exactly "light" picks the gray title and dark close icon.
        // Null or any other value, such as "Light", takes the white branch.
        if (_theme.equals("light", false)) {
            actionTitleView.setTextColor(resources.getColor(R.color.colorGray1))
            actionBackButton.setImageResource(R.drawable.icon_navigationbar_close_dark)
        } else {
            actionTitleView.setTextColor(resources.getColor(R.color.colorWhite))
            actionBackButton.setImageResource(R.drawable.icon_navigationbar_close)
        }

        actionBackButton.setOnClickListener(object : TTCoreActivity.DebouncedClickListener() {
            override fun onClick(view: View) {
                // When isTooSoon() reports true, the tap is dropped without finishing.
                if (super.isTooSoon()) return
                finish()
            }
        })

        val _second_title = ttActivityViewModel.linkData?.style?.secondTitle
        val _second_body = ttActivityViewModel.linkData?.content?.tipsContent

        // The tips dialog is attached only when both the second title and the tips content are
        // non-empty; otherwise the second title is plain text.
        if (!_second_title.isNullOrEmpty() && !_second_body.isNullOrEmpty()) {
            actionSecondTitleView.setOnClickListener(object : TTCoreActivity.DebouncedClickListener() {
                override fun onClick(view: View) {
                    if (super.isTooSoon()) return

                    val dialog: Dialog = TipsDialog(this@TTActivityActivity, _second_title, _second_body)
                    // Back press and outside touches do not cancel it, so closing depends on
                    // TipsDialog's own controls.
                    dialog.setCancelable(false)
                    dialog.show()
                }
            })
        }

        val rootLayout = getCachedView(ViewIds.root_layout) as ConstraintLayout
        val toolbar = rootLayout.findViewById<Toolbar>(R.id.include)
        ttActivityViewModel.linkData?.style?.backgroundColor?.let { toolbar.setBackgroundColor(Color.parseColor(it)) }
        // Clears the toolbar's existing children so only the custom view shows.
        toolbar.removeAllViews()
        toolbar.addView(actionView)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Zero content insets let the custom view span the full toolbar width.
            toolbar.setContentInsetsAbsolute(0, 0)
        }
    }

    private fun readActivityModel() {
        // May be null if the caller omitted the extra; it is passed to parseLinkData unchanged.
        val activityDataJsonString = intent.getStringExtra(TT_ACTIVITY_MODEL)
        ttActivityViewModel.parseLinkData(activityDataJsonString)
    }

    private fun setupWebView() {
        (getCachedView(ViewIds.wv_activity_content) as WebView).scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        val webSettings = (getCachedView(ViewIds.wv_activity_content) as WebView).settings
        webSettings.setSupportZoom(false)
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        // Prefixes the default user agent with an app name and version token.
        webSettings.userAgentString = "ExampleApp-Android/${TTSdkConfig.getVersionName()} ${webSettings.userAgentString}"
        (getCachedView(ViewIds.wv_activity_content) as WebView).webViewClient = object : WebViewClient() {
            // Page start and finish toggle the view model's loading flag, which reaches
            // handleLoading through the loading observer.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                ttActivityViewModel.hideLoading()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                ttActivityViewModel.showLoading()
            }

            override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
                // Only the app's own web host gets the credentials; the default cancels any other.
                if (host == Uri.parse(WebServiceClient.getHostUrl()).host) {
                    handler?.proceed("YOUR_HTTP_AUTH_USER", "YOUR_HTTP_AUTH_PASSWORD")
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm)
                }
            }
        }
        (getCachedView(ViewIds.wv_activity_content) as WebView).addJavascriptInterface(JsBridge(this), "TTL1APP")

        WebServiceClient.getInstance().syncCookies()
    }

    /**
     * JsBridge calls this with the raw action string from the page; the Throws annotation declares
     * handleAction's JSONException for Java callers.
     */
    @Throws(JSONException::class)
    override fun onAction(data: String) {
        ttActivityViewModel.handleAction(data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both verify-email (23) and sign-in (37) reopen the intro only on RESULT_OK; cancelled or
        // unknown request codes change nothing.
        when (requestCode) {
            23 -> {
                if (resultCode == Activity.RESULT_OK) {
                    ttActivityViewModel.openIntro()
                }
            }
            37 -> {
                if (resultCode == Activity.RESULT_OK) {
                    ttActivityViewModel.openIntro()
                }
            }
        }
    }

    override fun initData() {
        // segueType is set before super.initData so the base class sees 2 when it runs.
        segueType = 2
        super.initData()
    }

    companion object {
        /**
         * Intent extra key for the JSON link data read in readActivityModel.
         */
        const val TT_ACTIVITY_MODEL = "hd.tintint.l.android.ttactivity.view.ACTIVITY_MODEL"
    }
}
