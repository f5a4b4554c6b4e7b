/*
 * Reacts to focus turning off by hiding the software keyboard, if a controller exists, and
 * clearing focus; gaining focus does nothing. Being suspend, it must run from a coroutine.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

class SearchBookContentTopBarFocusEffect(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
){
    suspend operator fun invoke(inFocus: Boolean) {
        if (!inFocus) {
            keyboardController?.hide()
            focusManager.clearFocus()
        }
    }
}
