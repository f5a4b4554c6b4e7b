/*
 * Serves as a Compose DisposableEffect body that adds the picker view model as an observer of the
 * owner's lifecycle and stores it in a shared field on SubscriptionVolumesRepo. Disposal removes
 * the lifecycle observer.
 */
package quabevio.melvovio.fragments.library.views.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner

import quabevio.melvovio.fragments.library.libraryRepo.SubscriptionVolumesRepo
import quabevio.melvovio.fragments.library.viewModels.SubscriptionVolumePickerViewModel

internal class SubscriptionVolumePickerEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val pickerViewModel: SubscriptionVolumePickerViewModel,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(disposableEffect: DisposableEffectScope): DisposableEffectResult {
        lifecycleOwner.lifecycle.addObserver(pickerViewModel)
        // This runs each time the effect starts, so the repo field holds the picker from the most
        // recent effect run.
        SubscriptionVolumesRepo.subscriptionPickerViewModel = pickerViewModel
        return object : DisposableEffectResult {
            override fun dispose() {
                lifecycleOwner.lifecycle.removeObserver(pickerViewModel)
            }
        }
    }
}
