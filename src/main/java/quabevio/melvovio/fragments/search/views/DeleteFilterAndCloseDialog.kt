/*
 * Runs the given delete callback and then hides the dialog. The dialog is closed only after the
 * callback returns.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.runtime.MutableState

internal class DeleteFilterAndCloseDialog(
    private val onDeleteFilter: () -> Unit,
    private val deleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onDeleteFilter()
        deleteDialog.value = false
    }
}
