/*
 * A FrameLayout that wraps an inflated Button and a loading indicator, and switches between a
 * spinner state and a per-second countdown shown on the button text. startLoading and stopLoading
 * toggle the spinner and the button's enabled state. startCountdown drives showCountdown from the
 * CountDownTimer held in timer. The listener supplies the countdown text, receives clicks and is
 * told when the countdown reaches zero.
 */
package com.cyvetra.android.design.button.ttLoadingButton

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import app.res.IdRes
import app.res.LayoutRes
import com.wang.avi.AVLoadingIndicatorView

class TTLoadingButton(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    interface LoadingButtonListener {
        /** 버튼 클릭 */
        fun loadingButtonClick(button: View)

        /** 카운트 다운을 STRING 으로 바꿔줌 */
        fun formatCountdown(secondsUntilFinished: Int): String

        /** 카운트 다운 끝날때 */
        fun onLoadingStopped()
    }

    fun stopLoading() {
        findViewById<Button>(IdRes.button).isEnabled = true
        findViewById<AVLoadingIndicatorView>(IdRes.loading_view).smoothToHide()
    }

    /**
     * A non-zero value disables the button and shows the text from formatCountdown; with no
     * listener the text is left unchanged. Zero calls onLoadingStopped and re-enables the button
     * without changing its text.
     */
    fun showCountdown(seconds: Int) {

        if (seconds == 0) {
            listener?.onLoadingStopped() // Callback when countdown finishes
            findViewById<Button>(IdRes.button).isEnabled = true

        } else {
            listener?.apply {
                setText(formatCountdown(seconds))
            }
            findViewById<Button>(IdRes.button).isEnabled = false
        }
    }

    fun startLoading() {
        findViewById<Button>(IdRes.button).apply {
            isEnabled = false
            text = ""
        }
        findViewById<AVLoadingIndicatorView>(IdRes.loading_view).smoothToShow()
    }

    fun startCountdown(totalSeconds: Int) {
        val millisInFuture = (totalSeconds * 1000).toLong()
        // This disables the FrameLayout itself; the inner Button is disabled by the first onTick
        // through showCountdown.
        this.isEnabled = false

        timer?.cancel() // Cancel any previous timer
        timer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up, so 2400 ms remaining shows as 3 and 1 ms shows as 1; zero only comes
                // from onFinish.
                val secondsUntilFinished = ((millisUntilFinished + 999) / 1000).toInt()
                showCountdown(secondsUntilFinished) // Display the remaining seconds
            }

            override fun onFinish() {
                showCountdown(0)
            }
        }
        timer!!.start()
    }

    init {
        init(context)
    }

    var listener: LoadingButtonListener? = null
    var timer: CountDownTimer? = null

    /**
     * Passing null also cancels any running countdown, so no further ticks or onFinish call reach
     * showCountdown.
     */
    fun setButtonInterface(listener: LoadingButtonListener?) {
        if (listener == null) {
            timer?.cancel()
        }
        this.listener = listener
    }

    fun setText(text: String) {
        findViewById<Button>(IdRes.button).apply {
            this.text = text
        }
    }

    private fun init(context: Context) {
        // The layout must be inflated before any findViewById call, since every method looks its
        // views up by id each time.
        inflate(context, LayoutRes.com_tt_design_loading_button, this)
        findViewById<AVLoadingIndicatorView>(IdRes.loading_view)
            .apply {
                setIndicator("com.cyvetra.android.design.progress.TTBallPulseIndicator")
            }
        findViewById<Button>(IdRes.button).setOnClickListener {
            listener?.apply {
                loadingButtonClick(this@TTLoadingButton)
            }
        }
    }


}
