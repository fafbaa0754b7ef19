/*
 * Moves the user between the maintenance screen and the launch screen based on the integer "code"
 * extra of a broadcast. Code 1 restarts AppLaunch in a cleared task, but only when
 * TTMaintainActivity is on top. Code 99 opens TTMaintainActivity with the message extras, or only
 * shows the error text if that screen is already on top.
 */
package hd.tintint.l.android.service

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import hd.tintint.l.android.AppLaunch
import hd.tintint.l.android.TTApp
import hd.tintint.l.android.TTMaintainActivity

class TTServerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val topActivity: Activity = TTApp.getCurrentActivity()
        // A missing intent or extra gives 0, which matches no branch, so nothing happens.
        val code = intent?.getIntExtra("code", 0) ?: 0
        val msg = intent?.getStringExtra("msg") ?: "Server is maintaining."
        val errorMsg = (intent?.getStringExtra("errmsg") ?: "Server is maintaining.")
            .let { it.replace("\\n", "\n") }
        val isDebug = false
        if (code == 1 || isDebug) {
            if (topActivity is TTMaintainActivity) {
                val intent = Intent(topActivity, AppLaunch::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                topActivity.startActivity(intent)
            }
        } else if (code == 99) {
            if (topActivity !is TTMaintainActivity) {
                val intent = Intent(topActivity, TTMaintainActivity::class.java)
                intent.putExtra("code", code)
                intent.putExtra("msg", msg)
                intent.putExtra("errmsg", errorMsg)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                topActivity.startActivity(intent)
            } else {
                topActivity.showMessage(errorMsg)
            }
        }
    }
}
