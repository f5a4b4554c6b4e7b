package quabevio.melvovio.fragments.subscriptions.repo

import android.content.Context

import quabevio.melvovio.fragments.updatedfirstrun.util.DialogType
import quabevio.melvovio.fragments.updatedfirstrun.util.OpeningDialogChoreographer

import core.otBook.library.otLibrary

import unnamed.CalendarDate
import unnamed.SubscriptionInfo

/**
 * This class helps determine if the alert dialog needs to display, and saves information when it needs to not show
 */
object SubscriptionExpiredNotificationUtil {
    private const val FILENAME_HAS_SHOWN_CHOOSER = "FILENAME_HAS_SHOWN_CHOOSER"
    private const val KEY_LAST_SHOWN_TRIAL_DIALOG = "KEY_LAST_SHOWN_TRIAL_DIALOG"
    /**
     * This is milliseconds in 7 days, 604,800,000, which still fits in an Int. It is compared
     * against Long epoch millis.
     */
    private const val TIME_BETWEEN_SHOWING_CHOOSER = 7 * 24 * 60 * 60 * 1000 // has 1 week between

    /**
     * Sets the last showed time for the subscription, so we can re-valuate whether to show again
     */
    private fun putLastShowedTrialDialog(context: Context, key: String, time: Long) {
        val prefs = context.getSharedPreferences(FILENAME_HAS_SHOWN_CHOOSER, Context.MODE_PRIVATE)
        prefs.edit().putLong(key, time).apply()
    }

    public fun putLastShowedTrialDialog(context: Context, subscription: SubscriptionInfo) {
        // Status 4 is given two keys, one per showing. Each showing overwrites the older of the
        // two timestamps, so the last two showing times are kept.
        if (subscription.GetStatus() == 4) {
            val lastShownFirstDay = lastShowedTrialDialog(context, createGraceKey1(subscription))
            val lastShownSecondDay = lastShowedTrialDialog(context, createGraceKey2(subscription))
            val leastRecentKey =
                    if (lastShownFirstDay >= lastShownSecondDay) createGraceKey2(subscription)
                    else createGraceKey1(subscription)

            putLastShowedTrialDialog(context, leastRecentKey, System.currentTimeMillis())
        } else {
            putLastShowedTrialDialog(context, createLastShownKey(subscription), System.currentTimeMillis())
        }
    }

    /**
     * Creates the key based on the subscription and at least two time periods of showing
     */
    private fun createGraceKey1(subscription: SubscriptionInfo): String {
        // Keys include the status, so a change of status starts a new showing history for the same
        // subscription.
        return "$KEY_LAST_SHOWN_TRIAL_DIALOG.${subscription.GetUniqueId()}.${subscription.GetStatus()}.1"
    }

    /**
     * To be used by Grace only
     * A second grace key for the second show time for grace.
     */
    private fun createGraceKey2(subscription: SubscriptionInfo): String {
        return "$KEY_LAST_SHOWN_TRIAL_DIALOG.${subscription.GetUniqueId()}.${subscription.GetStatus()}.2"
    }

    private fun createLastShownKey(subscription: SubscriptionInfo): String {
        return "$KEY_LAST_SHOWN_TRIAL_DIALOG.${subscription.GetUniqueId()}.${subscription.GetStatus()}"
    }

    /**
     * Determines if a subscription has recently expired. If so, this may need to show
     */
    private fun hasRecentlyExpired(subscription: SubscriptionInfo): Boolean {
        val cal = CalendarDate()
        // A subscription counts as recently expired when fewer than 28 days have passed since its
        // expiry date.
        return cal.daysSince(subscription.GetExpires()) < 28
    }

    /**
     * Gets the epoch time value for the last showed time for Alert Dialog
     */
    private fun lastShowedTrialDialog(context: Context, key: String): Long {
        val prefs = context.getSharedPreferences(FILENAME_HAS_SHOWN_CHOOSER, Context.MODE_PRIVATE)
        // A key that has never been written reads as 0, so a dialog that has never been shown
        // always passes the one-week check.
        return prefs.getLong(key, 0)
    }

    /**
     * Determines if we should show the alert dialog for a subscription. Note that in the case of grace, we should show
     * the dialog at least once for the first status and once for the second status
     */
    private fun shouldShowChooser(context: Context, subscription: SubscriptionInfo): Boolean {
        if (subscription.GetStatus() == 4) {
            val lastShownFirstDay = lastShowedTrialDialog(context, createGraceKey1(subscription))
            val lastShownSecondDay = lastShowedTrialDialog(context, createGraceKey2(subscription))
            // The older of the two grace timestamps is chosen, so the dialog can show again as
            // soon as either slot is more than a week old. The first two showings in status 4
            // therefore need no wait.
            val mostRecentShowingDate =
                    if (lastShownFirstDay >= lastShownSecondDay) lastShownSecondDay
                    else lastShownFirstDay

            return mostRecentShowingDate < System.currentTimeMillis() - TIME_BETWEEN_SHOWING_CHOOSER
        } else {
            return lastShowedTrialDialog(context, createLastShownKey(subscription)) < System.currentTimeMillis() - TIME_BETWEEN_SHOWING_CHOOSER
        }
    }

    /**
     * We should only show the subscription expiration if:
     * 1. We haven't shown it previously
     * 2. In the most recent case of expiration
     */
    fun shouldShowSubscriptionExpirationChooser(context: Context): SubscriptionInfo? {
        val olSubscriptions = otLibrary.getInstance().getSubscriptions()

        var subscription: SubscriptionInfo? = null
        val iterator = (olSubscriptions.items as List<SubscriptionInfo>).iterator()
        while (iterator.hasNext()) {
            val sub = iterator.next()
            // Only the first subscription with status 2 or 4 on platform 2 is considered, and any
            // later matches are ignored.
            if ((sub.GetStatus() == 2 || sub.GetStatus() == 4) && sub.GetPlatform() == 2) {
                subscription = sub
                break
            }
        }

        // requestToShow runs only after the subscription and expiry checks pass. It is evaluated
        // before shouldShowChooser, so it can be asked even when the weekly limit then blocks the
        // dialog.
        if (subscription != null && hasRecentlyExpired(subscription) && OpeningDialogChoreographer.requestToShow(DialogType.ExpiredSubscription)) {
            if (shouldShowChooser(context, subscription)) return subscription
        }

        return null
    }
}
