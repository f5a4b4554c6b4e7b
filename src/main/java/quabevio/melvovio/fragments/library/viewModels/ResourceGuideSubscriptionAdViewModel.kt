/*
 * Holds the subscription ad state for the resource guide: a visibility value from
 * SubscriptionFeedRepo and the resource guide location taken from the shared marketing feed. A
 * coroutine started at construction keeps rgLocation matched to each feed emission until the view
 * model is cleared.
 */
package quabevio.melvovio.fragments.library.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.fragments.subscriptions.data.ResourceGuideLocation
import quabevio.melvovio.fragments.subscriptions.data.Subscription
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ResourceGuideSubscriptionAdViewModel: ViewModel() {

    private val subscriptionFeedRepo = SubscriptionFeedRepo()
    var rgFlavor: Subscription? = null

    val showSubscriptionAd = subscriptionFeedRepo.showSubscriptionAd(SubscriptionLocationsEnum.RESOURCE_GUIDE)

    private val _rgLocation = MutableStateFlow<ResourceGuideLocation?>(null)
    val rgLocation = _rgLocation.asStateFlow()

    init {
        // The work runs on the IO dispatcher, and viewModelScope cancels the collection when the
        // view model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            // collectLatest drops an unfinished lookup when a newer feed value arrives.
            SubscriptionFeedParser.subscriptionMarketingFeed.collectLatest {
                val rgLocation = subscriptionFeedRepo.getLocation(SubscriptionLocationsEnum.RESOURCE_GUIDE, it)
                // A location of any other type is ignored, so the last matching value stays.
                if(rgLocation is ResourceGuideLocation)
                    _rgLocation.value = rgLocation
            }
        }
    }
}
