/*
 * Hosts a nested navigation graph for one book set, with a main screen and a search screen keyed
 * by BookSetScreenRoutes. The inner controller switches between these two screens, while the outer
 * library controller leaves the book set area.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.BookSetMainScreen
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetSearchScreen.BookSetSearchScreen

@Composable
fun BookSetNavigation(
    libraryViewModel: LibraryViewModel,
    libraryNavController: NavHostController,
    bookSetNavController: NavHostController,
    bookSetId: Long,
    optStartTabIndex: Int
) {

    // Pops the outer library stack rather than the inner one, so back on the main screen exits the
    // whole book set view, then clears the view model's book set display data.
    val onBookSetMainScreenBackPressed: () -> Unit = {
        libraryNavController.popBackStack()
        libraryViewModel.cleanupBookSetScreenDisplayData()
    }

    NavHost(navController  = bookSetNavController, startDestination = BookSetScreenRoutes.MainBookSetScreen.route)
    {
        composable(BookSetScreenRoutes.MainBookSetScreen.route) {
            BookSetMainScreen(
                libraryViewModel,
                bookSetNavController,
                onBookSetMainScreenBackPressed,
                bookSetId,
                optStartTabIndex
            )
        }

        composable(BookSetScreenRoutes.BookSetSearchScreen.route) {
            // Unlike the main screen, search receives the library controller as well as the inner
            // one.
            BookSetSearchScreen(
                libraryViewModel,
                libraryNavController,
                bookSetNavController,

                )
        }
    }

}
