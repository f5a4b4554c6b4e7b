/*
 * Handles a submitted label: it closes the label dialog and, for non-blank input, stores the label
 * and logs the change.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorStateModel

import core.otFoundation.analytics.AnalyticsParam

internal class NoteLabelSubmitLambda(
    private val editStateModel: NoteEditorStateModel
) : (String) -> Unit {
    override fun invoke(newLabel: String) {
        // The dialog is closed first and always, so even a rejected blank entry dismisses it.
        editStateModel.updateShowEditLabelDialog(false)

        // Empty or whitespace-only input such as "  " keeps the old label, and no analytics event
        // is logged.
        if (!newLabel.isBlank()) {
            editStateModel.updateAnnotationLabel(newLabel)
            AnalyticsDelegate.logEvent(
                "note_editor",
                "exit_editing_title",
                AnalyticsParam(
                    "changed",
                    true
                )
            )
        }
    }
}
