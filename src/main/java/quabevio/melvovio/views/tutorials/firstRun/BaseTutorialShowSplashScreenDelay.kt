/*
 * After a 3000 ms delay, marks the splash launched and retargets its visibility animation to
 * hidden.
 */
package quabevio.melvovio.views.tutorials.firstRun

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun showSplashScreenDelay(
    alreadyLaunched: MutableState<Boolean>,
    animVisibleState: MutableTransitionState<Boolean>
) {
    // If cancelled during this wait, neither state changes.
    delay(3000L)
    alreadyLaunched.value = true
    animVisibleState.targetState = false
}
