/*
 * A callback that runs the given share action, then hides the dropdown by clearing its flag.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.MutableState

class ShareAndHideDropdown(
    private val share: () -> Unit,
    private val showDropdown: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        share.invoke()
        showDropdown.value = false
    }
}
