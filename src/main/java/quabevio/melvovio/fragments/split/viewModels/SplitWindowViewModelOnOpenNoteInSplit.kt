/*
 * Navigates the notes pane to the annotation editor for the annotation id carried by the event;
 * nothing happens when no notes nav controller is set.
 */
package quabevio.melvovio.fragments.split.viewModels

import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes.AnnotationEditScreen
import quabevio.melvovio.fragments.split.events.OpenNoteInSplit

// Opens the requested annotation in the notes pane.
internal suspend fun SplitWindowViewModel.openNoteInSplit(
    openNote: OpenNoteInSplit
) {
    notesNavController?.navigate(
        AnnotationEditScreen.withArgs(
            annotationId = openNote.annotationId,
            annotationTypeId = 1
        )
    )
}
