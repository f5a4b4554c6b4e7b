/*
 * Click handler that opens the overflow dropdown by setting the shared MutableState flag to true.
 */
package quabevio.melvovio.fragments.main.views

import androidx.compose.runtime.MutableState

private class MainToolbarShowOverflow(private val showOverflowDropdown: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showOverflowDropdown.value = true
    }
}
