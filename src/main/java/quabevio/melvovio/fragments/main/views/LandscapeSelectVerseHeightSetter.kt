/*
 * Writes each height the selector reports into the shared MutableState, which the reader content
 * reads to work out its top padding.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp

/**
 *  Top Selector Height Setter in Landscape mode.
 */
class LandscapeSelectVerseHeightSetter(
    private val selectVerseAndProgressHeight: MutableState<Dp>,
): (Dp) -> Unit {

    override fun invoke(height: Dp) {
        selectVerseAndProgressHeight.value = height
    }

}
