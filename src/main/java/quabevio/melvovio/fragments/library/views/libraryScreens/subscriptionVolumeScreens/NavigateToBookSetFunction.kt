/*
 * Builds the book-set route from an id and an optional tab, then navigates there. An empty
 * OptionalInt goes to the route builder unchanged.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import java.util.OptionalInt

private class NavigateToBookSetFunction(
    private val navController: NavHostController
) : (Long, OptionalInt) -> Unit {
    override fun invoke(bookSetId: Long, optTab: OptionalInt) {
        val route = LibraryScreenRoutes.BookSetScreen.withArgs(bookSetId, optTab)
        navController.navigate(route)
    }
}
