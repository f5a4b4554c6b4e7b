/*
 * Leaves the current screen, then launches the annotation edit screen fullscreen for the current
 * note, passing its object id and 1 as route arguments.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import android.content.Context

import quabevio.melvovio.fragments.annotations.AnnotationsLauncher
import quabevio.melvovio.fragments.annotations.models.stateModels.NoteEditorStateModel
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes

internal class OpenNoteEditAction(
    private val onBackPressed: () -> Unit,
    private val editStateModel: NoteEditorStateModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Back runs before the launch. The annotation is asserted non-null below, so a null
        // annotation throws NullPointerException after back has already run.
        onBackPressed.invoke()
        AnnotationsLauncher.launchAnnotationsScreenFullscreen(
            AnnotationScreenRoutes.AnnotationEditScreen.withArgs(
                editStateModel.annotation!!.otAnnotation.GetObjectId(),
                1,
            ),
            context,
        )
    }
}
