package app.shared

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject

/**
 * Tracks named app events (payment method chosen, photo upload failures, launch); each event is
 * sent to Firebase Analytics under its enum name, with its properties as parameters.
 */
class AnalyticsTracker private constructor() {

    enum class EventType {
        AppLaunch,
        EventPhotoUploadFail,
        EventPhotoUploadInvalid,
        EventPhotoUploadRetry,
        PaymentAtm,
        PaymentCreditCard,
        PaymentIbon,
        PaymentLinePay,
        PaymentPayPal
    }

    /** Property keys of the upload retry events. */
    enum class RetryReason(val path: String) {
        Reason("reason"),
        Retry("retry")
    }

    fun track(context: Context, eventType: EventType, properties: JSONObject?) {
        val bundle = Bundle()
        properties?.keys()?.forEach { bundle.putString(it, properties.optString(it)) }
        try {
            FirebaseAnalytics.getInstance(context).logEvent(eventType.name, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private val instance = AnalyticsTracker()

        @JvmStatic
        fun getInstance(context: Context): AnalyticsTracker? = instance
    }
}
