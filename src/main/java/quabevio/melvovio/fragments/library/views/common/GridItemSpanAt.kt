/*
 * Turns an item-based span function into the (scope, index) form a lazy grid takes, forwarding the
 * span scope unchanged together with items[index].
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class GridItemSpanAt(
    private val span : (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items : List<Any?>
) : (LazyGridItemSpanScope,Int) -> GridItemSpan {
    override fun invoke(scope : LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope,items[index])
    }
}
