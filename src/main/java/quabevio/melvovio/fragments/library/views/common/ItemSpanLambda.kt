/*
 * Turns a span function that takes an item into the index-based form lazy grids use, resolving
 * each index against items.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class ItemSpanLambda(
    private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    private val items: List<Any>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // The index must be within items; the span comes entirely from the wrapped function.
        return span(scope, items[index])
    }
}
