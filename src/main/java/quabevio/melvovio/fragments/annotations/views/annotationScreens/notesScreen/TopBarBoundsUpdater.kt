/*
 * Layout callback that records the top bar's height and position in window coordinates into two
 * mutable states shared with its caller.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.positionInWindow

internal class TopBarBoundsUpdater(
    private val topBarHeight: MutableState<Float>,
    private val topBarOffset: MutableState<Offset>,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        // Coordinates are read only while attached; when detached, both states keep their last
        // values. Height comes from the bounds in the window rather than from the measured size.
        if (coordinates.isAttached) {
            topBarHeight.value = coordinates.boundsInWindow().height
            topBarOffset.value = coordinates.positionInWindow()
        }
    }
}
