/*
 * Decides whether the subscription ad appears at one location. It waits until the marketing feed
 * reports fetched, then mirrors the repository's answer for this location into a state flow that
 * starts at null. The work runs on the IO dispatcher in viewModelScope, so it ends when the view
 * model is cleared.
 */
package quabevio.melvovio.fragments.subscriptions.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedRepo
import core.otFoundation.analytics.otAnalyticsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ShowSubscriptionAtLocationViewModel(
    override val location: SubscriptionLocationsEnum
): ViewModel(), IShowSubscriptionAtLocation {

    private val subscriptionFeedRepo = SubscriptionFeedRepo()

    // null until the feed has decided whether the ad is shown
    private val _showSubscriptionAd = MutableStateFlow<Boolean?>(null)
    override val showSubscriptionAd: StateFlow<Boolean?> = _showSubscriptionAd.asStateFlow()

    init {

        viewModelScope.launch(Dispatchers.IO) {

            // collectLatest cancels the inner repository collection whenever a new fetched value
            // arrives. A false value leaves the last shown state as it was.
            SubscriptionFeedParser.subscriptionMarketingFeedFetched.collectLatest { marketingFeedFetched ->

                if (marketingFeedFetched) {

                    subscriptionFeedRepo.showSubscriptionAd(location).collectLatest { show ->

                        if (show) {
                            // The analytics variant is forced locally before the flag turns true,
                            // so it is already set when observers see the ad shown.
                            otAnalyticsManager.Instance().ForceVariantLocally(20250309, 2025030999)
                            _showSubscriptionAd.value = true
                        } else {
                            _showSubscriptionAd.value = false
                        }
                    }
                }
            }
        }
    }

}
