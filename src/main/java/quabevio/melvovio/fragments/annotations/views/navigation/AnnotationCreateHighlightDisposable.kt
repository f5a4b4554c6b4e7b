/*
 * Undoes the lifecycle registration of the highlight-creation view model when a Compose
 * DisposableEffect leaves composition, so that view model stops getting lifecycle events from this
 * owner.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationCreateHighlightViewModel

class AnnotationCreateHighlightDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val createHighlightViewModel: AnnotationCreateHighlightViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(createHighlightViewModel)
    }
}
