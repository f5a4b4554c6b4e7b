/*
 * Click handler that passes its stored filter to onFilterChange but ignores the click while
 * favorites are being edited.
 */
package quabevio.melvovio.fragments.library.views.common

import quabevio.melvovio.fragments.library.models.LibraryFilter

internal class TabletFilterClick(
    private val isEditingFavorites: Boolean,
    private val onFilterChange: (LibraryFilter) -> Unit,
    private val filter: LibraryFilter
) : Function0<Unit> {
    override fun invoke() {
        if (!this.isEditingFavorites) {
            this.onFilterChange(this.filter)
        }
    }

}
