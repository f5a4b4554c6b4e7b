/*
 * On each layout callback with attached coordinates, stores the root position into shared state
 * and reports the window bounds through the given setter.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.positionInRoot

private class VerseChooserPositionListener(
    private val setVerseChooserLabelPosition: (Rect) -> Unit,
    private val position: MutableState<Offset>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(it: LayoutCoordinates) {
        // Detached coordinates change neither the stored offset nor the reported bounds.
        if (it.isAttached) {
            position.value = it.positionInRoot()
            setVerseChooserLabelPosition(it.boundsInWindow())
        }
    }
}
