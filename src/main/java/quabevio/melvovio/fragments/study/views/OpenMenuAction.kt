/*
 * Callback that shows a menu by setting the shared MutableState flag to true.
 */
package quabevio.melvovio.fragments.study.views

import androidx.compose.runtime.MutableState

private class OpenMenuAction(
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = true
    }
}
