package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import androidx.compose.runtime.DisposableEffectResult
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

// Marks the recommended items as shown when the effect leaves the composition.
class RecommendedScreenDispose(private val libraryViewModel: LibraryViewModel) : DisposableEffectResult {
    /**
     * Runs once when the effect is disposed, including on recomposition with changed keys, not
     * only on screen exit.
     */
    override fun dispose() {
       libraryViewModel.onRecommendedItemsShown()
    }
}
