/*
 * Kinds of gallery entries, each with a fixed integer value.
 */
package gallery

enum class ItemViewType(val value: Int) {
    Photo(0),
    DailySection(1),
    YearlySection(2),
}
