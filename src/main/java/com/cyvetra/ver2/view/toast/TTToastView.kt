/*
 * Shows a text message by writing it into the inflated layout's message view and then passing this
 * view to AnimHelper.showAndHide.
 */
package com.cyvetra.ver2.view.toast

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.ToastBinding
import app.shared.AnimHelper

class TTToastView(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {
    private val binding = ToastBinding.inflate(LayoutInflater.from(context), this, true)

    fun showMessage(message: String) {
        binding.message.text = message
        AnimHelper.showAndHide(this, 300L, 1000)
    }
}
