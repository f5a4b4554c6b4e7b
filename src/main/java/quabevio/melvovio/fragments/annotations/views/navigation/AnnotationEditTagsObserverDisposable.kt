/*
 * Undoes the lifecycle registration of the tags view model when Compose disposes the effect that
 * returned this result.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner

import quabevio.melvovio.fragments.annotations.viewModels.AnnotationEditTagsViewModel

class AnnotationEditTagsObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val annotationEditTagsViewModel: AnnotationEditTagsViewModel
) : DisposableEffectResult {
    override fun dispose() {
        // After this removal the tags view model stops getting lifecycle events from this owner.
        lifecycleOwner.lifecycle.removeObserver(observer = annotationEditTagsViewModel)
    }
}
