/*
 * Exposes, for one subscription placement, a flow saying whether to show the ad, plus a one-time
 * snapshot of the recommended-location data. That snapshot is read from the already parsed
 * marketing feed when the view model is constructed.
 */
package quabevio.melvovio.store.viewModels

import androidx.lifecycle.ViewModel
import quabevio.melvovio.fragments.subscriptions.data.RecommendedLocation
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedRepo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class RecommendedSubscriptionAdViewModel(val location: SubscriptionLocationsEnum): ViewModel() {
    private val subscriptionFeedRepo = SubscriptionFeedRepo()

    val showSubscriptionAd: Flow<Boolean> = subscriptionFeedRepo.showSubscriptionAd(location)

    /**
     * Starts null and stays null if the feed is not yet parsed or the result is not a
     * RecommendedLocation; it is set only in init, so later feed changes are not picked up.
     */
    private val _recommendedLocation = MutableStateFlow<RecommendedLocation?>(null)
    val recommendedLocation: StateFlow<RecommendedLocation?> = _recommendedLocation.asStateFlow()

    init {
        SubscriptionFeedParser.subscriptionMarketingFeed.value.let { sub ->
            if (sub != null) {
                // set data if non-null sub
                val location =
                    subscriptionFeedRepo.getLocation(SubscriptionLocationsEnum.RECOMMENDED, sub)
                if (location is RecommendedLocation) {
                    _recommendedLocation.value = location
                }
            }
        }
    }
}
