package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.MutableState

/**
 * Action to reset hide until scrolled state.
 */
class ResetHideUntilScrolledAction(
    private val hideUntilScrolled: MutableState<Boolean>
) : () -> Unit {
    /**
     * Always clears the flag, so content hidden until a scroll becomes visible again.
     */
    override fun invoke() {
        hideUntilScrolled.value = false
    }
}
