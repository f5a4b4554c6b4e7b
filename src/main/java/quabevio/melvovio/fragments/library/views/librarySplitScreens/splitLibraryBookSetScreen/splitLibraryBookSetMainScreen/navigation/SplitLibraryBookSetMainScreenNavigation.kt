/*
 * Picks which book set tab view to compose by comparing the given route's string with each tab
 * object's route. The cloud and device views also get navigateToTab so they can switch tabs. The
 * upgrades view gets only the shared view model.
 */
package quabevio.melvovio.fragments.library.views.librarySplitScreens.splitLibraryBookSetScreen.splitLibraryBookSetMainScreen.navigation

import androidx.compose.runtime.Composable
import quabevio.melvovio.fragments.library.viewModels.LibrarySplitViewModel
import quabevio.melvovio.fragments.library.views.librarySplitScreens.splitLibraryBookSetScreen.splitLibraryBookSetMainScreen.SplitLibraryBookSetCloudView
import quabevio.melvovio.fragments.library.views.librarySplitScreens.splitLibraryBookSetScreen.splitLibraryBookSetMainScreen.SplitLibraryBookSetDeviceView
import quabevio.melvovio.fragments.library.views.librarySplitScreens.splitLibraryBookSetScreen.splitLibraryBookSetMainScreen.SplitLibraryBookSetUpgradesView

@Composable
fun SplitLibraryBookSetMainScreenNavigation(
    splitViewModel: LibrarySplitViewModel,
    routes: SplitLibraryBookSetMainScreenRoutes?,
    navigateToTab: (SplitLibraryBookSetMainScreenRoutes) -> Unit
) {
    // A null routes value, or a route string that matches no tab, matches no branch, so nothing is
    // composed. Because the when is used as a statement, it needs no else branch.
    when (routes?.route) {
        SplitLibraryBookSetMainScreenRoutes.CloudScreen.route -> {
            SplitLibraryBookSetCloudView(
                splitViewModel = splitViewModel,
                navigateToTab = navigateToTab
            )
        }

        SplitLibraryBookSetMainScreenRoutes.DeviceScreen.route -> {
            SplitLibraryBookSetDeviceView(
                splitViewModel = splitViewModel,
                navigateToTab = navigateToTab
            )
        }

        SplitLibraryBookSetMainScreenRoutes.UpgradesScreen.route -> {
            SplitLibraryBookSetUpgradesView(splitViewModel = splitViewModel)
        }
    }
}
