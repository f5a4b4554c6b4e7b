/*
 * Serves as a Compose DisposableEffect body that adds the subscription volumes view model as an
 * observer of the owner's lifecycle. The returned result removes that observer on disposal, so the
 * view model gets lifecycle events only while the effect is active.
 */
package quabevio.melvovio.fragments.library.views.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner

import quabevio.melvovio.fragments.library.viewModels.SubscriptionVolumesViewModel

internal class SubscriptionVolumeObserverEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val subVolumesViewModel: SubscriptionVolumesViewModel,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(disposableEffect: DisposableEffectScope): DisposableEffectResult {
        lifecycleOwner.lifecycle.addObserver(subVolumesViewModel)
        return object : DisposableEffectResult {
            override fun dispose() {
                lifecycleOwner.lifecycle.removeObserver(subVolumesViewModel)
            }
        }
    }
}
