/*
 * Tracks whether and when to ask the user for an in-app review. recordDisplay, recordClick and
 * resetState each persist the whole state as Gson JSON through AppPrefs after changing it.
 * checkDisplayReview clears the state once the recorded version has drifted far enough from the
 * current one, and shouldDisplayReview decides if the prompt may show.
 */
package app.model

import android.content.Context

import com.google.gson.Gson

import app.core.AppPrefs
import app.util2.AppUtils

/**
 * 是否要提醒審查
 * 是否已經提醒審查
 * 提醒次數
 * 提醒時間(timeStamp)
 * 新增版本(提醒審查當下)
 *
 * 如果新增版本於提醒審查版本增加六個版本號，則將提醒狀態清除，並重設為建始狀態。
 */
data class ReviewInAppModel(
        var needCheckDisplayReview: Boolean = false,
        var clicked: Boolean = false,
        var displayCount: Int = 0,
        var lastDisplayTimestamp: Long = 0,
        var lastDisplayVersion: String = ""
) {
    fun checkDisplayReview(context: Context) {
        if (!AppUtils.isNullOrNullString(this.lastDisplayVersion)) {
            //新增版本於提醒審查版本增加六個版本號，則將提醒狀態清除，並重設為建始狀態。
            if (AppUtils.compareVersions(this.lastDisplayVersion, "3.8.8") > 6) {
                this.resetState(context)
            }
        }
    }

    fun recordDisplay(context: Context) {
        this.displayCount += 1
        this.lastDisplayTimestamp = System.currentTimeMillis()
        this.lastDisplayVersion = "3.8.8"
        this.save(context)
    }

    fun recordClick(context: Context) {
        this.clicked = true
        this.save(context)
    }

    /**
     * All four checks must hold: fewer than two earlier displays, no click, and more than
     * 86,400,000 ms (one day) since the last display. With lastDisplayTimestamp at 0, the time
     * check passes immediately.
     */
    fun shouldDisplayReview() = needCheckDisplayReview
            && !clicked
            && displayCount < 2
            && System.currentTimeMillis() - lastDisplayTimestamp > 1000 * 60 * 60 * 24

    fun resetState(context: Context) {
        this.needCheckDisplayReview = false
        this.clicked = false
        this.displayCount = 0
        this.lastDisplayTimestamp = 0L
        this.lastDisplayVersion = ""
        this.save(context)
    }

    fun save(context: Context) {
        AppPrefs.setReviewInAppModel(context, Gson().toJson(this))
    }

    companion object
}
