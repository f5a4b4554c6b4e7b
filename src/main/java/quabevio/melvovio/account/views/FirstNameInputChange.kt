/*
 * Builds a text-change callback that writes each new first-name value into firstNameState.
 */
package quabevio.melvovio.account.views

import androidx.compose.runtime.MutableState

fun FirstNameInputChange(firstNameState: MutableState<String>) = { value: String ->
    AccountCreationScreenState.setFirstName(firstNameState, value)
}
