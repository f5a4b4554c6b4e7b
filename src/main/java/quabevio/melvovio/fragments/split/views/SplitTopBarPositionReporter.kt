/*
 * Publishes the split top bar's window bounds to the shared tutorial repository whenever its
 * layout position is reported.
 */
package quabevio.melvovio.fragments.split.views

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import quabevio.melvovio.views.tutorials.repo.TutorialRepo

internal object SplitTopBarPositionReporter : (LayoutCoordinates) -> Unit {

    override fun invoke(coordinates: LayoutCoordinates) {
        // Bounds are read only while attached; a detached layout leaves the previous stored value
        // unchanged.
        if (coordinates.isAttached) {
            TutorialRepo.splitTopBarPosition.value = coordinates.boundsInWindow()
        }
    }
}
