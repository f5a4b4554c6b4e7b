/*
 * Tab click handler: it holds one route and forwards that route to onTabClicked when invoked, so
 * each tab has its own callback bound to its route.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen.navigation.LibraryMainScreenRoutes

class LibraryTabClick(
    private val onTabClicked: (LibraryMainScreenRoutes) -> Unit,
    private val tab: LibraryMainScreenRoutes
) : () -> Unit {
    override fun invoke() {
        onTabClicked(tab)
    }
}
