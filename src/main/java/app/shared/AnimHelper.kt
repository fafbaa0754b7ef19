package app.shared

import android.view.View

/**
 * View animations of the ver2 screens.
 */
object AnimHelper {

    /**
     * Fades the view in over duration ms, keeps it shown for showMillis ms, then fades it out and
     * hides it.
     */
    @JvmStatic
    fun showAndHide(view: View, duration: Long, showMillis: Int) {
        view.animate().cancel()
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(duration).withEndAction {
            view.animate().alpha(0f).setStartDelay(showMillis.toLong()).setDuration(duration)
                .withEndAction { view.visibility = View.GONE }
        }
    }
}
