/*
 * Span function for a lazy grid that makes an item take a whole line, whatever the item is.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object FullLineSpanA : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
        // maxLineSpan is the line's full cell count, so in a 3-column grid this returns a span of
        // 3.
        return GridItemSpan(scope.maxLineSpan)
    }
}
