/*
 * Cleanup for the splash effect: if it is disposed before the delay marks the splash launched, it
 * still sets the visibility animation's target to hidden.
 */
package quabevio.melvovio.views.tutorials.firstRun

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class SplashScreenDisposableEffect(
    private val alreadyLaunched: MutableState<Boolean>,
    private val animVisibleState: MutableTransitionState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        if (!alreadyLaunched.value) animVisibleState.targetState = false
    }
}
