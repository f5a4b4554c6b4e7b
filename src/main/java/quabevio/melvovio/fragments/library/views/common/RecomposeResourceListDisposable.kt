/*
 * Cleanup result for a DisposableEffect: when the effect leaves composition or its keys change,
 * dispose sets the shared MutableState flag to true.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class RecomposeResourceListDisposable(
    private val recomposeResourceListDelegate: MutableState<Boolean>
): DisposableEffectResult {
    override fun dispose() {
        // Flag the resource list for recomposition
        recomposeResourceListDelegate.value = true
    }
}
