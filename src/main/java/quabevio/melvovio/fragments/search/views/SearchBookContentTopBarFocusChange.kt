/*
 * Turns each Compose focus-state change into a Boolean callback using hasFocus, which also counts
 * focus held by a child.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.ui.focus.FocusState

class SearchBookContentTopBarFocusChange(
    private val onFocusChanged: (Boolean) -> Unit,
): ((FocusState)->Unit) {

    override fun invoke(focusState: FocusState) {
        onFocusChanged(focusState.hasFocus)
    }
}
