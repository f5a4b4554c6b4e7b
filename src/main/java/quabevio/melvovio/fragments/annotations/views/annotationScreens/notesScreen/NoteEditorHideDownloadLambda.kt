/*
 * Hides the download dialog by setting its visibility flag in the shared editor state to false.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorStateModel

internal class NoteEditorHideDownloadLambda(
    private val editStateModel: NoteEditorStateModel
) : () -> Unit {
    override fun invoke() {
        editStateModel.updateShowDownloadDialog(false)
    }
}
