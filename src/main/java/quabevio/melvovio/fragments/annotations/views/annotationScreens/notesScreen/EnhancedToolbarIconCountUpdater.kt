/*
 * Computes how many toolbar icons fit by subtracting a 20 dp margin from the box's maximum width
 * and dividing by the per-icon width.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

internal class EnhancedToolbarIconCountUpdater(
    private val numIconsAllowed: MutableState<Float>,
    private val boxScope: BoxWithConstraintsScope,
    private val widthSizeForEachIcon: Float
) {
    fun update() {
        // Dp divided by Float yields Dp, and .value unwraps it unrounded: maxWidth 330 dp with
        // width 40 gives (330 − 20) / 40 = 7.75.
        numIconsAllowed.value = ((boxScope.maxWidth - 20.dp) / widthSizeForEachIcon).value
    }
}
