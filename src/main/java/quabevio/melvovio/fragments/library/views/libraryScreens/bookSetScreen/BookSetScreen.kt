/*
 * Shows a book set by creating its own nested navigation controller and handing it, along with the
 * library's controller and the screen arguments, to BookSetNavigation.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.navigation.BookSetNavigation

@Composable
fun BookSetScreen(libraryViewModel: LibraryViewModel, libraryNavController: NavHostController, bookSetId: Long, optStartTabIndex: Int) {

    //Create the navController for the book set screens
    val bookSetScreenNavController = rememberNavController()

    // BookSetNavigation gets both controllers, and rememberNavController keeps the nested one
    // across recompositions.
    BookSetNavigation(libraryViewModel, libraryNavController, bookSetScreenNavController, bookSetId, optStartTabIndex)
}
