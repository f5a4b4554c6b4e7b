/*
 * Turns a Rect setter into a LayoutCoordinates callback that forwards the node's bounds within the
 * window.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow

class StudyCenterPositionReporter(
    private val setStudyCenterPosition: (Rect) -> Unit,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(it: LayoutCoordinates) {
        // Calls with detached coordinates are ignored, so the setter keeps the last bounds it
        // received.
        if (it.isAttached) {
            val bounds = it.boundsInWindow()
            setStudyCenterPosition(bounds)
        }
    }
}
