/*
 * Acts as a Compose DisposableEffect body that registers the highlighter view model as an observer
 * of the given lifecycle. It then returns a disposable result that unregisters the same view
 * model. Registration runs when the effect enters composition, and removal runs when it leaves or
 * its keys change, so each add is paired with one remove.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner

import quabevio.melvovio.fragments.annotations.viewModels.AnnotationEditHighlighterViewModel

internal class AnnotationEditHighlighterObserverEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val annotationEditHighlighterViewModel: AnnotationEditHighlighterViewModel
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(disposableEffect: DisposableEffectScope): DisposableEffectResult {
        // A lifecycle that is already past its initial state replays the missed events to a newly
        // added observer, up to the current state.
        lifecycleOwner.lifecycle.addObserver(observer = annotationEditHighlighterViewModel)

        // This result must hold the same owner and view model, so that dispose removes exactly the
        // observer added above.
        return AnnotationEditHighlighterObserverDisposable(
            lifecycleOwner = lifecycleOwner,
            annotationEditHighlighterViewModel = annotationEditHighlighterViewModel
        )
    }
}
