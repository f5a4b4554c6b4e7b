/*
 * Adapts a per-item span function to the lazy grid's index-based span callback. It passes the
 * grid's span scope through unchanged together with items[index]; an index outside the list
 * throws.
 */
package quabevio.melvovio.common.verseChooser.views

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import unnamed.ReferenceItem

public class VerseChooserItemSpan(
    private val span: (LazyGridItemSpanScope, ReferenceItem) -> GridItemSpan,
    private val items: List<ReferenceItem>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    public override operator fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
