/*
 * Dismiss action for the edit bar's delete dialog: it only sets the visibility flag to false.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.MutableState

class DismissDeleteDialogFromEditBar(
    private val showDeleteAnnotationsDialog: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        showDeleteAnnotationsDialog.value = false
    }
}
