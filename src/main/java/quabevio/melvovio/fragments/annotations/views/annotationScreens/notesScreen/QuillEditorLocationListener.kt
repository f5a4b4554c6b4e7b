/*
 * Passes the editor's layout position to the Quill state model each time it is invoked with new
 * coordinates. It reports the on-screen position together with the bounds in the window.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.positionOnScreen

import quabevio.melvovio.fragments.annotations.models.stateModels.QuillEditorStateModel

internal class QuillEditorLocationListener(
    private val quillStateModel: QuillEditorStateModel
): (LayoutCoordinates) -> Unit {
    override fun invoke(layoutCoordinates: LayoutCoordinates) {
        // Only attached coordinates are reported, so a detached node leaves the last stored
        // location in the state model unchanged.
        if (layoutCoordinates.isAttached) {
            val positionOnScreen = layoutCoordinates.positionOnScreen()
            val boundsInWindow = layoutCoordinates.boundsInWindow()
            quillStateModel.updateQuillEditorLocation(
                positionOnScreen,
                boundsInWindow
            )
        }
    }
}
