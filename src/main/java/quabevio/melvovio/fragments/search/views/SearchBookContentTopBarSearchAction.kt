/*
 * Handles the keyboard IME action for the search field with the same steps as the hardware Enter
 * handler: it logs the same analytics event, runs the search, then requests and frees focus. The
 * action scope is ignored.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusRequester

import quabevio.melvovio.consent.flurry.AnalyticsDelegate

class SearchBookContentTopBarSearchAction(
    private val onSearchForTypedText: () -> Unit,
    private val focusRequester: FocusRequester,
): ((KeyboardActionScope)->Unit) {

    override fun invoke(scope: KeyboardActionScope) {
        AnalyticsDelegate.logEvent("search", "press_search_key")
        onSearchForTypedText.invoke()
        focusRequester.requestFocus()
        focusRequester.freeFocus()
    }
}
