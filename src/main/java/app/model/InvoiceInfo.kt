/*
 * Holds checkout invoice settings, filled in one pass by fromJson from a JSON object. Callers
 * create it empty and then call fromJson. That call gathers form-field definitions and carrier
 * choices into lists. It also copies the chosen format, title, tax id, carrier and address into
 * properties that outside code can read but not set.
 */
package app.model

import hd.tintint.l.android.TTCheckOutActivity
import hd.tintint.l.android.modal.Address

import java.util.ArrayList

import org.json.JSONObject

class InvoiceInfo {

    var billingFormats: ArrayList<TTCheckOutActivity.FormField> = ArrayList() //發票設定
        private set

    var carrierTypes: ArrayList<String> = ArrayList() //載具選項
        private set

    var address: Address = Address()
        private set

    var format: String = ""
        private set

    var title: String = ""
        private set

    var taxId: String = ""
        private set

    var carrierType: String = ""
        private set

    var carrierMobileBarcode: String = ""
        private set

    /**
     * A null object returns at once and leaves every property as it was; new list entries are
     * appended after whatever the lists already hold.
     */
    fun fromJson(jsonObject: JSONObject?) {
        jsonObject ?:return
        val formats = jsonObject.optJSONArray("formats")
        if(formats != null && formats.length() > 0) {
            formats.let {
                val size = it.length()
                for (i in 0 until size) {
                    val formField = TTCheckOutActivity.FormField(it.optJSONObject(i))
                    billingFormats.add(formField)
                }
            }
        }
        val carrierTypes = jsonObject.optJSONArray("carrier_types")
        if(carrierTypes != null && carrierTypes.length() > 0) {
            carrierTypes.let {
                val size = it.length()
                for (i in 0 until size) {
                    val option = it.optString(i, "")
                    // Blank entries are dropped, so ["a", ""] yields only "a".
                    if(option.isNotEmpty()) {
                        this.carrierTypes.add(option)
                    }
                }
            }
        }
        // When "address" is absent or not an object, the previous address is kept.
        jsonObject.optJSONObject("address")?.let {
            this.address = Address(it)
        }
        this.format = jsonObject.optString("format", "")
        this.title = jsonObject.optString("title", "")
        this.taxId = jsonObject.optString("taxid", "")
        this.carrierType = jsonObject.optString("carrier_type", "")
        this.carrierMobileBarcode = jsonObject.optString("carrier_mobile_barcode", "")
        // Android's optString can return the text "null" for a JSON null, which becomes an empty
        // barcode here.
        if (this.carrierMobileBarcode == "null") {
            this.carrierMobileBarcode = ""
        }
    }

}
