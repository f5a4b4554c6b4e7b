/*
 * Navigates to the video screen for the given id, always passing the fixed string "library" as the
 * route's second argument.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes

private class NavigateToVideoFunction(
    private val navController: NavHostController
) : (Long) -> Unit {
    override fun invoke(rid: Long) {
        val route = LibraryScreenRoutes.VideoScreen.withArgs(rid, "library")
        navController.navigate(route)
    }
}
