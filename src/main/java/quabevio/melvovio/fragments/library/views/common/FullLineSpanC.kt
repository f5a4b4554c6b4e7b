/*
 * Span function that gives one grid item the whole width of its line.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object FullLineSpanC : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
        // The span tracks the current column count: 2 columns give a span of 2 and 5 columns give
        // 5.
        return GridItemSpan(scope.maxLineSpan)
    }
}
