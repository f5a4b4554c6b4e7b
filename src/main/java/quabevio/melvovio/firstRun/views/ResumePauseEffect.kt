/*
 * Marks analytics as suspended once the screen pauses or its effect is disposed, and nothing here
 * resets the flag.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.runtime.MutableState
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

internal fun LifecycleResumePauseEffectScope.suspendAnalyticsOnPause(
    analyticsWasSuspended: MutableState<Boolean>,
): LifecyclePauseOrDisposeEffectResult = onPauseOrDispose {
    analyticsWasSuspended.value = true
}
