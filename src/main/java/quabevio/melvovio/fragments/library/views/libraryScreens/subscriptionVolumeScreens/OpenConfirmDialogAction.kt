/*
 * Opens the confirm dialog only when at least one volume has been chosen.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct

private class OpenConfirmDialogAction(
    private val volumesChosen: SnapshotStateMap<Long, ILibraryProduct>,
    private val showConfirmDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // An empty selection leaves the flag untouched. A map holding entries for two volumes sets
        // it to true.
        if (volumesChosen.isNotEmpty()) {
            showConfirmDialog.value = true
        }
    }
}
