/*
 * Emits two dropdown menu items, Open and Fullscreen; clicking either first hides the menu through
 * the shared flag, then runs that item's own handler.
 */
package quabevio.melvovio.fragments.study.views

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class RGImageToolbarMenuContent(
    private val onOpen: () -> Unit,
    private val onFullscreen: () -> Unit,
    private val showMenu: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") columnScope: ColumnScope) {
        DropdownMenuItem(onClick = CloseMenuThenOpenAction(onOpen, showMenu)) {
            Text(text = "Open")
        }
        DropdownMenuItem(onClick = CloseMenuThenFullscreenAction(onFullscreen, showMenu)) {
            Text(text = "Fullscreen")
        }
    }
}
