/*
 * Builds a callback that stores each new value in firstNameState, the same as
 * FirstNameInputChange.
 */
package quabevio.melvovio.account.views

import androidx.compose.runtime.MutableState

fun FirstNameValueChange(firstNameState: MutableState<String>) = { newValue: String ->
    AccountCreationScreenState.setFirstName(firstNameState, newValue)
}
