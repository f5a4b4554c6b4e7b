package quabevio.melvovio.fragments.library.views.librarySplitScreens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import quabevio.melvovio.fragments.library.viewModels.LibrarySplitViewModel
import quabevio.melvovio.fragments.split.viewModels.SplitWindowViewModel
import quabevio.melvovio.fragments.split.viewModels.SplitWindowViewModelFactory
import quabevio.melvovio.fragments.library.views.librarySplitScreens.navigation.SplitLibraryNavigation

/**
 * The controller defaults to a fresh one from rememberNavController, so it survives recomposition,
 * and callers may also pass their own (it must not be null).
 */
@Composable
fun SplitLibraryScreen(
    splitViewModel: LibrarySplitViewModel,
    controller: NavHostController? = rememberNavController()
) {
    // All split-library routing is handed to SplitLibraryNavigation with the same view model and
    // controller.
    SplitLibraryNavigation(viewModel<SplitWindowViewModel>(factory = SplitWindowViewModelFactory { }).splitStateModel.collectAsState().value, splitViewModel, controller!!, { }, false)
}
