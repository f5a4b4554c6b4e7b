/*
 * Emits whether subscription marketing should show at one location. It sends a first answer, then
 * sends again whenever a relevant preference key changes, until the channel closes. A preference
 * listener is registered before the first send and removed in the close handler. The resource
 * guide location builds its key from the feed's guide id and decides with it. Other locations
 * combine a per-location flag with a time window for the main menu and library bar.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import android.content.SharedPreferences
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionMarketingFeedGson
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

private class ShouldShowAtLocationProducer(
    private val location: SubscriptionLocationsEnum,
    private val marketingFeed: SubscriptionMarketingFeedGson
) {
    suspend fun run(producer: ProducerScope<Boolean>) {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            onPreferenceChanged(location, marketingFeed, producer, prefs, key)
        }

        // Registering before the first send means a change made in between still triggers another
        // send.
        SubscriptionMarketingPreferences.registerListener(listener)

        sendShouldShow(producer, location, marketingFeed)

        val cancellationHandler = {
            SubscriptionMarketingPreferences.unregisterListener(listener)
        }

        // The handler runs when the channel closes or the producer is cancelled, so the listener
        // does not outlive the flow.
        producer.awaitClose(cancellationHandler)
    }

    companion object {
        private fun onPreferenceChanged(
            location: SubscriptionLocationsEnum,
            marketingFeed: SubscriptionMarketingFeedGson,
            scope: ProducerScope<Boolean>,
            preferences: SharedPreferences,
            key: String?
        ) {
            // Other keys are ignored, so a non-guide location reacts only to changes of its own
            // location key.
            if (location != SubscriptionLocationsEnum.RESOURCE_GUIDE && key == location.location) {
                sendShouldShow(scope, location, marketingFeed)
            } else if (location == SubscriptionLocationsEnum.RESOURCE_GUIDE) {
                // The resource guide key depends on the guide id; -1 when the feed has none
                val resourceGuideId = marketingFeed.locations?.resourceGuide?.id ?: -1L
                // Compared with the changed key. With no guide id this uses -1, while
                // sendShouldShow sends false in that case.
                val trimmedKey =
                    SubscriptionMarketingPreferences.createKey(location, resourceGuideId)

                if (key == trimmedKey)
                    sendShouldShow(scope, location, marketingFeed)
            }
        }

        private fun sendShouldShow(
            scope: ProducerScope<Boolean>,
            location: SubscriptionLocationsEnum,
            marketingFeed: SubscriptionMarketingFeedGson
        ) {
            // Only the main menu and library bar have a time window; every other location counts
            // as inside it.
            val timeRange: Boolean = when (location) {
                SubscriptionLocationsEnum.MAIN_MENU -> {
                    SubscriptionMarketingPreferences.isDrawerAdStillWithinTimeRangeToShow()
                }
                SubscriptionLocationsEnum.LIBRARY_BAR -> {
                    SubscriptionMarketingPreferences.isLibraryBannerStillWithinTimeRangeToShow()
                }
                else -> {
                    true
                }
            }

            // The resource guide ignores the time window, and a missing guide id yields false.
            if (location == SubscriptionLocationsEnum.RESOURCE_GUIDE) {
                val locationId = marketingFeed.locations?.resourceGuide?.id
                if (locationId != null) {
                    val showWithId =
                        SubscriptionMarketingPreferences.shouldShowWithId(location, locationId)
                    scope.trySend(showWithId)
                } else {
                    scope.trySend(false)
                }
            } else {
                scope.trySend(
                    SubscriptionMarketingPreferences.shouldShow(location) && timeRange
                )
            }
        }
    }
}
