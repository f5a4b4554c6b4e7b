/*
 * Wraps the volume toggle so the dropdown menu closes afterwards.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.runtime.MutableState

private class ToggleVolumeAndHideMenu(
    private val onToggleVolumeChosen: () -> Unit,
    private val showDropdownMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onToggleVolumeChosen()
        // The flag is set only after the toggle returns without throwing.
        showDropdownMenu.value = false
    }
}
