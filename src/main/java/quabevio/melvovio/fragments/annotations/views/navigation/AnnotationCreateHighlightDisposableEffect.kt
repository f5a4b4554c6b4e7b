/*
 * Forms the body of a Compose DisposableEffect: when the effect starts it attaches the
 * highlight-creation view model to the owner's lifecycle as an observer.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner
import quabevio.melvovio.fragments.annotations.viewModels.AnnotationCreateHighlightViewModel

private class AnnotationCreateHighlightDisposableEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val createHighlightViewModel: AnnotationCreateHighlightViewModel,
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        lifecycleOwner.lifecycle.addObserver(createHighlightViewModel)
        // Returns the matching cleanup, built from the same owner and view model, so dispose
        // removes exactly the observer added above and each add is paired with one remove.
        return AnnotationCreateHighlightDisposable(
            lifecycleOwner = lifecycleOwner,
            createHighlightViewModel = createHighlightViewModel
        )
    }
}
