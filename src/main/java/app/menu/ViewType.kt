/*
 * Row kinds for menu items, each with a distinct integer code.
 */
package app.menu

enum class  ViewType(val typeCode: Int) {
    Cell(0),
    Version(1),
    Divider(2),
    DividerLine(3)
}
