/*
 * Callback that hides the menu by clearing the shared flag first, then runs the supplied
 * fullscreen handler.
 */
package quabevio.melvovio.fragments.study.views

import androidx.compose.runtime.MutableState

internal class CloseMenuThenFullscreenAction(
    private val onFullscreen: () -> Unit,
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        onFullscreen()
    }
}
