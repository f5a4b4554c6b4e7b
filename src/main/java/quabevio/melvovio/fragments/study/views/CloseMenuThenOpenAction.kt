/*
 * Callback that clears the shared menu flag first, then runs the supplied open handler.
 */
package quabevio.melvovio.fragments.study.views

import androidx.compose.runtime.MutableState

internal class CloseMenuThenOpenAction(
    private val onOpen: () -> Unit,
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        onOpen()
    }
}
