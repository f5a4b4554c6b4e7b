/*
 * Undoes the lifecycle registration of a HighlighterSelectionViewModel once the owning Compose
 * effect is disposed.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner

import quabevio.melvovio.fragments.annotations.viewModels.HighlighterSelectionViewModel

internal class HighlighterColorSelectionDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val highlighterSelectionViewModel: HighlighterSelectionViewModel,
) : DisposableEffectResult {

    override fun dispose() {
        // Must target the same owner and view model that the effect added; otherwise the view
        // model keeps receiving lifecycle events.
        lifecycleOwner.lifecycle.removeObserver(highlighterSelectionViewModel)
    }
}
