/*
 * Converts a composable's layout coordinates into a window-relative android Rect and passes it to
 * the supplied callback. Because the class is itself a (LayoutCoordinates) -> Unit, an instance
 * can be handed directly to anything that expects such a function.
 */
package quabevio.melvovio.fragments.mainToolbar.views

import android.graphics.Rect
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInWindow

class StudyCenterPositionListener(
    private val setStudyCenterPosition: (Rect) -> Unit
) : (LayoutCoordinates) -> Unit {

    override fun invoke(coordinates: LayoutCoordinates) {
        val position: Offset = coordinates.positionInWindow()
        // Float edges are truncated only after the size is added, so a node at x=10.7 with width
        // 20 gives left 10 and right 30.
        setStudyCenterPosition(
            Rect(
                position.x.toInt(),
                position.y.toInt(),
                (position.x + coordinates.size.width).toInt(),
                (position.y + coordinates.size.height).toInt()
            )
        )

    }
}
