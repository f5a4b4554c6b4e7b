/*
 * Stores each height reported to it into the MutableState given at construction; its code is the
 * same as the landscape setter's.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp

/**
 *  Top Selector Height Setter in portrait mode.
 */
class PortraitSelectVerseHeightSetter(
    private val selectVerseAndProgressHeight: MutableState<Dp>,
): (Dp) -> Unit {

    override fun invoke(height: Dp) {
        selectVerseAndProgressHeight.value = height
    }

}
