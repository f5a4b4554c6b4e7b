/*
 * Undoes the lifecycle registration of the note editor view model when Compose disposes the effect
 * that returned this result.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner

import quabevio.melvovio.fragments.annotations.viewModels.NoteEditorViewModel

class NoteEditorObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val noteEditorViewModel: NoteEditorViewModel
) : DisposableEffectResult {
    override fun dispose() {
        // This removal ends lifecycle event delivery to the note editor view model.
        lifecycleOwner.lifecycle.removeObserver(observer = noteEditorViewModel)
    }
}
