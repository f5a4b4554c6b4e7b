/*
 * Fixed route strings for the two book set destinations, one object per screen.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.navigation

sealed class BookSetScreenRoutes(val route: String)  {
    object MainBookSetScreen: BookSetScreenRoutes("book_set_main_screen")
    object BookSetSearchScreen: BookSetScreenRoutes("book_set_search_screen")

}
