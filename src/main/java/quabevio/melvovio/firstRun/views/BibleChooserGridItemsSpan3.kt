/*
 * Wraps a span function so a grid index resolves to items[index] before span computes that cell's
 * GridItemSpan.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import quabevio.melvovio.firstRun.models.IFirstRunBible

class BibleChooserGridItemsSpan3(private val span: (LazyGridItemSpanScope, IFirstRunBible) -> GridItemSpan, private val items: List<IFirstRunBible>):
    (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =span.invoke(scope,items[index])
}
