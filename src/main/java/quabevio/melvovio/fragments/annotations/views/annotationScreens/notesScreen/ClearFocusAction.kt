/*
 * Clears editor focus when invoked: first through the supplied text-edit callback, then in the
 * note editor state model.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorStateModel

internal class ClearFocusAction(
    private val clearTextEditFocus: () -> Unit,
    private val editStateModel: NoteEditorStateModel,
) : () -> Unit {
    override fun invoke() {
        clearTextEditFocus()
        editStateModel.clearEditorFocus()
    }
}
