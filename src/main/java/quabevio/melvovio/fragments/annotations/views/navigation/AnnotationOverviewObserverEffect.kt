/*
 * Acts as a Compose DisposableEffect body that adds the overview view model as a lifecycle
 * observer and returns a result that removes it. Compose runs the add when the effect enters
 * composition and the removal when it leaves or its keys change.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner

import quabevio.melvovio.fragments.annotations.viewModels.AnnotationsOverviewViewModel

internal class AnnotationOverviewObserverEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val annotationViewModel: AnnotationsOverviewViewModel
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(disposableEffect: DisposableEffectScope): DisposableEffectResult {
        // A late-added observer is caught up with the missed lifecycle events, up to the current
        // state.
        lifecycleOwner.lifecycle.addObserver(observer = annotationViewModel)

        // The same owner and view model are passed on, so dispose undoes exactly this add.
        return AnnotationOverviewObserverDisposable(
            lifecycleOwner = lifecycleOwner,
            annotationViewModel = annotationViewModel
        )
    }
}
