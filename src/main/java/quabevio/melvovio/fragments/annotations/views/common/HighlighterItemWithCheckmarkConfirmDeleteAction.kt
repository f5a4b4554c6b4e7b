/*
 * Requests the delete confirmation dialog by setting the shared Compose boolean state to true when
 * invoked.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.MutableState

internal class HighlighterItemWithCheckmarkConfirmDeleteAction(
    private val showConfirmDeleteDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        // Only ever sets true, so an invocation while the flag is already true changes nothing.
        showConfirmDeleteDialog.value = true
    }

}
