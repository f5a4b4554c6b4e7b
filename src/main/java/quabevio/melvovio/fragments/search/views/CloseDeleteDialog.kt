/*
 * Callback that hides the delete dialog by setting its shared visibility flag to false.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.runtime.MutableState

internal class CloseDeleteDialog(
    private val deleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        deleteDialog.value = false
    }
}
