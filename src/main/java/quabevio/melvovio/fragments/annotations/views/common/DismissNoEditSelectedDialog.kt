/*
 * Closes the no-edit-selected dialog by setting its pair state to false, with -1 as the integer.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.MutableState

class DismissNoEditSelectedDialog(
    private val noEditSelectedForDialog: MutableState<Pair<Boolean, Int>>
) : (() -> Unit) {
    override fun invoke() {
        noEditSelectedForDialog.value = Pair(false, -1)
    }
}
