/*
 * Holds the account-status overview state as a read-only StateFlow. On creation, a coroutine on
 * the IO dispatcher combines the repo's ad-visibility and purchase-availability flows with the
 * library's subscription count to choose the subscription panel. Changes go through
 * updateOverviewStateModel, and the sign-out callback posts a bus event.
 */
package quabevio.melvovio.fragments.accountStatus.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.fragments.accountStatus.events.AccountStatusEventBus
import quabevio.melvovio.fragments.accountStatus.events.AccountStatusSignOutEvent
import quabevio.melvovio.fragments.accountStatus.models.AccountStatusOverviewSubscriptionViewEnum
import quabevio.melvovio.fragments.accountStatus.stateModels.AccountStatusOverviewStateModel
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedRepo

import core.otBook.library.otLibrary
import core.otFoundation.settings.MelvoVioAccountManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update

class AccountStatusOverviewViewModel : ViewModel() {

    /**
     * Initialized before init runs, since property initializers run in declaration order.
     */
    private val subscriptionFeedRepo = SubscriptionFeedRepo()

    /**
     * Starts at NONE until an emission picks a panel; username falls back to an empty string when
     * the stored token is null.
     */
    private val _overviewStateModel = MutableStateFlow(
        AccountStatusOverviewStateModel(
            username = MelvoVioAccountManager.getInstance().storedAccessToken.value ?: "",
            subscriptionViewEnum = AccountStatusOverviewSubscriptionViewEnum.NONE,
            onSignOut = ::onSignOut
        )
    )
    val overviewStateModel = _overviewStateModel.asStateFlow()

    init {
        determineViewType()
    }

    // region private functions

    private fun determineViewType() {
        viewModelScope.launch(Dispatchers.IO) {
            // Emits once both flows have a value, then on each change; collectLatest cancels an
            // unfinished block when a newer pair arrives.
            combine(
                subscriptionFeedRepo.showSubscriptionAd(SubscriptionLocationsEnum.ACCOUNT_DETAILS),
                subscriptionFeedRepo.showPurchaseSubscriptionScreen()
            ) { showSubscriptionAd, canPurchase ->
                Pair(showSubscriptionAd, canPurchase)
            }.collectLatest { (showSubscriptionAd, canPurchase) ->
                if (otLibrary.getInstance().subscriptions.items.size == 0) {
                    // prompt for subscription if there are none
                    if (showSubscriptionAd && canPurchase)
                        // Both flags are needed; otherwise, with no subscriptions, the state stays
                        // as it was rather than resetting to NONE.
                        updateOverviewStateModel(subscriptionViewEnum = AccountStatusOverviewSubscriptionViewEnum.TRIAL)
                } else if (canPurchase)
                    // Example: two subscriptions and canPurchase true give INFO, while canPurchase
                    // false changes nothing.
                    updateOverviewStateModel(subscriptionViewEnum = AccountStatusOverviewSubscriptionViewEnum.INFO)
            }
        }
    }

    private fun onSignOut() {
        // With no default bus, ?. skips the post and nothing happens.
        AccountStatusEventBus.default?.post(AccountStatusSignOutEvent())
    }

    // endregion

    // region internal functions

    internal fun updateOverviewStateModel(subscriptionViewEnum: AccountStatusOverviewSubscriptionViewEnum? = null) {
        // A null argument keeps the current enum; update retries its lambda against the newest
        // value if it changed meanwhile.
        _overviewStateModel.update {
            it.copy(
                subscriptionViewEnum = subscriptionViewEnum ?: it.subscriptionViewEnum,
            )
        }
    }

    // endregion
}
