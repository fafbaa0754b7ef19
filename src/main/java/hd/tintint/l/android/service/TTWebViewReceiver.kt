/*
 * Opens TTContainerActivity on a URL taken from the broadcast, after passing the URL through
 * UrlBuilder.buildLocalizedUrl.
 */
package hd.tintint.l.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import hd.tintint.l.android.TTContainerActivity
import app.cart.UrlBuilder

/**
 * 打開 TTContainerActivity 並顯示指定的網址。
 */
class TTWebViewReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            // A missing URL extra still opens the container; buildLocalizedUrl then gets an empty
            // string.
            val url = intent.getStringExtra("com.cyvetra.ver2.Ver2MainActivity.BUNDLE_TAG_TT_WEB_VIEW_URL_DATA") ?: ""
            val ttContainerActivityIntent = Intent(context, TTContainerActivity::class.java)
            // NEW_TASK is required because the start uses the receiver's context, not an activity.
            ttContainerActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ttContainerActivityIntent.putExtra("hd.tintint.l.android.TTCoreActivity.BUNDLE_TAG_SEGUE_TYPE", 2)
            ttContainerActivityIntent.putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 3)
            ttContainerActivityIntent.putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA2", UrlBuilder.buildLocalizedUrl(context, url))

            context?.startActivity(ttContainerActivityIntent)
        }
    }
}
