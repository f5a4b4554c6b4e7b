/*
 * Overflow menu action: it hides the dropdown, then calls the callback that navigates to updates.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

class LibraryOverflowNavToUpdates(
    private val setDropdownEnabled: (Boolean) -> Unit,
    private val navToUpdates: () -> Unit
) : () -> Unit {
    override fun invoke() {
        setDropdownEnabled(false)
        navToUpdates()
    }
}
