/*
 * Disposable effect result that hides the software keyboard when its effect is disposed; a null
 * controller makes dispose do nothing.
 */
package quabevio.melvovio.fragments.annotations.views.annotationScreens.notesScreen

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class KeyboardHideOnDispose(
    private val keyboard: SoftwareKeyboardController?,
) : DisposableEffectResult {
    override fun dispose() {
        keyboard?.hide()
    }
}
