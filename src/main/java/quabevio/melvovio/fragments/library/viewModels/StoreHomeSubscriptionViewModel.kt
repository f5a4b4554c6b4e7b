/*
 * Gives a store screen its subscription ad visibility for the passed location and the store home
 * location read from the marketing feed.
 */
package quabevio.melvovio.fragments.library.viewModels

import androidx.lifecycle.ViewModel
import quabevio.melvovio.fragments.subscriptions.data.StoreHomeLocation
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class StoreHomeSubscriptionViewModel(
    val location: SubscriptionLocationsEnum
): ViewModel() {

    private val subscriptionFeedRepo = SubscriptionFeedRepo()
    val showSubscriptionAd = subscriptionFeedRepo.showSubscriptionAd(location)

    private val _storeHome = MutableStateFlow<StoreHomeLocation?>(null)
    val storeHome = _storeHome.asStateFlow()

    init {
        // The feed is read only once, at construction. If it is still null here, storeHome stays
        // null for the life of this view model.
        val subMarketingFeedGson = SubscriptionFeedParser.subscriptionMarketingFeed.value
        if(subMarketingFeedGson != null) {
            val loc = subscriptionFeedRepo.getLocation(SubscriptionLocationsEnum.STORE_HOME, subMarketingFeedGson)
            // A location of any other type also leaves storeHome null.
            if(loc is StoreHomeLocation)
                _storeHome.value = loc
        }
    }
}
