/*
 * A callback that sets the delete-dialog flag and clears the dropdown flag in one call, so the
 * menu closes as the dialog opens.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.MutableState

class ShowDeleteDialogAndHideDropdown(
    private val showDeleteDialog: MutableState<Boolean>,
    private val showDropdown: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = true
        showDropdown.value = false
    }
}
