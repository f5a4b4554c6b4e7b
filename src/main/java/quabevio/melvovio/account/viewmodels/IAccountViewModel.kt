/*
 * Declares what an account view model exposes: account-creation view state as a read-only
 * StateFlow, form fields as mutable Compose states, and login, password-reset, legal-switch and
 * account-creation actions whose outcomes return through callbacks.
 */
package quabevio.melvovio.account.viewmodels

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.StabilityInferred

import quabevio.melvovio.util.LoginManager

import kotlinx.coroutines.flow.StateFlow

interface IAccountViewModel {
    val accountCreationViewStateFlow: StateFlow<AccountCreationViewState>

    val usernameState: MutableState<String>
    val passwordState: MutableState<String>
    val firstNameState: MutableState<String>

    fun login(successCallback: () -> Unit, failureCallback: () -> Unit, context: Context)
    fun resetPassword(context: Context)
    fun setLegalSwitch(isActive: Boolean)
    /**
     * Unlike login, the success callback here receives a LoginManager.OTAccountAction value.
     */
    fun createAccount(successCallback: (LoginManager.OTAccountAction) -> Unit, failureCallback: () -> Unit, context: Context)

    @StabilityInferred(parameters = 1)
    data class AccountCreationViewState(
        val showNewsletterSwitch: Boolean,
        val newsletterSwitchActive: Boolean,
        val legalText: String,
        val loading: Boolean,
    )
}
