/*
 * Starts a library fetch on the shared otLibrary instance, labelled with a navigation caller
 * string.
 */
package quabevio.melvovio.fragments.library.views.navigation

import core.otBook.library.otLibrary

internal object LibraryGraphFetchLibrary {

    fun fetch() {
        otLibrary.getInstance().fetchLibrary(false, "LibraryNavigation-LaunchedEffect", null)
    }
}
