/*
 * Draws one lazy-list row holding a "more" item; clicking it reports the book results that the row
 * belongs to.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import quabevio.melvovio.fragments.search.data.SearchBookContentResults
import core.otRelatedContent.results.RCMoreItem

internal class MoreItemContent(
    private val rcMoreItem: RCMoreItem,
    private val onMoreClicked: (SearchBookContentResults) -> Unit,
    private val bookContentResult: SearchBookContentResults,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The item scope is not used; each recomposition builds a new MoreClickedAction around the
        // same callback and results.
        MoreItem(rcMoreItem, MoreClickedAction(onMoreClicked, bookContentResult))
    }
}
