/*
 * Logs a tap_to_edit_title event under note_editor, then opens the edit-label dialog by setting
 * the state model's flag, as ShowEditLabelDialogAction does without logging.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorStateModel

internal class TitleEditTapAction(
    private val editStateModel: NoteEditorStateModel,
) : () -> Unit {
    override fun invoke() {
        AnalyticsDelegate.logEvent(
            "note_editor",
            "tap_to_edit_title",
        )
        editStateModel.updateShowEditLabelDialog(true)
    }
}
