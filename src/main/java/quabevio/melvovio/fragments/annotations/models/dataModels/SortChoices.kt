/*
 * Integer codes for the sort orders: date 0, title 1, verse 2.
 */
package quabevio.melvovio.fragments.annotations.models.dataModels

interface SortChoices {
    companion object {
        const val DATE = 0
        const val TITLE = 1
        const val VERSE = 2
    }
}
