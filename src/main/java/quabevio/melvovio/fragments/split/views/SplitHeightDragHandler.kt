/*
 * Converts raw pixel drag deltas into Dp amounts and passes them to a height callback.
 */
package quabevio.melvovio.fragments.split.views

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

internal class SplitHeightDragHandler(
    private val density: Density,
    private val onHeightDragged: (Dp) -> Unit,
) : (Float) -> Unit {

    override fun invoke(deltaPx: Float) {
        // The conversion uses the supplied density, so 3 px at density 1.5 becomes 2 dp.
        val delta = with(density) { deltaPx.toDp() }
        onHeightDragged(delta)
    }
}
