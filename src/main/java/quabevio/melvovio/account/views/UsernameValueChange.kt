/*
 * Builds a callback that stores each new value in usernameState, the same as UsernameInputChange.
 */
package quabevio.melvovio.account.views

import androidx.compose.runtime.MutableState

fun UsernameValueChange(usernameState: MutableState<String>) = { newValue: String ->
    AccountCreationScreenState.setUsername(usernameState, newValue)
}
