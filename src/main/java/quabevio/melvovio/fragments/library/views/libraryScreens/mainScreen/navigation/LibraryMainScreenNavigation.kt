/*
 * Hosts the library main screen's three tab destinations in a NavHost driven by
 * mainScreenNavController, starting at whichever tab the view model currently holds. The cloud and
 * device screens receive libraryNavController so they can navigate beyond this host. The
 * recommended screen receives the subscription ad view model instead.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen.CloudScreen
import quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen.DeviceScreen
import quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen.RecommendedScreen
import quabevio.melvovio.store.viewModels.RecommendedSubscriptionAdViewModel
import androidx.navigation.NavHostController

@Composable
fun LibraryMainScreenNavigation(
    libraryViewModel: LibraryViewModel,
    recommendedSubscriptionViewModel: RecommendedSubscriptionAdViewModel,
    mainScreenNavController: NavHostController,
    libraryNavController: NavHostController
) {
    NavHost(
        navController = mainScreenNavController,
        startDestination = (libraryViewModel.currentLibraryTab.value as LibraryMainScreenRoutes).route
    ) {
        // Each registered route comes from LibraryMainScreenRoutes, so whatever tab the view model
        // holds resolves to one of these three destinations.
        composable(route = LibraryMainScreenRoutes.CloudScreen.route) {
            CloudScreen(libraryViewModel, libraryNavController)
        }
        composable(route = LibraryMainScreenRoutes.DeviceScreen.route) {
            DeviceScreen(libraryViewModel, libraryNavController)
        }
        composable(route = LibraryMainScreenRoutes.RecommendedScreen.route) {
            RecommendedScreen(libraryViewModel, recommendedSubscriptionViewModel)
        }
    }
}
