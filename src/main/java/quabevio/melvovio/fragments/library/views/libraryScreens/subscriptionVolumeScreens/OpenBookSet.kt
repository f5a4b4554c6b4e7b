/*
 * Action that navigates to the book set screen, forwarding the index and the OptionalInt tab index
 * into the route arguments.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import java.util.OptionalInt

internal data class OpenBookSet(private val navController: NavHostController): (Long, OptionalInt) -> Unit {
    override fun invoke(index: Long, optionalTabIndex: OptionalInt) {
        // Both arguments go through unchanged; an empty OptionalInt is not replaced here.
        navController.navigate(LibraryScreenRoutes.BookSetScreen.withArgs(
            index, optionalTabIndex
        ))
    }
}
