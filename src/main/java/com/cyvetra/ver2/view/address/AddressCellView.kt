/*
 * Address card that inflates its layout into itself and forwards pencil and add-button taps to an
 * AddressListener. It mirrors its view model's name, phone, address and valid flows onto the text
 * fields and onto the visibility of the address group and add button. Callers push values through
 * saveAddress, but those values reach the screen only through the flow collectors, which start
 * only when the context is a LifecycleOwner.
 */
package com.cyvetra.ver2.view.address

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.address.AddressCellViewModel
import app.binding.AddressItemBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class AddressCellView(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {

    val binding: AddressItemBinding = AddressItemBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * This is null when the context is not a LifecycleOwner, for example a wrapped context; then
     * no flow is collected and the card never updates.
     */
    private val lifecycleOwner: LifecycleOwner? = context as? LifecycleOwner

    var listener: AddressListener? = null

    val viewModel = AddressCellViewModel()

    /**
     * Runs after binding and viewModel are set, because the property initialisers above run first,
     * in declaration order.
     */
    init {
        bindClickListeners()
        observeViewModel()
    }

    private fun bindClickListeners() {
        binding.pencil.setOnClickListener {
            listener?.onPrimaryClick()
        }

        binding.addAddressButton.setOnClickListener {
            listener?.onSecondaryClick()
        }
    }


    private fun observeViewModel() {
        lifecycleOwner?.let { owner ->
            owner.lifecycleScope?.launchWhenCreated {
                // Each collector gets its own child coroutine because collectLatest suspends until
                // its flow completes, so sequential calls would block the later collectors.
                launch {
                    viewModel.name.collectLatest { nameValue ->
                        binding.nameText.text = nameValue
                    }
                }

                launch {
                    viewModel.phone.collectLatest { phoneValue ->
                        binding.phoneText.text = phoneValue
                    }
                }

                launch {
                    viewModel.address.collectLatest { addressValue ->
                        binding.addressText.text = addressValue
                    }
                }

                launch {
                    viewModel.valid.collectLatest { isValid ->

                        if (isValid) {
                            binding.addressGroup.visibility = GONE
                            binding.addAddressButton.visibility = VISIBLE
                        } else {
                            binding.addressGroup.visibility = VISIBLE
                            binding.addAddressButton.visibility = GONE
                        }
                    }
                }
            }
        }
    }

    fun saveAddress(name: String, phone: String, address: String) {
        viewModel.setAddressValue(name = name, phone = phone, address = address)
    }

    fun setAddressListener(listener: AddressListener) {
        this.listener = listener
    }

    interface AddressListener {
        fun onPrimaryClick()
        fun onSecondaryClick()
    }
}
