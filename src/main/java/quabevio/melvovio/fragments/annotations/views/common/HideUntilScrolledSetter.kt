/*
 * Writes whatever boolean it is given into the shared hide-until-scrolled state, for callers that
 * choose the value themselves.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.MutableState

class HideUntilScrolledSetter(
    private val hideUntilScrolled: MutableState<Boolean>
) : ((Boolean) -> Unit) {
    override fun invoke(value: Boolean) {
        hideUntilScrolled.value = value
    }
}
