/*
 * Cleanup half of the tag selection effect: detaches the view model observer from the owner's
 * lifecycle.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner

import quabevio.melvovio.fragments.annotations.viewModels.TagSelectionViewModel

internal class TagSelectionDisposable(private val lifecycleOwner: LifecycleOwner, private val tagSelectionViewModel: TagSelectionViewModel) :
    DisposableEffectResult {
    override fun dispose() {
        // Otherwise the lifecycle keeps referencing the view model.
        lifecycleOwner.lifecycle.removeObserver(tagSelectionViewModel)
    }
}
