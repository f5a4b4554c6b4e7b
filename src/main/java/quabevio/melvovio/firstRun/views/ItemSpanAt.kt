/*
 * Adapts a per-Bible span function with receiver to the index-based (scope, index) form, passing
 * the grid's span scope through.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import quabevio.melvovio.firstRun.models.StoreFirstRunBible

class ItemSpanAt(private val span:LazyGridItemSpanScope.(StoreFirstRunBible)->GridItemSpan,
                 private val items:List<StoreFirstRunBible>) : (LazyGridItemSpanScope, Int)->GridItemSpan {

    override fun invoke(itemScope:LazyGridItemSpanScope, i:Int) : GridItemSpan {
        val item = items.get(i)
        // itemScope becomes span's receiver, exposing maxLineSpan.
        return span(itemScope, item)
    }
}
