/*
 * Callback that hides the sort menu by setting the shared Compose state to false.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.runtime.MutableState

private class CloseSortMenuAction(
    private val showSortMenu: MutableState<Boolean>
): () -> Unit {

    override fun invoke() {
        showSortMenu.value = false
    }

}
