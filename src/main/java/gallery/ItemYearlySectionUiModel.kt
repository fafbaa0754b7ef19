/*
 * A gallery header for a year section that carries only its title.
 */
package gallery

data class ItemYearlySectionUiModel(
    val sectionTitle: String
) : GalleryItem(ItemViewType.YearlySection)
