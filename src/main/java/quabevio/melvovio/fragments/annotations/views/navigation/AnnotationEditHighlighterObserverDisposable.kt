/*
 * Undoes the lifecycle registration of the highlighter view model when Compose disposes the effect
 * that returned this result.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner

import quabevio.melvovio.fragments.annotations.viewModels.AnnotationEditHighlighterViewModel

class AnnotationEditHighlighterObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val annotationEditHighlighterViewModel: AnnotationEditHighlighterViewModel
) : DisposableEffectResult {
    override fun dispose() {
        // After this removal the view model no longer receives lifecycle events from this owner
        // once the composable leaves.
        lifecycleOwner.lifecycle.removeObserver(observer = annotationEditHighlighterViewModel)
    }
}
