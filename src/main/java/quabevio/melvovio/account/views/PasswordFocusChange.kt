/*
 * Builds a focus callback that stores the character-count hint id while the password field is
 * focused and the plain password label id otherwise.
 */
package quabevio.melvovio.account.views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import quabevio.melvovio.R

fun PasswordFocusChange(passwordHintState: MutableState<Int>) = { focusState: FocusState ->
    val newHint = if (focusState.isFocused) {
        R.string.first_run_password_char_count
    } else {
        R.string.account_password
    }
    AccountCreationScreenState.setPasswordHint(passwordHintState, newHint)
}
