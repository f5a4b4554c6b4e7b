/*
 * Drives account creation, login and password reset for a Compose screen, keeping the entered
 * credentials as Compose state and the creation options in a StateFlow. Every operation first
 * stores its callbacks and the context on one shared AccountLoginListener, then launches the
 * matching repo call in viewModelScope, and the repo reports back through that listener. Because
 * the listener is shared, starting a second operation before the first finishes replaces the first
 * one's callbacks. An account creation that fails with core error 1026 is retried once as a login
 * with the same credentials.
 */
package quabevio.melvovio.account.viewmodels

import android.content.Context

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.account.repo.IAccountRepo
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.util.LoginManager

import core.otFoundation.analytics.AnalyticsParam

import java.util.Date

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class AccountViewModel(val accountRepo: IAccountRepo) : ViewModel(), IAccountViewModel {
    override val accountCreationViewStateFlow = MutableStateFlow(
        IAccountViewModel.AccountCreationViewState(false, true, "", false)
    )
    override val usernameState = mutableStateOf("")
    override val passwordState = mutableStateOf("")
    override val firstNameState = mutableStateOf("")
    internal val _loginListener: AccountLoginListener = AccountLoginListener(this)

    init {
        // Newsletter switch visibility and legal text load asynchronously, so the state keeps its
        // defaults until then; null repo results fall back to false and an empty string.
        viewModelScope.launch {
            accountCreationViewStateFlow.update { last ->
                last.copy(
                    showNewsletterSwitch = accountRepo.hasNewsletterSwitch() ?: false,
                    legalText = accountRepo.getLegalText() ?: ""
                )
            }
        }
    }

    override fun createAccount(
        successCallback: (LoginManager.OTAccountAction) -> Unit,
        failureCallback: () -> Unit,
        context: Context
    ) {
        // A core error code of 0 is reported as no_internet, and any other code is reported as
        // unknown.
        val failedLoginAnalyticCall = {
            val errorCode = if (_loginListener.mLastCoreErrorCode == 0L) "no_internet" else "unknown"
            AnalyticsDelegate.logEvent(
                "first_run", "create_account_failed", true,
                AnalyticsParam("error_code", errorCode),
                AnalyticsParam("core_error_code", _loginListener.mLastCoreErrorCode),
                AnalyticsParam("suspended", FirstRunUtil.firstRunSuspended),
                AnalyticsParam("duration", FirstRunUtil.durationFromStart),
                AnalyticsParam("create_duration", FirstRunUtil.loginDuration)
            )
        }
        // The snapshot is taken now, so a setLegalSwitch call after this point does not change the
        // newsletter choice sent with this request.
        val createAccountState = accountCreationViewStateFlow.value
        _loginListener.mSuccessCallback = {
            successCallback(_loginListener.mLastAction)
        }
        // The nested reassignment makes the 1026 fallback happen at most once: if the fallback
        // login also fails, analytics are logged again and control goes straight to the caller's
        // failure callback.
        _loginListener.mFailureCallback = {
            failedLoginAnalyticCall()
            if(_loginListener.mLastCoreErrorCode == 1026L) {
                // Core error 1026: fall back to logging in with the credentials provided.
                _loginListener.mFailureCallback = {
                    failedLoginAnalyticCall()
                    failureCallback()
                }
                // The success wrapper reads mLastAction only when it runs, so a successful
                // fallback login reports ACTION_LOGIN to the caller.
                _loginListener.mLastAction = LoginManager.OTAccountAction.ACTION_LOGIN
                viewModelScope.launch {
                    accountRepo.login(usernameState.value, passwordState.value, _loginListener, context)
                }
            } else {
                failureCallback()
            }
        }
        _loginListener.mContext = context
        // This reset is needed because an earlier 1026 fallback leaves mLastAction at
        // ACTION_LOGIN.
        _loginListener.mLastAction = LoginManager.OTAccountAction.ACTION_CREATE_ACCOUNT
        viewModelScope.launch {
            FirstRunUtil.firstRunLoginStartTime = Date()
            accountRepo.createAccount(
                usernameState.value,
                passwordState.value,
                firstNameState.value,
                createAccountState.showNewsletterSwitch,
                createAccountState.newsletterSwitchActive,
                _loginListener,
                context
            )
        }
    }

    override fun login(successCallback: () -> Unit, failureCallback: () -> Unit, context: Context) {
        _loginListener.mSuccessCallback = successCallback
        _loginListener.mFailureCallback = failureCallback
        _loginListener.mContext = context
        viewModelScope.launch {
            AnalyticsDelegate.logEvent(
                "first_run", "login", true,
                AnalyticsParam("suspended", FirstRunUtil.firstRunSuspended),
                AnalyticsParam("duration", FirstRunUtil.durationFromStart)
            )
            accountRepo.login(
                usernameState.value,
                passwordState.value,
                _loginListener,
                context
            )
        }
    }

    /**
     * No listener callbacks are set here, so the reset result never reaches the caller through
     * this view model.
     */
    override fun resetPassword(context: Context) {
        viewModelScope.launch {
            accountRepo.resetAccountPassword(
                usernameState.value,
                context
            )
        }
    }

    override fun setLegalSwitch(isActive: Boolean) {
        accountCreationViewStateFlow.update {
            it.copy(
                newsletterSwitchActive = isActive
            )
        }
    }
}
