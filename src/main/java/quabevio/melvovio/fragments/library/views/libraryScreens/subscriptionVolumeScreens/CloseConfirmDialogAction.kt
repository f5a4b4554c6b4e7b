/*
 * Closes the confirm dialog by setting its shared visibility flag to false whenever it is invoked.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.runtime.MutableState

private class CloseConfirmDialogAction(private val showConfirmDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showConfirmDialog.value = false
    }
}
