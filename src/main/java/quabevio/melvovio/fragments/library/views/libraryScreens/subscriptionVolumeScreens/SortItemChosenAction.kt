/*
 * Callback for one sort menu entry: it reports that entry to onSortItemChosen, then closes the
 * menu through the shared state.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.runtime.MutableState

import quabevio.melvovio.fragments.library.data.SVSortItem

private class SortItemChosenAction(
    private val onSortItemChosen: (SVSortItem) -> Unit,
    private val sortItem: SVSortItem,
    private val showSortMenu: MutableState<Boolean>
): () -> Unit {

    override fun invoke() {
        onSortItemChosen(sortItem)
        // This runs after the handler has been called.
        showSortMenu.value = false
    }

}
