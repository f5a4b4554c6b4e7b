/*
 * Deletes the annotation through the editor state model, then runs the back callback, so the
 * screen closes only after deletion.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorStateModel

internal class DeleteNoteAction(
    private val editStateModel: NoteEditorStateModel,
    private val onBackPressed: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        editStateModel.deleteAnnotation()
        onBackPressed.invoke()
    }
}
