/*
 * Runs account tasks on the IO dispatcher: reading consent settings, logging in, resetting a
 * password and creating an account. It switches to the main dispatcher for toasts and LoginManager
 * calls. Login and creation strip spaces from the username and reject blank or malformed input
 * with a toast; otherwise they pass the cleaned email to a new LoginManager. Password reset blocks
 * an IO thread on a semaphore until the account manager's callback fires, then shows a result
 * toast. Account creation records its start time in FirstRunUtil before starting and logs an
 * analytics event when input is rejected.
 */
package quabevio.melvovio.account.repo

import android.content.Context
import android.widget.Toast
import quabevio.melvovio.R
import quabevio.melvovio.common.isValidEmail
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.util.LoginManager
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.settings.MelvoVioAccountManager
import java.util.Date
import java.util.concurrent.Semaphore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ConsentSettings
import unnamed.OtString

class AccountRepo : IAccountRepo {
    override suspend fun hasNewsletterSwitch(): Boolean = withContext(Dispatchers.IO) {
        // A missing settings instance or policy yields false.
        ConsentSettings.getInstance()?.policy?.enabled ?: false
    }

    override suspend fun getLegalText(): String = withContext(Dispatchers.IO) {
        // A missing instance, policy or label yields an empty string.
        ConsentSettings.getInstance()?.policy?.label?.GetString() ?: ""
    }

    override suspend fun login(
        username: String,
        password: String,
        listener: LoginManager.LoginListener,
        context: Context,
    ): Unit = withContext(Dispatchers.IO) {
        val sanitizedEmail = username.replace(" ", "")
        if (
            sanitizedEmail.isBlank()
            || password.isBlank()
            || !sanitizedEmail.isValidEmail()
        ) {
            // Toasts must be shown on the main thread; on this path the listener is never called
            // and no account action starts.
            withContext(Dispatchers.Main) {
                Toast.makeText(
                    context,
                    R.string.first_run_invalid_user_password,
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            withContext(Dispatchers.Main) {
                // Built and started on the main dispatcher; the 1 is the same value createAccount
                // uses when the newsletter choice is not shown.
                LoginManager(
                    listener,
                    context,
                    sanitizedEmail,
                    password,
                ).initiateAccountAction(
                    LoginManager.OTAccountAction.ACTION_LOGIN,
                    1,
                )
            }
        }
    }

    override suspend fun resetAccountPassword(username: String, context: Context): Unit = withContext(Dispatchers.IO) {
        // Starts with zero permits, so acquire below waits until the callback's release.
        val mutex = Semaphore(0)
        // Stays false unless the callback reports that the reset email was sent.
        var success = false
        val manager = MelvoVioAccountManager.getInstance()
        MelvoVioAccountManager.requestPasswordReset(
            OtString(username)
        ) {
            // Only a literal true counts as success; false or null leave it false.
            success = it == true
            mutex.release()
        }
        // Blocks until the reset request has called back.
        mutex.acquire()
        // The chosen message is passed through formatNamed with the username, so both the success
        // and failure toasts can name the address.
        withContext(Dispatchers.Main) {
            val text = if (success) {
                context.getString(R.string.account_email_reset_pass_sent)
            } else {
                context.getString(R.string.account_invalid_email_address_01)
            }
            Toast.makeText(
                context,
                OtString.formatNamed(text, username).value,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override suspend fun createAccount(
        username: String,
        password: String,
        firstName: String,
        newsletterSelectorVisible: Boolean,
        newsletterActive: Boolean,
        listener: LoginManager.LoginListener,
        context: Context,
    ): Unit = withContext(Dispatchers.IO) {
        val sanitizedEmail = username.replace(" ", "")
        if (
            sanitizedEmail.isBlank()
            || password.isBlank()
            || !sanitizedEmail.isValidEmail()
        ) {
            withContext(Dispatchers.Main) {
                Toast.makeText(
                    context,
                    R.string.first_run_invalid_user_password,
                    Toast.LENGTH_LONG
                ).show()
            }
            // Runs on the IO dispatcher after the toast; the error code is fixed to missing_data
            // and the core error code to 0 because no account request was made.
            AnalyticsDelegate.logEvent(
                "first_run",
                "create_account_failed",
                true,
                AnalyticsParam("error_code", "missing_data"),
                AnalyticsParam("core_error_code", 0L),
                AnalyticsParam("suspended", FirstRunUtil.firstRunSuspended),
                AnalyticsParam("duration", FirstRunUtil.durationFromStart),
                AnalyticsParam("create_duration", FirstRunUtil.loginDuration),
            )
        } else {
            // 1: newsletter choice not shown, 2: opted in, 3: opted out
            val notificationState = if (newsletterSelectorVisible) {
                // For example, a visible selector with newsletterActive true gives 2, and a hidden
                // selector gives 1 whatever newsletterActive is.
                if (newsletterActive) {
                    2
                } else {
                    3
                }
            } else {
                1
            }

            // Set just before the account action starts, on every path that reaches LoginManager.
            FirstRunUtil.firstRunLoginStartTime = Date()
            withContext(Dispatchers.Main) {
                // Unlike login, firstName is also passed, and the action carries the newsletter
                // state computed above.
                LoginManager(
                    listener,
                    context,
                    sanitizedEmail,
                    password,
                    firstName,
                ).initiateAccountAction(
                    LoginManager.OTAccountAction.ACTION_CREATE_ACCOUNT,
                    notificationState,
                )
            }
        }
    }
}
