/*
 * Turns the blockquote toolbar action into a plain callback that first asks the toolbar model to
 * create a blockquote.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.MutableState

import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorToolbarStateModel

class CreateBlockquoteAndHide(
    private val toolbarStateModel: NoteEditorToolbarStateModel,
    private val showDropdown: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        toolbarStateModel.createBlockquote.invoke()
        // Closes the dropdown only after the blockquote action has been called.
        showDropdown.value = false
    }
}
