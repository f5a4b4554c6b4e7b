/*
 * Hardware-key listener for the search field that treats a released Enter key as a search request.
 * It logs an analytics event, runs the search callback, then requests and frees focus on the given
 * requester. It returns true only in that case, leaving every other key for other handlers.
 */
package quabevio.melvovio.fragments.search.views

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

import quabevio.melvovio.consent.flurry.AnalyticsDelegate

class SearchBookContentTopBarKeyHandler(
    private val onSearchForTypedText: () -> Unit,
    private val focusRequester: FocusRequester,
): ((KeyEvent) -> Boolean) {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        var handled = false
        // Matching only KeyUp means one press triggers one search, instead of firing on both down
        // and up.
        if (keyEvent.nativeKeyEvent.keyCode ==
            AndroidKeyEvent.KEYCODE_ENTER && keyEvent.type == KeyEventType.KeyUp
        ) {
            AnalyticsDelegate.logEvent("search", "press_search_key")
            handled = true
            onSearchForTypedText.invoke()
            focusRequester.requestFocus()
            focusRequester.freeFocus()
        }
        return handled
    }
}
