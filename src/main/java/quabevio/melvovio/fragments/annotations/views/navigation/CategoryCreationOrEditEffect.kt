/*
 * Serves as a DisposableEffect body that subscribes a CategoryCreationOrEditViewModel to a
 * lifecycle and returns a disposable that unsubscribes it.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner

import quabevio.melvovio.fragments.annotations.viewModels.CategoryCreationOrEditViewModel

internal class CategoryCreationOrEditEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val creationOrEditViewModel: CategoryCreationOrEditViewModel,
) : (@Suppress("UNUSED_PARAMETER") DisposableEffectScope) -> DisposableEffectResult {

    /**
     * Compose runs this when the effect enters composition or its keys change. The returned
     * result's dispose runs before the next run and when the effect leaves, so add and remove stay
     * paired.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        lifecycleOwner.lifecycle.addObserver(creationOrEditViewModel)
        return CategoryCreationOrEditDisposable(
            lifecycleOwner,
            creationOrEditViewModel
        )
    }
}
