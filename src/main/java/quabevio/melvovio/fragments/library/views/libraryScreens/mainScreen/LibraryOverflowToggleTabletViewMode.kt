/*
 * Overflow menu action: it closes the dropdown first, then calls the callback that toggles the
 * tablet view mode.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

class LibraryOverflowToggleTabletViewMode(
    private val setDropdownEnabled: (Boolean) -> Unit,
    private val toggleTabletViewMode: () -> Unit
) : () -> Unit {
    override fun invoke() {
        setDropdownEnabled(false)
        toggleTabletViewMode()
    }
}
