/*
 * Jumps a lazy list to the given item at zero offset, without animation, inside a coroutine.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.foundation.lazy.LazyListState

internal object ScrollToListItem {
    suspend operator fun invoke(listState: LazyListState, position: Int) {
        listState.scrollToItem(position, 0)
    }

}
