/*
 * Ties the bible chooser view model to a lifecycle for as long as a disposable effect lasts.
 */
package quabevio.melvovio.firstRun.views

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel

internal fun DisposableEffectScope.observeBibleChooser(
    lifecycleOwner: LifecycleOwner,
    bibleChooserViewModel: IBibleChooserViewModel,
): DisposableEffectResult {
    lifecycleOwner.lifecycle.addObserver(bibleChooserViewModel)

    return object : DisposableEffectResult {
        override fun dispose() {
            // Without this removal the view model would keep receiving lifecycle events after the
            // effect ends.
            lifecycleOwner.lifecycle.removeObserver(bibleChooserViewModel)
        }
    }
}
