/*
 * Reads the show-expired-subscriptions flag from LibraryPreferences under
 * library_show_expired_subscriptions_setting, passing 1365 and false. Its setter writes the same
 * key with the same 1365.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

/**
 * invokes value getter for hiding/showing expired subscriptions
 */
private object ShowExpiredSubscriptionDocumentsGetter : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean {
        return LibraryPreferences.getBooleanFor(
            R.string.library_show_expired_subscriptions_setting,
            1365,
            false,
            context
        )
    }
}
