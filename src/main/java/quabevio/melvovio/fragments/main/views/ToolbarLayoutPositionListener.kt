/*
 * Records the toolbar's position in root coordinates into shared Compose state whenever a layout
 * callback delivers new coordinates.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

private class ToolbarLayoutPositionListener(
    private val position: MutableState<Offset>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(it: LayoutCoordinates) {
        // Detached coordinates are skipped, which leaves the last stored offset in place.
        if (it.isAttached) {
            position.value = it.positionInRoot()
        }
    }
}
