/*
 * A callback that opens fullscreen, then closes the dropdown by setting its shown flag to false.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.MutableState

class OpenFullscreenAndHideDropdown(
    private val openFullscreen: () -> Unit,
    private val showDropdown: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        openFullscreen.invoke()
        showDropdown.value = false
    }
}
