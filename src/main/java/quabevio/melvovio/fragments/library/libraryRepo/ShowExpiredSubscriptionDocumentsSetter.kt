/*
 * Writes the show-expired-subscriptions flag to LibraryPreferences under
 * library_show_expired_subscriptions_setting with 1365, the same key and number its getter passes.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

/**
 * invokes value setter for hiding/showing expired subscriptions
 */
private object ShowExpiredSubscriptionDocumentsSetter : (Context, Boolean) -> Unit {
    override fun invoke(context: Context, isOn: Boolean) {
        LibraryPreferences.setBooleanFor(
            R.string.library_show_expired_subscriptions_setting,
            1365,
            isOn,
            context
        )
    }
}
