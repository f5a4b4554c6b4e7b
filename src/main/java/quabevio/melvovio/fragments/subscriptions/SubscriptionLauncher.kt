/*
 * Opens the subscription flow at a given route, using the dialog-style SubscriptionDialogActivity
 * on tablets and SubscriptionActivity on other devices.
 */
package quabevio.melvovio.fragments.subscriptions

import android.content.Context
import android.content.Intent

import quabevio.melvovio.util.UIUtils

object SubscriptionLauncher {

    fun launchSubscriptionActivity(context: Context, startingRoute: String) {
        if (UIUtils.isTablet()) {
            val intent = Intent(context, SubscriptionDialogActivity::class.java).apply {
                putExtra(SubscriptionDialogActivity.STARTING_ROUTE, startingRoute)
                // NEW_TASK lets callers start the activity from a context that is not an activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } else {
            val intent = Intent(context, SubscriptionActivity::class.java).apply {
                // Uses the same key as SubscriptionDialogActivity.STARTING_ROUTE, written here as
                // a literal.
                putExtra("subscription_starting_route", startingRoute)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            context.startActivity(intent)
        }
    }
}
