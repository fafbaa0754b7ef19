/*
 * Validates a phone carrier entry and tracks the chosen invoice type, exposing both as state
 * flows. checkPhoneCarrierValue writes a localized error to errorState, or an empty string once
 * the value passes. setType publishes the chosen InvoiceType. Both emit from viewModelScope.
 */
package app.invoice

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.res2.StringResources
import java.util.regex.Pattern
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class InvoicePersonalViewModel : ViewModel() {
    val typeState: MutableStateFlow<InvoiceType> = MutableStateFlow(InvoiceType.Member)
    val errorState: MutableStateFlow<String> = MutableStateFlow("")

    /**
     * Example: "/AB12+.-" passes; "/ab12345" fails on lower case, and "/AB1234" fails with only
     * six characters.
     */
    private fun isCarrierValid(carrier: String): Boolean {
        // '/' followed by 7 characters of digits, upper-case letters, '+', '-' or '.'
        val pattern = Pattern.compile("^/[\\dA-Z0-9+\\-\\.]{7}$")

        return pattern.matcher(carrier).matches()
    }

    fun checkPhoneCarrierValue(context: Context, carrier: String?) {
        viewModelScope.launch {
            if (carrier.isNullOrEmpty()) {
                errorState.emit(context.getString(StringResources.form_error_required_field))
            } else if (!isCarrierValid(carrier)) {
                errorState.emit(context.getString(StringResources.form_error_phone_carrier_invalid))
            } else {
                errorState.emit("")
            }
        }
    }

    fun setType(type: InvoiceType) {
        viewModelScope.launch {
            this@InvoicePersonalViewModel.typeState.emit(type)
        }
    }
}
