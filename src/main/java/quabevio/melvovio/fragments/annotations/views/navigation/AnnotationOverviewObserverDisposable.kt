/*
 * Undoes the lifecycle registration of the overview view model when Compose disposes the effect
 * that returned this result.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner

import quabevio.melvovio.fragments.annotations.viewModels.AnnotationsOverviewViewModel

class AnnotationOverviewObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val annotationViewModel: AnnotationsOverviewViewModel
) : DisposableEffectResult {
    override fun dispose() {
        // After removal the overview view model stops receiving this owner's lifecycle events.
        lifecycleOwner.lifecycle.removeObserver(observer = annotationViewModel)
    }
}
