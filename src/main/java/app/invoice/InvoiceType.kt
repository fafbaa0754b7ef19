/*
 * Invoice kinds, each tied to a fixed code string.
 */
package app.invoice

enum class InvoiceType(val code: String) {
    Member("EG0213"),
    Phone("3J0002")
}
