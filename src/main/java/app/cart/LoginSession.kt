/*
 * Decides whether an in-app review prompt should be shown and records review clicks and displays,
 * using a ReviewInAppModel kept as JSON in AppPrefs. Every entry point goes through
 * loadReviewModel, which creates and saves a default model when none is stored.
 */
package app.cart

import android.content.Context
import app.core.AppPrefs
import app.core.UserPrefs
import app.model.ReviewInAppModel
import app.util2.AppUtils
import com.google.gson.Gson

class LoginSession {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun shouldDisplayReview(context: Context, needCheck: Boolean = false): Boolean {
            // Users whose login status is not 1 always get false, and the model is not loaded for
            // them.
            if (UserPrefs.loginStatus.toInt() != 1) {
                return false
            }

            loadReviewModel(context)?.apply {
                // needCheck can only set the flag to true on the loaded model; false leaves it as
                // it was loaded.
                if(needCheck) {
                    this.needCheckDisplayReview = true
                }

                return this.shouldDisplayReview()
            }

            return false
        }

        fun loadReviewModel(context: Context): ReviewInAppModel? {
            var model: ReviewInAppModel? = null
            val reviewInAppJson = AppPrefs.getReviewInAppModel(context)
            model = if (AppUtils.isNullOrNullString(reviewInAppJson)) {
                ReviewInAppModel().apply { save(context) }
            } else {
                Gson().fromJson(reviewInAppJson, ReviewInAppModel::class.java)
            }

            // checkDisplayReview runs on every load, whether the model was just created or parsed
            // from JSON.
            model?.checkDisplayReview(context)

            return model
        }

        fun recordReviewClick(context: Context) {
            loadReviewModel(context)?.recordClick(context)
        }

        @JvmStatic
        fun recordReviewDisplay(context: Context) {
            loadReviewModel(context)?.recordDisplay(context)
        }
    }
}
