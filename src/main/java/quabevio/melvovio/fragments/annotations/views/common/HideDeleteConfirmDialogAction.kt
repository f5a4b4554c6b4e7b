package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.MutableState

/**
 * Action to hide the delete confirmation dialog.
 */
class HideDeleteConfirmDialogAction(
    private val showDeleteConfirmDialog: MutableState<Boolean>
) : () -> Unit {
    /**
     * Clears the flag so the dialog leaves composition on the next recomposition.
     */
    override fun invoke() {
        showDeleteConfirmDialog.value = false
    }
}
