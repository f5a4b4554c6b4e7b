/*
 * Acts as a Compose DisposableEffect body that adds the tags view model as an observer of the
 * given lifecycle. It returns a disposable result that removes that observer again. Compose runs
 * the add on entering composition and the removal on leaving or on a key change.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner

import quabevio.melvovio.fragments.annotations.viewModels.AnnotationEditTagsViewModel

internal class AnnotationEditTagsObserverEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val annotationEditTagsViewModel: AnnotationEditTagsViewModel
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(disposableEffect: DisposableEffectScope): DisposableEffectResult {
        // An observer added late receives the missed lifecycle events, up to the current state.
        lifecycleOwner.lifecycle.addObserver(observer = annotationEditTagsViewModel)

        // Dispose must use the same owner and view model as the add above.
        return AnnotationEditTagsObserverDisposable(
            lifecycleOwner = lifecycleOwner,
            annotationEditTagsViewModel = annotationEditTagsViewModel
        )
    }
}
