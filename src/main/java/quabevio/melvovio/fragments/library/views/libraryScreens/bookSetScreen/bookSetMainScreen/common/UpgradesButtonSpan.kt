/*
 * Span callback that returns GridItemSpan(scope.maxLineSpan), making its item take the whole row,
 * the same result FullLineSpan gives.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

object UpgradesButtonSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
        return GridItemSpan(scope.maxLineSpan)
    }
}
