/*
 * Hosts the book set main screen's cloud, device and upgrades tabs under the caller's navigation
 * controller, opening on the tab held by the view model; tab changes go through the caller's
 * navigateToTab.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.BookSetCloudView
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.BookSetDeviceView
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.BookSetUpgradesView

@Composable
fun BookSetMainScreenNavigation(
    libraryViewModel: LibraryViewModel,
    bookSetScreenNavController: NavHostController,
    navigateToTab: (BookSetMainScreenRoutes) -> Unit
) {
    // With no current tab nothing is drawn; otherwise its route is the start destination, so
    // DeviceScreen opens on BookSetDeviceView.
    libraryViewModel.currentBookSetTab.value?.let { tab ->
        NavHost(
            bookSetScreenNavController,
            startDestination = tab.route
        ) {
            // The cloud and device views get navigateToTab to switch tabs; the upgrades view gets
            // only the view model.
            composable(BookSetMainScreenRoutes.CloudScreen.route) {
                BookSetCloudView(libraryViewModel, navigateToTab)
            }
            composable(BookSetMainScreenRoutes.DeviceScreen.route) {
                BookSetDeviceView(libraryViewModel, navigateToTab)
            }
            composable(BookSetMainScreenRoutes.UpgradesScreen.route) { BookSetUpgradesView(libraryViewModel) }
        }
    }
}
