package quabevio.melvovio.fragments.library.views.common

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class RecomposeResourceListDisposable(
    private val recomposeResourceListDelegate: MutableState<Boolean>
) : DisposableEffectResult {
    /**
     * Setting the flag when the effect leaves composition asks the resource list to rebuild on its
     * next pass.
     */
    override fun dispose() {
        this.recomposeResourceListDelegate.value = true
    }

}
