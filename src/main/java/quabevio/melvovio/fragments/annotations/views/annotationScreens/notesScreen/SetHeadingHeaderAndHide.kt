/*
 * A callback for the dropdown's heading entry. It passes HEADING to the toolbar model's
 * header-level action and then closes the dropdown.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.MutableState

import quabevio.melvovio.fragments.annotations.models.dataModels.NoteEditHeaderEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorToolbarStateModel

class SetHeadingHeaderAndHide(
    private val toolbarStateModel: NoteEditorToolbarStateModel,
    private val showDropdown: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        toolbarStateModel.setHeaderLevel.invoke(NoteEditHeaderEnum.HEADING)
        // The dropdown is closed after the level change, in the same call.
        showDropdown.value = false
    }
}
