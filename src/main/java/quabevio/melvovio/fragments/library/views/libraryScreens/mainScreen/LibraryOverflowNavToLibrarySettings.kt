/*
 * Overflow menu action: it closes the dropdown first, then calls the callback that navigates to
 * library settings.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

class LibraryOverflowNavToLibrarySettings(
    private val setDropdownEnabled: (Boolean) -> Unit,
    private val navToLibrarySettings: () -> Unit
) : () -> Unit {
    override fun invoke() {
        setDropdownEnabled(false)
        navToLibrarySettings()
    }
}
