/*
 * Supplies a grid span callback that always asks for the scope's maxLineSpan, so the item fills
 * every column of its row.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Make the item span the full grid row.
 */
object FullLineSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    override operator fun invoke(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(scope.maxLineSpan)
}
