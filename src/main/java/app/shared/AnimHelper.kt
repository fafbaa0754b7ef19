package app.shared

import android.animation.ObjectAnimator
import android.view.View

/**
 * Short view animations for messages: fade a view in, hold it, fade it out; or shake it.
 */
object AnimHelper {

    /**
     * Fades the view in over [duration] ms, keeps it shown for [delay] ms, then fades it out and
     * hides it. A running animation on the view is cancelled first.
     */
    fun showAndHide(view: View, duration: Long, delay: Int) {
        view.animate().cancel()
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setStartDelay(0).setDuration(duration).withEndAction {
            view.animate().alpha(0f).setStartDelay(delay.toLong()).setDuration(duration)
                .withEndAction { view.visibility = View.GONE }.start()
        }.start()
    }

    /** Shows the message and hides it again after a second. */
    fun animateView(view: View) {
        showAndHide(view, 300L, 1000)
    }

    /** Fades the view in and leaves it shown. */
    fun show(view: View) {
        view.animate().cancel()
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setStartDelay(0).setDuration(300L).start()
    }

    /** Shows the view and shakes it sideways. */
    fun shake(view: View) {
        view.visibility = View.VISIBLE
        view.alpha = 1f
        ObjectAnimator.ofFloat(view, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
            .setDuration(500L)
            .start()
    }
}
