/*
 * Stores a composable's root-relative offset in shared state and reports its bounds as an android
 * Rect through a callback. Coordinates are relative to the compose root, not the window, and edges
 * are truncated before the integer size is added.
 */
package quabevio.melvovio.fragments.mainToolbar.views

import android.graphics.Rect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.IntSize

class VerseChooserLabelPositionListener(
    private val setVerseChooserLabelPosition: (Rect) -> Unit,
    private val position: MutableState<Offset>
) : (LayoutCoordinates) -> Unit {

    override fun invoke(coordinates: LayoutCoordinates) {
        position.value = coordinates.positionInRoot()
        // This local shadows the position property and reads the same root offset a second time.
        val position: Offset = coordinates.positionInRoot()
        val size: IntSize = coordinates.size
        setVerseChooserLabelPosition(
            Rect(
                position.x.toInt(),
                position.y.toInt(),
                position.x.toInt() + size.width,
                position.y.toInt() + size.height,
            )
        )
    }
}
