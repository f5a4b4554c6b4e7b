/*
 * Overflow menu action: it closes the dropdown first, then calls the callback that toggles the
 * grid view.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

class LibraryOverflowToggleGridView(
    private val setDropdownEnabled: (Boolean) -> Unit,
    private val toggleGridView: () -> Unit
) : () -> Unit {
    override fun invoke() {
        setDropdownEnabled(false)
        toggleGridView()
    }
}
