/*
 * Raises the edit-label dialog by setting the editor state model's flag to true; this action never
 * resets it to false.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorStateModel

internal class ShowEditLabelDialogAction(
    private val editStateModel: NoteEditorStateModel,
) : () -> Unit {
    override fun invoke() {
        editStateModel.updateShowEditLabelDialog(true)
    }
}
