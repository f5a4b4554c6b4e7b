/*
 * Undoes the lifecycle registration of a CategoryCreationOrEditViewModel once the owning Compose
 * effect is disposed.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner

import quabevio.melvovio.fragments.annotations.viewModels.CategoryCreationOrEditViewModel

internal class CategoryCreationOrEditDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val creationOrEditViewModel: CategoryCreationOrEditViewModel,
) : DisposableEffectResult {

    override fun dispose() {
        // Must target the same owner and view model that the effect added; otherwise the view
        // model keeps receiving lifecycle events.
        lifecycleOwner.lifecycle.removeObserver(creationOrEditViewModel)
    }
}
