/*
 * Logs a tap_location event under note_editor through the analytics delegate, then asks the editor
 * state model to open the document in the main view.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorStateModel

internal class OpenLocationAction(
    private val editStateModel: NoteEditorStateModel,
) : () -> Unit {
    override fun invoke() {
        AnalyticsDelegate.logEvent(
            "note_editor",
            "tap_location",
        )
        editStateModel.openDocumentInMain()
    }
}
