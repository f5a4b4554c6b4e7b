/*
 * Closes the label-editing dialog without saving and records an analytics event for leaving title
 * editing.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorStateModel

import core.otFoundation.analytics.AnalyticsParam

internal class NoteEditorCancelEditLambda(
    private val editStateModel: NoteEditorStateModel
) : () -> Unit {
    override fun invoke() {
        editStateModel.updateShowEditLabelDialog(false)
        // The "changed" parameter is false here, which separates a cancel from a submit that
        // applied a new label.
        AnalyticsDelegate.logEvent(
            "note_editor",
            "exit_editing_title",
            AnalyticsParam(
                "changed",
                false
            )
        )
    }
}
