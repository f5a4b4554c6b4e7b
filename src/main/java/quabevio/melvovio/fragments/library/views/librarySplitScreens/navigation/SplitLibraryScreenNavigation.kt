package quabevio.melvovio.fragments.library.views.librarySplitScreens.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import quabevio.melvovio.common.navigation.redirectRoute
import quabevio.melvovio.fragments.library.viewModels.LibrarySplitViewModel
import quabevio.melvovio.fragments.library.views.librarySplitScreens.mainLibrarySplitScreen.LibrarySplitMainScreen
import quabevio.melvovio.fragments.library.views.librarySplitScreens.splitLibraryBookSetScreen.splitLibraryBookSetMainScreen.SplitLibraryBookSetMainScreen
import quabevio.melvovio.fragments.library.views.librarySplitScreens.splitLibraryBookSetScreen.splitLibraryBookSetSearchScreen.SplitLibraryBookSetSearchScreen
import quabevio.melvovio.fragments.main.util.MainViewBackHandler
import quabevio.melvovio.fragments.reader.view.navigation.bibleWebViewSplitWindow
import quabevio.melvovio.fragments.split.models.SplitWindowStateModel

import core.otBook.library.otLibrary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
internal fun SplitLibraryNavigation(
    splitStateModel: SplitWindowStateModel,
    libraryViewModel: LibrarySplitViewModel,
    splitNavController: NavHostController,
    onViewModelChanged: (viewModel: ViewModel) -> Unit,
    splitWindowDragResizing: Boolean,
) {
    //need to handle the lifecycle manually in a split view
    // ViewModels are cleared when the app disappears, not when the associated view disappears
    // important because there are different 'flows' when coming from two view but same viewmodel
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner so the view model observer is added once per owner and removed
    // when this composable leaves, not when the view model is cleared.
    DisposableEffect(lifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(libraryViewModel)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(libraryViewModel)
        }
    }

    //here start with the redirect in order to able to restart the screen by recreating new instance
    val startDestination = "navigation_redirect_route"
    NavHost(
        navController = splitNavController,
        startDestination = startDestination
    ) {
        // Entering this route again runs its first LaunchedEffect again, so the library fetch
        // repeats on every return to the main screen.
        composable(SplitLibraryScreenRoutes.SplitLibraryMainScreen.route) {
            LaunchedEffect(Unit) {
                // The fetch runs on Dispatchers.IO so library loading does not block the main
                // thread; it is cancelled if this screen leaves composition.
                launch(Dispatchers.IO) {
                    otLibrary.getInstance().fetchLibrary(
                        false, "SplitLibraryScreenNavigation-LaunchedEffect", null
                    )
                }
            }
            // Called during composition, so it runs on every recomposition and keeps this view
            // model reported as the active one for this side of the split.
            onViewModelChanged(libraryViewModel)
            // An empty handler swallows back presses on the first screen so the split pane is not
            // popped to the redirect start route.
            BackHandler {}
            LibrarySplitMainScreen(libraryViewModel,splitNavController)
            //launched effect will only execute when ***function arg changes
            LaunchedEffect(splitNavController){
                //this is the first screen so try to recover the last open screen
                splitStateModel.onParallelLoaded()
                //here check if reading again, if so, make a "navigation" to the reading screen
                splitStateModel.checkIfUserWasReadingLastAndNavigateIfSo()
            }
            // Any() makes a new key on every recomposition, so this effect restarts each time the
            // main screen recomposes and re-marks the user as not reading.
            LaunchedEffect(Any()){
                //this doesn't mean they used the back just yet?. this is useful after
                splitStateModel.isUserReading(false)
            }
        }
        composable(
            route = SplitLibraryScreenRoutes.SplitLibraryBookSetScreen.route,
            arguments = listOf(navArgument("productId") {
                // The value is read with getLong and falls back to -1 only when the arguments
                // bundle itself is null.
                type = NavType.LongType
                nullable = false
            }),
        ) { backStackEntry ->
            val productId: Long = backStackEntry.arguments?.getLong("productId") ?: -1L

            onViewModelChanged(libraryViewModel)
            // Cleanup happens only when the back press will really be handled by this split pane;
            // otherwise the book set data stays for the screen still showing it.
            BackHandler {
                //very important for bible... this is called for any screen divide, so to help clear
                // stuff that will never be used again
                if(MainViewBackHandler.willBackBeCalledForSplit() ) {
                    libraryViewModel.cleanupBookSetScreenDisplayData()
                }
            }
            SplitLibraryBookSetMainScreen(libraryViewModel,productId)
            LaunchedEffect(Any()){
                //this doesn't mean they used the back just yet?. this is useful after
                // just to immediately let now they moved away from this
                splitStateModel.isUserReading(false)
            }
        }
        composable(route = SplitLibraryScreenRoutes.SplitLibraryBookSetSearchScreen.route,
            ) {
            onViewModelChanged(libraryViewModel)
            BackHandler {
                //very important for bible... this is called for any screen divide, so to help clear
                // stuff that will never be used again
                if(MainViewBackHandler.willBackBeCalledForSplit() ) {
                    libraryViewModel.cleanupBookSetScreenDisplayData()
                }
            }
            // Popping first and then cleaning means the search state is cleared only after the
            // back stack has moved off this screen.
            SplitLibraryBookSetSearchScreen(libraryViewModel){
                splitNavController.popBackStack()
                //important for the view model
                libraryViewModel.cleanupBookSetSearchScreen()}
            LaunchedEffect(Any()){
                //this doesn't mean they used the back just yet?. this is useful after
                // just to immediately let now they moved away from this
                splitStateModel.isUserReading(false)
            }
        }
        // The reader route is registered with the same callback, so the reader's own view model
        // becomes the active one and reading is set to true.
        bibleWebViewSplitWindow(
            2,
            splitWindowDragResizing,
            { viewModel ->
                onViewModelChanged(viewModel)//helps to dettect which one is active view model in split mode, body (left or right)
                splitStateModel.isUserReading(true)
            })

        //here after all composables, the last call will actually set the home screen start state displayed
        redirectRoute(
            SplitLibraryScreenRoutes.SplitLibraryMainScreen.route,
            splitNavController
        )
    }
}
