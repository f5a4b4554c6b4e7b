/*
 * Draws a lazy-list header row for the section of one book's content results; the item scope is
 * not used.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import quabevio.melvovio.fragments.search.data.SearchBookContentResults

internal class SearchResultSectionHeader(
    private val bookContentResult: SearchBookContentResults,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SearchResultSection(bookContentResult.section)
    }
}
