package quabevio.melvovio.fragments.library.views.librarySplitScreens

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import quabevio.melvovio.fragments.library.viewModels.LibrarySplitViewModel
import quabevio.melvovio.fragments.library.views.librarySplitScreens.navigation.SplitLibraryNavigation

/**
 * The controller defaults to a fresh one from rememberNavController, so it survives recomposition,
 * and callers may also pass their own or null.
 */
@Composable
fun SplitLibraryScreen(
    splitViewModel: LibrarySplitViewModel,
    controller: NavHostController? = rememberNavController()
) {
    // All split-library routing is handed to SplitLibraryNavigation with the same view model and
    // controller.
    SplitLibraryNavigation(splitViewModel, controller)
}
