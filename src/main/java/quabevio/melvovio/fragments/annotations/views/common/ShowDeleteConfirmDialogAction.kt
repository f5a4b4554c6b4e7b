package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.MutableState

/**
 * Action to show the delete confirmation dialog.
 */
class ShowDeleteConfirmDialogAction(
    private val showDeleteConfirmDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Sets the flag to true, which the dialog observes; showing it again while it is open
        // changes nothing.
        showDeleteConfirmDialog.value = true
    }
}
