/*
 * Click handler for one filter option: invoking it closes the filter menu first, then passes the
 * bound filter to onFilterChange.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import quabevio.melvovio.fragments.library.models.LibraryFilter

class LibraryFilterOptionClick(
    private val setFilterExpanded: (Boolean) -> Unit,
    private val onFilterChange: (LibraryFilter) -> Unit,
    private val filter: LibraryFilter
) : () -> Unit {
    override fun invoke() {
        setFilterExpanded(false)
        onFilterChange(filter)
    }
}
