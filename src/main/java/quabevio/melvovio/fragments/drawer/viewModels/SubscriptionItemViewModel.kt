/*
 * Exposes whether the main-menu subscription ad should show, along with the data to draw it. At
 * creation it collects the subscription marketing feed on the IO dispatcher, and collectLatest
 * cancels the block still running for an older feed value when a new one arrives. For each feed
 * value it looks up the main-menu location. Only when that is a MainMenuLocation does it find the
 * subscription and study-pack icon for the location's flavor and replace the UI data; otherwise
 * the previous data stays.
 */
package quabevio.melvovio.fragments.drawer.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.fragments.drawer.models.SubscriptionItemUIData
import quabevio.melvovio.fragments.subscriptions.data.DefaultSubscriptionConstants
import quabevio.melvovio.fragments.subscriptions.data.MainMenuLocation
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class SubscriptionItemViewModel(application: Application) : AndroidViewModel(application) {
    internal val subscriptionFeedRepo = SubscriptionFeedRepo()
    val showSubscriptionItem: Flow<Boolean> = subscriptionFeedRepo.showSubscriptionAd(
        SubscriptionLocationsEnum.MAIN_MENU
    )
    /**
     * Starts with every field null, which is what collectors see until a feed value yields a
     * main-menu location.
     */
    internal val _subscriptionItemUIData =
        MutableStateFlow(SubscriptionItemUIData(null, null, null))
    val subscriptionItemUIData: StateFlow<SubscriptionItemUIData> = _subscriptionItemUIData.asStateFlow()

    init {
        viewModelScope.launch(Dispatchers.IO) {
            SubscriptionFeedParser.subscriptionMarketingFeed.collectLatest {
                subscriptionFeedRepo.getLocation(
                    SubscriptionLocationsEnum.MAIN_MENU, it
                ).apply {
                    if (this is MainMenuLocation) {
                        val subscription = subscriptionFeedRepo.getSubscriptionForFlavor(
                            this.flavor, it
                        )
                        _subscriptionItemUIData.value = SubscriptionItemUIData(
                            mainMenu = this, studyPackIcon = DefaultSubscriptionConstants.getStudyPackIconForFlavor(
                                this.flavor
                            ), subscription = subscription
                        )
                    }
                }
            }
        }
    }
}
