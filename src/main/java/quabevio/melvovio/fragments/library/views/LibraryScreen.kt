/*
 * Shows the library screen by passing its start route, three view models and a navigation
 * controller, unchanged and in order, to LibraryNavigation, which does the routing.
 */
package quabevio.melvovio.fragments.library.views

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.navigation.LibraryNavigation
import quabevio.melvovio.store.viewModels.RecommendedSubscriptionAdViewModel
import quabevio.melvovio.store.viewModels.WishListViewModel

@Composable
fun LibraryScreen(
    startDestination: String,
    libraryViewModel: LibraryViewModel,
    recommendedSubscriptionViewModel: RecommendedSubscriptionAdViewModel,
    wishListViewModel: WishListViewModel,
    controller: NavHostController = rememberNavController()
) {
    LibraryNavigation(
        startDestination,
        libraryViewModel,
        recommendedSubscriptionViewModel,
        wishListViewModel,
        controller
    )
}
