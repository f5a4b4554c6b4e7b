/*
 * Draws the trailing action icons of the search top bar, and shows them only while the field is
 * focused. A clear icon appears when there is typed text, and a check icon always appears to end
 * editing. Clearing empties the text through the caller's callback and keeps the keyboard up. The
 * check icon clears focus and reports focus loss, so the caller's focus state can follow.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp

import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun SearchBookContentTopBarActions(
    inFocus: Boolean,
    searchText: String,
    onSearchTextChanged: (String) -> Unit,
    keyboard: SoftwareKeyboardController?,
    focusManager: FocusManager,
    onFocusChanged: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // isBlank treats whitespace-only text as empty, so typing only spaces shows no clear icon.
        if (inFocus && !searchText.isBlank()) {
            // Padding is applied before clickable here, so the 16dp margin lies outside the touch
            // area.
            Icon(
                modifier = Modifier
                    .padding(16.dp)
                    .clickable {
                        onSearchTextChanged("")
                        // The controller may be null, in which case the text is still cleared but
                        // no keyboard is requested.
                        keyboard?.show()
                    },
                imageVector = Icons.Default.Close,
                contentDescription = null,
                tint = QuabeVioTheme.colors.otBlackOrWhite8A
            )
        }
        if (inFocus) {
            // Clickable comes before padding here, so the 16dp padding is part of the touch area.
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier
                    .clickable {
                        focusManager.clearFocus()
                        // Focus loss is reported explicitly as well as cleared, so a caller
                        // holding inFocus can drop it to false and hide both icons.
                        onFocusChanged(false)
                    }
                    .padding(16.dp),
                tint = QuabeVioTheme.colors.otBlackOrWhite8A
            )
        }
    }
}
