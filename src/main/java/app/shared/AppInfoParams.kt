package app.shared

import app.res.TTSdkConfig
import app.util2.AppUtils

/**
 * The app-info fields every form request starts from: app key, app version, language, device id
 * and device model. Each call returns a new map that the caller adds its own fields to.
 */
object AppInfoParams {
    fun baseParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["app"] = TTSdkConfig.getAppKey()
        params["appver"] = TTSdkConfig.getVersionName()
        params["lang"] = AppUtils.getLocaleString()
        params["uuid"] = AppUtils.getDeviceId()
        // Form encoding encodes the value, so the raw model name goes in.
        params["device"] = AppUtils.getEncodedOrRawParam(false)
        return params
    }

    fun create(): HashMap<String, String> = baseParams()
}
