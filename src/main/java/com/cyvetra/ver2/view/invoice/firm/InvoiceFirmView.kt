/*
 * A FrameLayout that inflates a firm-name field, a tax-id field and an address cell, and pairs
 * them with its own InvoiceFirmViewModel. When either text field loses focus, its current text
 * goes to the view model for checking. The view model reports results through error flows, which
 * are shown on the matching field only when the context is a LifecycleOwner. Error clicks and
 * address-cell clicks are passed on to the optional Listener, and the host fills and reads the
 * fields through the setters and trimmed getters.
 */
package com.cyvetra.ver2.view.invoice.firm

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.binding.InvoiceFirmBinding
import com.cyvetra.android.design.view.TTEditTextView
import com.cyvetra.ver2.view.address.AddressCellView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.res2.StringResources
import app.invoice.firm.InvoiceFirmViewModel

class InvoiceFirmView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

  private val binding = InvoiceFirmBinding.inflate(LayoutInflater.from(context), this, true)
  /**
   * This is null when the context is not a LifecycleOwner, in which case checks still run but
   * their errors are never displayed.
   */
  private val lifecycleOwner = context as? LifecycleOwner
  val viewModel = InvoiceFirmViewModel()
  var listener: Listener? = null

  init {
    bindListeners()
    observeViewModel()
  }

  private fun bindListeners() {
    binding.etFirmName.setHint(StringResources.billing_invoice_firm_name_hint)
    binding.etFirmTaxId.setHint(StringResources.billing_invoice_firm_tax_id_hint)

    binding.etFirmName.setListener(object : TTEditTextView.EditTextListener {
      override fun onFocusChanged(tag: String, focused: Boolean) {
        // Checks run only when focus leaves the field, not on each keystroke, since onTextChanged
        // does nothing.
        if (!focused) {
          viewModel.checkFirmName(context, binding.etFirmName.text)
        }
      }

      override fun onErrorClicked(tag: String, errorText: String?) {
        // A null or empty error text is dropped; anything else goes to the listener as
        // onTextChanged.
        if (!errorText.isNullOrEmpty()) {
          listener?.onTextChanged(errorText)
        }
      }

      override fun onTextChanged(tag: String, text: String) {}
    })

    binding.etFirmTaxId.setListener(object : TTEditTextView.EditTextListener {
      override fun onFocusChanged(tag: String, focused: Boolean) {
        if (!focused) {
          viewModel.checkFirmTaxId(context, binding.etFirmTaxId.text)
        }
      }

      override fun onErrorClicked(tag: String, errorText: String?) {
        if (!errorText.isNullOrEmpty()) {
          listener?.onTextChanged(errorText)
        }
      }

      override fun onTextChanged(tag: String, text: String) {}
    })

    // Both clicks only notify the host, which must call setAddressInfo itself to change what the
    // cell shows.
    binding.addressCell.listener = object : AddressCellView.AddressListener {
      override fun onPrimaryClick() {
        listener?.onAddressSelected()
      }

      override fun onSecondaryClick() {
        listener?.onAddressCleared()
      }
    }
  }

  // Shows or clears the field errors emitted by the view model.
  private fun observeViewModel() {
    lifecycleOwner?.let {
      // Collection waits until the owner is at least CREATED, and lifecycleScope cancels both
      // collectors when the owner is destroyed.
      it.lifecycleScope.launchWhenCreated {
        launch {
          viewModel.firmNameError.collectLatest {
            // An empty string means the field is valid and clears any shown error.
            if (it.isNotEmpty()) {
              binding.etFirmName.showError(it)
            } else {
              binding.etFirmName.clearError()
            }
          }
        }

        launch {
          viewModel.taxIdError.collectLatest {
            if (it.isNotEmpty()) {
              binding.etFirmTaxId.showError(it)
            } else {
              binding.etFirmTaxId.clearError()
            }
          }
        }
      }
    }
  }

  fun setAddressInfo(name: String, phone: String, address: String) {
    binding.addressCell.saveAddress(name, phone, address)
  }

  /**
   * Setting the text here starts no check, because checks in this view fire only on focus loss.
   */
  fun setFirmInfo(firmName: String, firmTaxId: String) {
    binding.etFirmName.text = firmName
    binding.etFirmTaxId.text = firmTaxId
  }

  fun getAddressFirmName(): String {
    // The result is trimmed, so "  Foo " returns "Foo", while the field keeps its spaces.
    return binding.etFirmName.text.trim()
  }

  fun getAddressTaxId(): String {
    return binding.etFirmTaxId.text.trim()
  }

  fun setFirmName(firmName: String) {
    binding.etFirmName.text = firmName
  }

  fun setFirmTaxId(taxId: String) {
    binding.etFirmTaxId.text = taxId
  }

  /**
   * onTextChanged receives a clicked error message, not the field's text.
   */
  interface Listener {
    fun onTextChanged(errorText: String)

    fun onAddressSelected()

    fun onAddressCleared()
  }
}
