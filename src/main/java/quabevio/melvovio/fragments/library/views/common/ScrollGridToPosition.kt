/*
 * Jumps the grid to the item at position without animation; it suspends, so it must be called from
 * a coroutine.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.lazy.grid.LazyGridState

internal suspend fun scrollGridToPosition(
    gridState: LazyGridState,
    position: Int
) {
    gridState.scrollToItem(position)
}
