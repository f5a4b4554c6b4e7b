/*
 * Turns a per-highlighter span function into the index-based span callback a lazy grid takes:
 * invoke looks up items[index] and passes it on with the unchanged scope.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.highlightScreen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import unnamed.Highlighter

class ItemSpan(
    private val span    : (LazyGridItemSpanScope, Highlighter) -> GridItemSpan,
    private val items   : List<Highlighter>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {

    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
