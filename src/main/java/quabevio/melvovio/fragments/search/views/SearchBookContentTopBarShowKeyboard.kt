/*
 * Click action that moves focus to the search field and then asks for the software keyboard;
 * without a controller only focus moves.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

class SearchBookContentTopBarShowKeyboard(
    private val focusRequester: FocusRequester,
    private val keyboard: SoftwareKeyboardController?,
): (()->Unit) {

    override fun invoke() {
        focusRequester.requestFocus()
        keyboard?.show()
    }
}
