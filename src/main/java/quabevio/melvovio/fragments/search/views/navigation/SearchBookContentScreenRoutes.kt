/*
 * Builds the navigation route strings for the book-content search screens. Each screen is a data
 * object that carries a base route. Objects that take arguments also hold their argument key names
 * as constants, plus a withArgs function that appends values to the base route as path segments or
 * query parameters.
 */
package quabevio.melvovio.fragments.search.views.navigation

import quabevio.melvovio.common.toNavArgs
import quabevio.melvovio.fragments.search.data.Command

import unnamed.SearchFilter

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

sealed class SearchBookContentScreenRoutes(val route: String) {
    data object SearchBookContentScreen : SearchBookContentScreenRoutes("search_book_content_screen_route") {
        const val startingSearch = "startingSearch"
        const val productId = "productId"
        fun withArgs(startingSearchString: String, productId: Long): String {
            // Blank input yields an empty startingSearch value. Otherwise the text is URL-encoded
            // as UTF-8 so that spaces and reserved characters survive in the query; for example,
            // "a b" becomes "a+b".
            val encodedStartingSearch = if(startingSearchString.isBlank())
                ""
            else
                URLEncoder.encode(startingSearchString, StandardCharsets.UTF_8.name())
            // The product id is a path segment and the search text is a query parameter. For
            // example, productId 7 and "cat" give
            // "search_book_content_screen_route/7?startingSearch=cat".
            return "$route/${productId}?startingSearch=$encodedStartingSearch"
        }
    }

    data object SetSearchRangeScreen : SearchBookContentScreenRoutes("set_search_range_screen_route")

    data object CreateOrEditCustomSearchRangeScreen : SearchBookContentScreenRoutes("create_or_edit_custom_search_range_screen") {
        const val filterId = "filterId"
        fun withArgs(filter: SearchFilter?): String {
            // A null filter maps to -1, so the route always has an id segment. For example, null
            // gives "create_or_edit_custom_search_range_screen/-1".
            val selectedId = filter?.let { it.GetObjectId() } ?: -1L
            return "$route/$selectedId"
        }
    }

    data object FilterResultsByBookScreen : SearchBookContentScreenRoutes("filter_results_by_book_screen")

    data object SearchBookContentOptionsScreen : SearchBookContentScreenRoutes("search_book_content_options_screen")

    data object SearchBookContentHistoryScreen : SearchBookContentScreenRoutes("search_book_content_history_screen")

    data object SearchBookContentAddSearchCommandScreen : SearchBookContentScreenRoutes("search_book_content_add_search_command_screen")
    data object SearchBookContentAddSearchCommandInfoScreen : SearchBookContentScreenRoutes("search_book_content_add_search_command_info_screen") {
        const val commandId = "commandId"
        fun withArgs(command: Command) = "${route}/${command.id}"
    }
    data object SearchBookContentOptionsOverviewScreen : SearchBookContentScreenRoutes("search_book_content_options_overview_screen")

    data object ChooseWordToSearchScreen : SearchBookContentScreenRoutes("choose_word_to_search_screen") {
        const val productId: String = "productId"
        const val words: String = "words"
        /**
         * toNavArgs turns the word list into the query text, using the "words" constant as its
         * key.
         */
        fun withArgs(productId: Long, wordsToChoose: List<String>) = "${route}/${productId}?${wordsToChoose.toNavArgs(words)}"
    }
}
