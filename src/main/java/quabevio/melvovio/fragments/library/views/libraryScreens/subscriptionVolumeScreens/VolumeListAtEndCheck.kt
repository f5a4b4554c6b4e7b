package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.foundation.lazy.LazyListState

// True when the last item of the list is visible
private class VolumeListAtEndCheck(
    private val listState: LazyListState
) : () -> Boolean {
    override fun invoke(): Boolean {
        val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
        // An empty list gives a null index, so this is false even though totalItemsCount - 1 is
        // -1.
        return lastVisibleItem?.index == listState.layoutInfo.totalItemsCount - 1
    }
}
