package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Maps a grid index to the span of the item at that index.
internal class ItemSpanLookup(
  private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
  private val items: List<Any?>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
  /**
   * Resolves the item first, so the span function decides from the item itself rather than its
   * position; an out-of-range index throws.
   */
  public override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = this.span.invoke(scope, items.get(index))
}
