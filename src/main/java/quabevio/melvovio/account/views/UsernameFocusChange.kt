/*
 * Builds a focus callback that sets the username hint to a sample email placeholder while the
 * field is focused. It restores usernameHintDefault once focus leaves.
 */
package quabevio.melvovio.account.views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

fun UsernameFocusChange(
    usernameHintState: MutableState<String>,
    usernameHintDefault: String
) = { focusState: FocusState ->
    val newHint = if (focusState.isFocused) {
        "email@example.com"
    } else {
        usernameHintDefault
    }
    AccountCreationScreenState.setUsernameHint(usernameHintState, if (focusState.isFocused) newHint else usernameHintDefault)
}
