/*
 * Declares suspending account operations: newsletter switch and legal text lookups, account
 * creation, password reset and login. Creation and login report through a
 * LoginManager.LoginListener.
 */
package quabevio.melvovio.account.repo

import android.content.Context
import quabevio.melvovio.util.LoginManager

interface IAccountRepo {

    /**
     * The nullable Boolean and String results let an implementation return null instead of a
     * value.
     */
    suspend fun hasNewsletterSwitch(): Boolean?

    suspend fun getLegalText(): String?

    suspend fun createAccount(
        username: String,
        password: String,
        firstName: String,
        newsletterSelectorVisible: Boolean,
        newsletterActive: Boolean,
        listener: LoginManager.LoginListener,
        context: Context
    )

    suspend fun resetAccountPassword(
        username: String,
        context: Context
    )

    suspend fun login(
        username: String,
        password: String,
        listener: LoginManager.LoginListener,
        context: Context
    )

    companion object {
        val PRIVACY_TAG = "PRIVACY_TAG"
    }
}
