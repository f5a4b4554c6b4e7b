/*
 * Acts as a Compose DisposableEffect body that adds the note editor view model as a lifecycle
 * observer and returns a result that removes it. Compose adds it on entering composition and
 * removes it on leaving or on a key change.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner

import quabevio.melvovio.fragments.annotations.viewModels.NoteEditorViewModel

internal class NoteEditorObserverEffect(
    private val lifecycleOwner: LifecycleOwner, private val noteEditorViewModel: NoteEditorViewModel
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(disposableEffect: DisposableEffectScope): DisposableEffectResult {
        // A late-added observer receives the missed lifecycle events, up to the current state.
        lifecycleOwner.lifecycle.addObserver(observer = noteEditorViewModel)

        // Dispose reuses this owner and view model to undo exactly the add above.
        return NoteEditorObserverDisposable(
            lifecycleOwner = lifecycleOwner,
            noteEditorViewModel = noteEditorViewModel
        )
    }
}
