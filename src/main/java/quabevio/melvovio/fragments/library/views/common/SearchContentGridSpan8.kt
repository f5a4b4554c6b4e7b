package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem

/** Maps a [SearchContentGrid] index to the span of the item at that index. */
class SearchContentGridSpan8(
    private val span: (LazyGridItemSpanScope, ILibraryItem) -> GridItemSpan,
    private val items: List<ILibraryItem>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The span callback receives the grid scope, so it can read maxLineSpan to make an item full
     * width.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
