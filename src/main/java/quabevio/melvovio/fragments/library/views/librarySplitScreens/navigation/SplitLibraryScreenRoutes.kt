/*
 * Defines the split library's navigation destinations as route strings. The book set screen's
 * route holds a productId placeholder, and withArgs fills that placeholder.
 */
package quabevio.melvovio.fragments.library.views.librarySplitScreens.navigation

sealed class SplitLibraryScreenRoutes(val route: String) {
    data object SplitLibraryMainScreen : SplitLibraryScreenRoutes("main_split_library_screen")

    data object SplitLibraryBookSetScreen : SplitLibraryScreenRoutes(
        "split_library_book_set_screen/{productId}"
    ) {
        const val baseRoute = "split_library_book_set_screen"
        const val productIdArg = "productId"

        /**
         * Builds a concrete path such as split_library_book_set_screen/42 for productId 42, which
         * matches the {productId} pattern in route. productIdArg names the argument to read back.
         */
        fun withArgs(productId: Long): String {
            return "$baseRoute/$productId"
        }
    }

    data object SplitLibraryBookSetSearchScreen : SplitLibraryScreenRoutes(
        "split_library_book_set_search_screen"
    )
}
