/*
 * Makes an item fill the grid's full line of maxLineSpan cells; in a 3-column grid the item takes
 * all 3 columns.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object LibraryVideoTrackCollectionsGridSpan : (LazyGridItemSpanScope) -> GridItemSpan {
  public override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(scope.maxLineSpan)
}
