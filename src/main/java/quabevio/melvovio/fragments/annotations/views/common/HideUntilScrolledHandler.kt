package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.MutableState

/**
 * Handler for hiding until scrolled state changes.
 *
 * @param hideUntilScrolled The state variable to update
 */
class HideUntilScrolledHandler(
    private val hideUntilScrolled: MutableState<Boolean>
) : (Boolean) -> Unit {
    /**
     * Copies the value straight through; it does not compare with the current value first.
     */
    override fun invoke(value: Boolean) {
        hideUntilScrolled.value = value
    }
}
