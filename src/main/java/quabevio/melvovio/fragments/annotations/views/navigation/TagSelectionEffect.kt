/*
 * DisposableEffect body that adds the tag selection view model as an observer of the owner's
 * lifecycle and hands back a disposable that removes it again.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner

import quabevio.melvovio.fragments.annotations.viewModels.TagSelectionViewModel

internal class TagSelectionEffect(private val lifecycleOwner: LifecycleOwner, private val tagSelectionViewModel: TagSelectionViewModel) :
    Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        lifecycleOwner.lifecycle.addObserver(tagSelectionViewModel)
        // Same owner and instance, so dispose undoes exactly this add.
        return TagSelectionDisposable(lifecycleOwner, tagSelectionViewModel)
    }
}
