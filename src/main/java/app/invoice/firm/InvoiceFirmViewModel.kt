/*
 * Validates the firm name and tax ID fields of an invoice form and publishes one message per field
 * through a state flow. Each check launches a coroutine in the view model scope that emits either
 * a localized error string or an empty string, so observers of firmNameError and taxIdError see
 * the result of the latest check.
 */
package app.invoice.firm

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.res2.StringResources
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.regex.Pattern

/**
 * Invoice
 */
class InvoiceFirmViewModel : ViewModel() {

    /** private invoice ui states */
    private val firmNameState = MutableStateFlow("")
    private val taxIdState = MutableStateFlow("")

    /** get firm Name error */
    val firmNameError: MutableStateFlow<String>
        get() = firmNameState

    /** get tax id error */
    val taxIdError: MutableStateFlow<String>
        get() = taxIdState


    /** validating tax id */
    private fun validateTaxId(taxId: String): Boolean {
        // Accepts exactly eight digits and nothing else: "12345678" matches, while "1234567",
        // "123456789" and "1234-567" do not.
        val pattern = Pattern.compile("^(\\d{8})$")
        return pattern.matcher(taxId).matches()
    }


    /** Check firm name */
    fun checkFirmName(context: Context, firmName: String) {
        viewModelScope.launch {
            if (firmName.isEmpty()) {
                firmNameError.emit(context.getString(StringResources.form_error_required_field))
            } else {
                firmNameError.emit("")
            }
        }
    }

    /** Check tax ID */
    fun checkFirmTaxId(context: Context, taxId: String) {
        viewModelScope.launch {
            // The empty check comes first, so a blank field reports the required-field message
            // rather than the invalid-format one.
            if (taxId.isEmpty()) {
                taxIdError.emit(context.getString(StringResources.form_error_required_field))
            } else if (!validateTaxId(taxId)) {
                taxIdError.emit(context.getString(StringResources.form_error_tax_id_invalid))
            } else {
                taxIdError.emit("")
            }
        }
    }
}
