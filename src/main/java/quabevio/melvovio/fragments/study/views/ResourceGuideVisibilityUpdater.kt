/*
 * Callback that copies each reported isAnimating value straight into the shared hideUntilScrolled
 * state.
 */
package quabevio.melvovio.fragments.study.views

import androidx.compose.runtime.MutableState

private class ResourceGuideVisibilityUpdater(
    private val hideUntilScrolled: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(isAnimating: Boolean) {
        hideUntilScrolled.value = isAnimating
    }
}
