/*
 * Builds a text-change callback that writes each new password value into passwordState.
 */
package quabevio.melvovio.account.views

import androidx.compose.runtime.MutableState

fun PasswordInputChange(passwordState: MutableState<String>) = { value: String ->
    AccountCreationScreenState.setPassword(passwordState, value)
}
