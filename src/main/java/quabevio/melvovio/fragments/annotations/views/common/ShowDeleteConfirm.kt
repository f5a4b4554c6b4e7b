/*
 * Opens the delete confirmation dialog by setting its shared visibility flag to true.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.MutableState

class ShowDeleteConfirm(
    private val showDeleteConfirmDialog: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        showDeleteConfirmDialog.value = true
    }
}
