/*
 * Dismiss action for the menu's delete dialog; it sets the visibility flag to false and nothing
 * else.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.MutableState

class DismissDeleteDialogFromMenu(
    private val showDeleteAnnotationsDialog: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        showDeleteAnnotationsDialog.value = false
    }
}
