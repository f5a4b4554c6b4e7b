/*
 * Turns a click into a call with the stored verse chooser offset, through a class that can be
 * called like a function.
 */
package quabevio.melvovio.fragments.mainToolbar.views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * Passes the current verse chooser position to onVerseChooserClicked.
 */
private class VerseChooserClickHandler(
    private val onVerseChooserClicked: (Offset) -> Unit,
    private val position: MutableState<Offset>,
) : () -> Unit {
    /**
     * The position is read each time invoke runs, so changes after construction reach the
     * callback.
     */
    override fun invoke() {
        onVerseChooserClicked(position.value)
    }
}
