/*
 * Callback that hides a menu by setting the shared MutableState flag to false.
 */
package quabevio.melvovio.fragments.study.views

import androidx.compose.runtime.MutableState

private class CloseMenuAction(
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
    }
}
