/*
 * Holds a name, phone and address as read-only state flows and derives a boolean flag from them;
 * setAddressValue stores the three values and then recomputes the flag through checkDisplay.
 */
package app.address

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AddressCellViewModel: ViewModel() {
    private val nameState = MutableStateFlow("")
    val name: StateFlow<String> = nameState.asStateFlow()

    private val phoneState = MutableStateFlow("")
    val phone: StateFlow<String> = phoneState.asStateFlow()

    private val addressState = MutableStateFlow("")
    val address: StateFlow<String> = addressState.asStateFlow()

    private val validState = MutableStateFlow(false)
    val valid: StateFlow<Boolean> = validState.asStateFlow()

    /**
     * Sets validState to true only when all three current values are empty, so ("", "", "") yields
     * true and ("Ann", "", "") yields false.
     */
    private fun checkDisplay() {
        viewModelScope.launch {
            (name.value.isEmpty() && phone.value.isEmpty() && address.value.isEmpty()).apply {
                validState.emit(this)
            }
        }
    }

    fun setAddressValue(name: String, phone: String, address: String) {
        viewModelScope.launch { nameState.emit(name)  }
        viewModelScope.launch { phoneState.emit(phone)  }
        viewModelScope.launch { addressState.emit(address)  }
        checkDisplay()
    }
}
