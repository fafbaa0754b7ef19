/*
 * Parses a banner JSON string into linkData, then turns action JSON strings into one-shot LiveData
 * events for the UI. handleAction chooses a branch by the "type" field: signin_check leads to
 * openIntro or a sign-in request, remind forwards the parsed NotificationData, and defaultAction
 * forwards a deep-link URL. openIntro and setRemind build their URLs from linkData.url, so
 * parseLinkData must succeed before either is called. The checkEmailVerify flag links handleAction
 * to later calls of openIntro.
 */
package notification

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.UserPrefs
import app.member.model.AccountSession
import com.google.gson.Gson
import app.notification.NotificationData
import notification.model.Banner
import org.json.JSONObject

class NotificationViewModel : ViewModel() {

    var linkData: Banner? = null
        private set

    val loading = MutableLiveData<Boolean>()
    private val parseError = MutableLiveData<Boolean>()
    val signInRequired = MutableLiveData<Boolean>()
    val verifyPrompt = MutableLiveData<Boolean>()
    val deepLink = MutableLiveData<String>()
    val remindAction = MutableLiveData<NotificationData>()
    val openUrl = MutableLiveData<String>()

    /**
     * Starts as true; a signin_check action can overwrite it, and the new value stays for every
     * later call of openIntro.
     */
    private var checkEmailVerify = true

    fun hideLoading() {
        loading.value = false
    }

    fun showLoading() {
        loading.value = true
    }

    fun handleAction(act: String) {
        // The JSONObject constructor throws JSONException on malformed text, and nothing here
        // catches it.
        val actMap = JSONObject(act)
        val actType = actMap.optString("type", "")
        val actionData = actMap.optJSONObject("object")

        val isSignInCheck = "signin_check" == actType
        val isRemind = "remind" == actType
        val isDefaultAction = "defaultAction" == actType

        if (isSignInCheck) {
            // This local stays null when "object" is absent, which keeps the field's previous
            // value; when "object" is present but has no "eventNeedEmailVerify", optBoolean yields
            // false.
            var checkEmailVerify: Boolean? = null
            actionData?.let {
                checkEmailVerify = it.optBoolean("eventNeedEmailVerify")
            }
            if (UserPrefs.loginStatus == "1") {
                checkEmailVerify?.let {
                    this.checkEmailVerify = it
                }
                openIntro()
            } else {
                signInRequired.postValue(true)
            }

        } else if (isRemind) {
            // When actionData is null, Gson receives a null string and returns null, so no remind
            // event is posted.
            val remindData: NotificationData? =
                Gson().fromJson(actionData?.toString(), NotificationData::class.java)

            // postValue is used so that these events can be raised from a background thread.
            remindData?.let { remindAction.postValue(it) }
        } else if (isDefaultAction) {
            val url = actionData?.optString("url")
            if (!url.isNullOrEmpty()) {
                deepLink.postValue(url)
            }
        }

    }

    fun openIntro() {
        if (UserPrefs.loginStatus != "1") {
            return
        }
        // The verification prompt appears only if the check is required, the email is unverified
        // and the account is not a third-party one; otherwise the banner URL opens with
        // skip_intro=1 appended, so "/page" becomes "/page?skip_intro=1".
        if (checkEmailVerify && !AccountSession.emailVerified && !AccountSession.thirdPartAccount) {
            verifyPrompt.postValue(true)
        } else {
            val builder = Uri.parse(linkData?.url).buildUpon()
            builder.appendQueryParameter("skip_intro", "1")
            openUrl.postValue(builder.build().toString())
        }
    }


    fun parseLinkData(message: String?) {
        // A null or empty message flags a parse error and keeps the earlier linkData.
        if (message == null || message.isEmpty()) {
            parseError.value = true
            return
        }
        message?.let { mess ->
            val gson = Gson()
            try {
                linkData = gson.fromJson(mess, Banner::class.java)
                parseError.value = false
            } catch (e: Exception) {
                parseError.value = true
            }

        }
    }

    fun setRemind(remind: Boolean) {
        val builder = Uri.parse(linkData?.url).buildUpon()
        builder.appendQueryParameter("remind", if (remind) "1" else "0")
        // Unlike the other events, this one is set synchronously with value, so it must be called
        // on the main thread; remind adds the parameter remind=1 or remind=0.
        openUrl.value = builder.toString()
    }

    companion object
}
