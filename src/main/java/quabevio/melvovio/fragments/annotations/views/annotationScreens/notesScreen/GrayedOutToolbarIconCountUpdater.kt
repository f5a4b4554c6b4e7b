/*
 * Computes how many toolbar icons fit, using a 15 dp margin against the box's maximum width.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

internal class GrayedOutToolbarIconCountUpdater(
    private val numIconsAllowed: MutableState<Float>,
    private val boxScope: BoxWithConstraintsScope,
    private val widthSizeForEachIcon: Float
){
    fun update() {
        // The result is not rounded: maxWidth 340 dp with width 40 gives (340 − 15) / 40 = 8.125.
        numIconsAllowed.value = ((boxScope.maxWidth - 15.dp) / widthSizeForEachIcon).value
    }
}
