/*
 * Reads and writes the Compose MutableState holders behind the account-creation form. Each getter
 * returns state.value and each setter assigns it, so any write recomposes the composables that
 * read that holder.
 */
package quabevio.melvovio.account.views

import androidx.compose.runtime.MutableState

// Helper functions for the AccountCreationScreen state delegates, called by the lambdas in this package.
internal object AccountCreationScreenState {

    fun usernameHint(state: MutableState<String>): String = state.value

    fun setUsernameHint(state: MutableState<String>, hint: String) { state.value = hint }

    fun setUsername(state: MutableState<String>, newValue: String) { state.value = newValue }

    /**
     * The password hint is an Int because it holds a string resource id, which PasswordHintText
     * resolves. The username hint is plain text.
     */
    fun passwordHint(state: MutableState<Int>): Int = state.value

    fun setPasswordHint(state: MutableState<Int>, hint: Int) { state.value = hint }

    fun setPassword(state: MutableState<String>, newValue: String) { state.value = newValue }

    fun setFirstName(state: MutableState<String>, newValue: String) { state.value = newValue }

    fun passwordShown(state: MutableState<Boolean>): Boolean = state.value

    fun setPasswordShown(state: MutableState<Boolean>, shown: Boolean) { state.value = shown }
}
