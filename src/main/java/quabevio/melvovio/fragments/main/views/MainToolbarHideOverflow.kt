/*
 * Click handler that closes the overflow dropdown by writing false into the shared MutableState
 * flag.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.runtime.MutableState

private class MainToolbarHideOverflow(private val showOverflowDropdown: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showOverflowDropdown.value = false
    }
}
