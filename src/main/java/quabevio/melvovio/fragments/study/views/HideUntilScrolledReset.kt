/*
 * Callable that clears a shared Compose flag by setting hideUntilScrolled back to false.
 */
package quabevio.melvovio.fragments.study.views

import androidx.compose.runtime.MutableState

private class HideUntilScrolledReset(
    private val hideUntilScrolled: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        hideUntilScrolled.value = false
    }
}
