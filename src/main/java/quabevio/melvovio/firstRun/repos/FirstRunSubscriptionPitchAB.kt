package quabevio.melvovio.firstRun.repos

import androidx.datastore.preferences.core.edit

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.dataStore.QuabeVioDataStore
import quabevio.melvovio.dataStore.quabeVioDataStore
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedRepo
import quabevio.melvovio.util.ActivityManager

import core.otFoundation.analytics.otAnalyticsManager

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.firstOrNull

/**
 * Decides and records the one-time subscription pitch shown after first run, gated by experiment
 * variant, install age and feed state.
 */
object FirstRunSubscriptionPitchAB {

    /**
     * Records that the subscription pitch after first run was shown.
     */
    suspend fun setSubscriptionPitchAfterFirstRunShown() {
        // Persisting this flag makes later calls to shouldShowSubscriptionPitchAfterFirstRun emit
        // false.
        QuabeVioApplication.getInstance().quabeVioDataStore.edit { settings ->
            settings[QuabeVioDataStore.SUBSCRIPTION_PITCH_EXPERIMENT_HIDE_SHOWN] = true
        }
    }

    /**
     * Determines whether the subscription pitch should be shown after first run.
     * Checks how long the user has had the app and waits for the subscription feed (ad content) to be fetched.
     */
    fun shouldShowSubscriptionPitchAfterFirstRun() = callbackFlow<Boolean> {
        // Only users in the matching experiment variant get the pitch
        val activeExperiment = otAnalyticsManager.Instance().GetCachedExperimentVariant(20250309)
        if (activeExperiment != 2025030902) {
            trySend(false)
            // awaitClose keeps the flow open after the single emission; returning without it would
            // end the callbackFlow with an exception.
            awaitClose()
            return@callbackFlow
        }

        // If the subscription was already offered here, don't offer a second time
        val prefs = QuabeVioApplication.getInstance().quabeVioDataStore.data.firstOrNull()
        // Missing prefs or a missing key count as never offered.
        val previouslyOffered = prefs?.get(QuabeVioDataStore.SUBSCRIPTION_PITCH_EXPERIMENT_HIDE_SHOWN) ?: false
        val firstInstallTime = ActivityManager.getFirstInstallTime(QuabeVioApplication.getInstance())
        if (previouslyOffered) {
            trySend(false)
            awaitClose()
            return@callbackFlow
        }

        // The app must have been installed for more than four hours
        if (firstInstallTime == -1L || System.currentTimeMillis() - firstInstallTime <= 14400000L) {
            trySend(false)
            awaitClose()
            return@callbackFlow
        }

        // Subscription feed fetch may still be pending, so wait on that
        SubscriptionFeedParser.subscriptionMarketingFeedFetched.collectLatest { isFetched ->
            if (isFetched) {
                // Each new feed state cancels the previous inner collection, so only the latest ad
                // decision keeps emitting.
                SubscriptionFeedRepo().showSubscriptionAd(SubscriptionLocationsEnum.FIRST_RUN)
                    .collectLatest { shouldShow ->
                        trySend(shouldShow)
                    }
            } else {
                trySend(false)
            }
        }

        // Reached only if the feed flow completes; the collector stays subscribed until then.
        awaitClose()
    }
}
