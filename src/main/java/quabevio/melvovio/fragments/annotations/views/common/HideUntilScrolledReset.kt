/*
 * Sets the shared hide-until-scrolled flag back to false; unlike the setter, it takes no argument.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.MutableState

class HideUntilScrolledReset(
    private val hideUntilScrolled: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        hideUntilScrolled.value = false
    }
}
