/*
 * Builds a text-change callback that writes each new username value into usernameState.
 */
package quabevio.melvovio.account.views

import androidx.compose.runtime.MutableState

fun UsernameInputChange(usernameState: MutableState<String>) = { value: String ->
    AccountCreationScreenState.setUsername(usernameState, value)
}
