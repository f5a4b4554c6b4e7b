/*
 * Builds a callback that stores each new value in passwordState, the same as PasswordInputChange.
 */
package quabevio.melvovio.account.views

import androidx.compose.runtime.MutableState

fun PasswordValueChange(passwordState: MutableState<String>) = { newValue: String ->
    AccountCreationScreenState.setPassword(passwordState, newValue)
}
