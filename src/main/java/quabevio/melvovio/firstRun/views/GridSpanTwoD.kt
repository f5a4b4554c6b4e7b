package quabevio.melvovio.firstRun.views

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Makes a grid item span two columns. */
internal object GridSpanTwoD : Function1<LazyGridItemSpanScope, GridItemSpan> {
    /**
     * Always spans two columns whatever the scope, so the item takes a full row of a two-column
     * grid.
     */
    override operator fun invoke(scope: LazyGridItemSpanScope) = GridItemSpan(2)
}
